package com.dorlaria.sie.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Data a web page saved through DataSavePlugin, keyed by its data id, in the user's database.
 */
@DatabaseTable(tableName = "MP_PLUGIN_V")
public class MpPluginV {
    @DatabaseField(canBeNull = false, id = true, columnName = "ID")
    public String dataId;
    @DatabaseField(columnName = "CONTENT")
    public String content;
}
