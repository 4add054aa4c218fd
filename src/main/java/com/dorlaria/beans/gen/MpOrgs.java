package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An organisation the user belongs to (MP_ORGS); orgType "ORG" marks a company.
 */
@DatabaseTable(tableName = "MP_ORGS")
public class MpOrgs implements Serializable {
	@DatabaseField(canBeNull = false, id = true, columnName = "ORG_ID")
	public long orgId;
	@DatabaseField(columnName = "ORG_NAME")
	public String orgName;
	@DatabaseField(columnName = "ORG_TYPE")
	public String orgType;
	@DatabaseField(columnName = "ORG_LOGO")
	public String orgLogo;
}
