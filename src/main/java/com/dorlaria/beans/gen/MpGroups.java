package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chat group (MP_GROUPS). groupStatus "I" is an update to apply, "N" a group that was closed.
 */
@DatabaseTable(tableName = "MP_GROUPS")
public class MpGroups {
	@DatabaseField(canBeNull = false, id = true, columnName = "GROUP_ID")
	public long groupId;
	@DatabaseField(columnName = "GROUP_STATUS")
	public String groupStatus;
}
