/*
 * Maps one row of MP_MEETINGROOM onto public fields that ORMLite reads and writes directly, and
 * mirrors the persisted fields through the case-insensitive getValue and setValue of IWPTBean.
 * roomId is the id column, so changing it retargets later updates and deletes. The three leading
 * fields have no column mapping and cannot be reached by name, so they hold only values set in
 * Java code. Latitude and longitude are kept as text, so any numeric use requires the caller to
 * parse them.
 */
package com.dorlaria.plugin.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

@DatabaseTable(tableName="MP_MEETINGROOM")
public class MpMeetingroom implements IWPTBean{
    /**
     * parentId, isLeaf and maxParticipant lack DatabaseField, so ORMLite ignores them. A room read
     * from the table has parentId 0, maxParticipant 0 and isLeaf null, and any values set on these
     * fields are never saved.
     */
    public long parentId;
    public String isLeaf;
    public long maxParticipant;
	@DatabaseField(columnName="ORG_ID", foreign=false, useGetSet=false)
    public long orgId;
	@DatabaseField(columnName="LAST_UPDATED_BY", foreign=false, useGetSet=false)
    public long lastUpdatedBy;
	@DatabaseField(columnName="CREATED_BY", foreign=false, useGetSet=false)
    public long createdBy;
	@DatabaseField(columnName="LAST_UPDATE_DATE", foreign=false, useGetSet=false)
    public Date lastUpdateDate;
	@DatabaseField(columnName="CREATION_DATE", foreign=false, useGetSet=false)
    public Date creationDate;
	/**
	 * attribute1 to attribute5 are plain text columns that this class gives no meaning, so what
	 * each one holds depends on the code that writes it.
	 */
	@DatabaseField(columnName="ATTRIBUTE5", foreign=false, useGetSet=false)
    public String attribute5;
	@DatabaseField(columnName="ATTRIBUTE4", foreign=false, useGetSet=false)
    public String attribute4;
	@DatabaseField(columnName="ATTRIBUTE3", foreign=false, useGetSet=false)
    public String attribute3;
	@DatabaseField(columnName="ATTRIBUTE2", foreign=false, useGetSet=false)
    public String attribute2;
	@DatabaseField(columnName="ATTRIBUTE1", foreign=false, useGetSet=false)
    public String attribute1;
	@DatabaseField(columnName="ROOM_STATUS", foreign=false, useGetSet=false)
    public String roomStatus;
	@DatabaseField(columnName="ROOM_DESC", foreign=false, useGetSet=false)
    public String roomDesc;
	/**
	 * Stored as String, so the column keeps whatever text is written, and this class does no range
	 * check on coordinates.
	 */
	@DatabaseField(columnName="ROOM_LATITUDE", foreign=false, useGetSet=false)
    public String roomLatitude;
	@DatabaseField(columnName="ROOM_LONGITUDE", foreign=false, useGetSet=false)
    public String roomLongitude;
	@DatabaseField(columnName="ROOM_ADDRESS_LABEL", foreign=false, useGetSet=false)
    public String roomAddressLabel;
	@DatabaseField(columnName="ROOM_NAME", foreign=false, useGetSet=false)
    public String roomName;
	@DatabaseField(columnName="ROOM_ID", foreign=false, useGetSet=false, persisted=true,id=true, canBeNull = false)
    public long roomId;
	
	/**
	 * Returns the first field whose name matches the argument ignoring case, with long fields
	 * boxed: for orgId 7, getValue("ORGID") yields Long 7. The names of the unmapped fields, such
	 * as parentId, fall through to null just like unknown names, and a null argument throws
	 * NullPointerException.
	 */
	@Override
	public Object getValue(String paramString) {
		if(paramString.equalsIgnoreCase("orgId")){
			return this.orgId;
		}
		if(paramString.equalsIgnoreCase("lastUpdatedBy")){
			return this.lastUpdatedBy;
		}
		if(paramString.equalsIgnoreCase("createdBy")){
			return this.createdBy;
		}
		if(paramString.equalsIgnoreCase("lastUpdateDate")){
			return this.lastUpdateDate;
		}
		if(paramString.equalsIgnoreCase("creationDate")){
			return this.creationDate;
		}
		if(paramString.equalsIgnoreCase("attribute5")){
			return this.attribute5;
		}
		if(paramString.equalsIgnoreCase("attribute4")){
			return this.attribute4;
		}
		if(paramString.equalsIgnoreCase("attribute3")){
			return this.attribute3;
		}
		if(paramString.equalsIgnoreCase("attribute2")){
			return this.attribute2;
		}
		if(paramString.equalsIgnoreCase("attribute1")){
			return this.attribute1;
		}
		if(paramString.equalsIgnoreCase("roomStatus")){
			return this.roomStatus;
		}
		if(paramString.equalsIgnoreCase("roomDesc")){
			return this.roomDesc;
		}
		if(paramString.equalsIgnoreCase("roomLatitude")){
			return this.roomLatitude;
		}
		if(paramString.equalsIgnoreCase("roomLongitude")){
			return this.roomLongitude;
		}
		if(paramString.equalsIgnoreCase("roomAddressLabel")){
			return this.roomAddressLabel;
		}
		if(paramString.equalsIgnoreCase("roomName")){
			return this.roomName;
		}
		if(paramString.equalsIgnoreCase("roomId")){
			return this.roomId;
		}
		return null;
	}
	
	/**
	 * Each branch is an independent if and the names are distinct ignoring case, so at most one
	 * field is assigned. Unknown names and the unmapped fields are skipped without error. Long
	 * fields need a non-null Long, or the cast throws ClassCastException or NullPointerException
	 * on unboxing, while String and Date fields accept null.
	 */
	@Override
	public void setValue(String paramString, Object pramObj) {
		if(paramString.equalsIgnoreCase("orgId")){
			this.orgId = (Long)pramObj;
		}
		if(paramString.equalsIgnoreCase("lastUpdatedBy")){
			this.lastUpdatedBy = (Long)pramObj;
		}
		if(paramString.equalsIgnoreCase("createdBy")){
			this.createdBy = (Long)pramObj;
		}
		if(paramString.equalsIgnoreCase("lastUpdateDate")){
			this.lastUpdateDate = (Date)pramObj;
		}
		if(paramString.equalsIgnoreCase("creationDate")){
			this.creationDate = (Date)pramObj;
		}
		if(paramString.equalsIgnoreCase("attribute5")){
			this.attribute5 = (String)pramObj;
		}
		if(paramString.equalsIgnoreCase("attribute4")){
			this.attribute4 = (String)pramObj;
		}
		if(paramString.equalsIgnoreCase("attribute3")){
			this.attribute3 = (String)pramObj;
		}
		if(paramString.equalsIgnoreCase("attribute2")){
			this.attribute2 = (String)pramObj;
		}
		if(paramString.equalsIgnoreCase("attribute1")){
			this.attribute1 = (String)pramObj;
		}
		if(paramString.equalsIgnoreCase("roomStatus")){
			this.roomStatus = (String)pramObj;
		}
		if(paramString.equalsIgnoreCase("roomDesc")){
			this.roomDesc = (String)pramObj;
		}
		if(paramString.equalsIgnoreCase("roomLatitude")){
			this.roomLatitude = (String)pramObj;
		}
		if(paramString.equalsIgnoreCase("roomLongitude")){
			this.roomLongitude = (String)pramObj;
		}
		if(paramString.equalsIgnoreCase("roomAddressLabel")){
			this.roomAddressLabel = (String)pramObj;
		}
		if(paramString.equalsIgnoreCase("roomName")){
			this.roomName = (String)pramObj;
		}
		// roomId is the primary key, so setting it here points later ORMLite updates and deletes
		// at a different row.
		if(paramString.equalsIgnoreCase("roomId")){
			this.roomId = (Long)pramObj;
		}
		
	}
	

}
