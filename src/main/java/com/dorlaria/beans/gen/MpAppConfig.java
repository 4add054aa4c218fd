package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Configuration text of an app (MP_APP_CONFIG), read when the app's page opens.
 */
@DatabaseTable(tableName = "MP_APP_CONFIG")
public class MpAppConfig {
	@DatabaseField(canBeNull = false, id = true, columnName = "APP_ID")
	public long appId;
	@DatabaseField(columnName = "APP_CONFIG")
	public String appConfig;
}
