package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * An invitation to join a group (MP_GROUP_INVITATION).
 */
@DatabaseTable(tableName = "MP_GROUP_INVITATION")
public class MpGroupInvitation {
	@DatabaseField(columnName = "INVITATION_DATE")
	public Date invitationDate;
}
