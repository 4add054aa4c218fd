package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The signed-in user's employee record in an organisation (MP_EMPLOYEE_USER_V), filled by Gson
 * from the login reply's "emp" list and handed on to H5 apps.
 */
@DatabaseTable(tableName = "MP_EMPLOYEE_USER_V")
public class MpEmployeeUserV {
	@DatabaseField(columnName = "USER_ID")
	public String userId;
	@DatabaseField(columnName = "ORG_ID")
	public long orgId;
}
