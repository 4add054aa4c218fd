/*
 * Holds one user action both as an ORMLite row and as plain public fields, so the same object can
 * be stored locally or sent on. There are no methods, and every field is read and written
 * directly.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One user action (open, launch, ...) with device facts, sent to the server in batches; kept in
 * MP_USER_BEHAVIOR (with behaviorId -1) while offline.
 */
@DatabaseTable(tableName = "MP_USER_BEHAVIOR")
public class MpUserBehavior {
	/**
	 * Primary key of the local table. ORMLite rejects null, so it must be filled before the row is
	 * stored.
	 */
	@DatabaseField(canBeNull = false, id = true, columnName = "CLIENT_ID")
	public String clientId;
	@DatabaseField(columnName = "BEHAVIOR_ID")
	public long behaviorId;
	@DatabaseField(columnName = "USER_ID")
	public String userId;
	@DatabaseField(columnName = "APP_HIS_ID")
	public long appHisId;
	@DatabaseField(columnName = "BEHAVIOR_TYPE")
	public String behaviorType;
	@DatabaseField(columnName = "BEHAVIOR_URL")
	public String behaviorUrl;
	@DatabaseField(columnName = "NETWORK_MODE")
	public String networkMode;
	/**
	 * The start and end of the action are separate columns, so a duration comes from the pair only
	 * when both are set.
	 */
	@DatabaseField(columnName = "RECORD_DATE")
	public Date recordDate;
	@DatabaseField(columnName = "END_DATE")
	public Date endDate;
	@DatabaseField(columnName = "PHONE_MODEL")
	public String phoneModel;
	@DatabaseField(columnName = "PHONE_VENDOR")
	public String phoneVendor;
	@DatabaseField(columnName = "OS_VERSION")
	public String osVersion;
	@DatabaseField(columnName = "SYS_VERSION")
	public String sysVersion;
	@DatabaseField(columnName = "WIDTH_RESOLUTION")
	public long widthResolution;
	@DatabaseField(columnName = "HEIGHT_RESOLUTION")
	public long heightResolution;
	@DatabaseField(columnName = "ATTRIBUTE1")
	public String attribute1;
	@DatabaseField(columnName = "ATTRIBUTE2")
	public String attribute2;
}
