package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A privacy module of the user's settings (USER_PRIVACY_SET). childSet holds the module's
 * switches as a JSON list.
 */
@DatabaseTable(tableName = "USER_PRIVACY_SET")
public class UserPrivacySet {
	@DatabaseField(columnName = "MODULE_NAME")
	public String moduleName;
	@DatabaseField(columnName = "MODULE_DESC")
	public String moduleDesc;
	@DatabaseField(columnName = "CHILD_SET")
	public String childSet;
}
