/*
 * ORMLite maps each row of MP_MEETINGS to this class, with the non-null MEETING_ID column as
 * primary key.
 */
package com.dorlaria.plugin.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A meeting (MP_MEETINGS).
 */
@DatabaseTable(tableName = "MP_MEETINGS")
public class MpMeetings {
	@DatabaseField(canBeNull = false, id = true, columnName = "MEETING_ID")
	public long meetingId;
}
