package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A menu entry of a service account (MP_SERVICE_MENUS); serviceId is the app id of the account.
 */
@DatabaseTable(tableName = "MP_SERVICE_MENUS")
public class MpServiceMenus {
	@DatabaseField(canBeNull = false, id = true, columnName = "MENU_ID")
	public long menuId;
	@DatabaseField(columnName = "SERVICE_ID")
	public long serviceId;
}
