package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A group setting (PREFERENCE_ITEM) that a user (OWNER_USER_ID) keeps for a group
 * (MP_GROUP_PREFERENCE).
 */
@DatabaseTable(tableName = "MP_GROUP_PREFERENCE")
public class MpGroupPreference {
	@DatabaseField(canBeNull = false, id = true, columnName = "CLIENT_ID")
	public String clientId;
	@DatabaseField(columnName = "GROUP_ID")
	public long groupId;
	@DatabaseField(columnName = "PREFERENCE_ITEM")
	public String preferenceItem;
	@DatabaseField(columnName = "OWNER_USER_ID")
	public long ownerUserId;
}
