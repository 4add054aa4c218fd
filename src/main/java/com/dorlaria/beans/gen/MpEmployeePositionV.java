package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A position the user holds in an organisation (MP_EMPLOYEE_POSITION_V).
 */
@DatabaseTable(tableName = "MP_EMPLOYEE_POSITION_V")
public class MpEmployeePositionV {
	@DatabaseField(generatedId = true, columnName = "ID")
	public int id;
	@DatabaseField(columnName = "USER_ID")
	public String userId;
	@DatabaseField(columnName = "ORG_NAME")
	public String orgName;
	/** Office telephone. */
	@DatabaseField(columnName = "OTEL")
	public String otel;
}
