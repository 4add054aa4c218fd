package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Marks a voice or video message (by its client id) as played (MP_READ_MEDIA_MSG).
 */
@DatabaseTable(tableName = "MP_READ_MEDIA_MSG")
public class MpReadMediaMsg {
	@DatabaseField(canBeNull = false, id = true, columnName = "CLIENT_ID")
	public String clientId;
}
