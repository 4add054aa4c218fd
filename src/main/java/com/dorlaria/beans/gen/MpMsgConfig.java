package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Message settings of one conversation (MP_MSG_CONFIG), keyed "<conversationType>_<relatedId>".
 */
@DatabaseTable(tableName = "MP_MSG_CONFIG")
public class MpMsgConfig {
	@DatabaseField(canBeNull = false, id = true, columnName = "CLIENT_ID")
	public String clientId;
}
