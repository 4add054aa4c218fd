package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An app category of the shop (MP_APP_TYPES), ordered by SEQ_NO.
 */
@DatabaseTable(tableName = "MP_APP_TYPES")
public class MpAppTypes {
	@DatabaseField(canBeNull = false, id = true, columnName = "APP_TYPE_ID")
	public long appTypeId;
	@DatabaseField(columnName = "TYPE_NAME")
	public String typeName;
	@DatabaseField(columnName = "SEQ_NO")
	public int seqNo;
}
