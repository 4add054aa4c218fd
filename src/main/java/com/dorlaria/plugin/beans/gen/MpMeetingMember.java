/*
 * Maps one row of the MP_MEETING_MEMBER table onto public fields for ORMLite, and exposes the same
 * fields by property name through getValue and setValue from IWPTBean. Every annotation sets
 * useGetSet=false, so ORMLite reads and writes the fields directly. Generic callers can still
 * reach each mapped column by its Java name. memberId is the table's id column, which ORMLite uses
 * for id-based lookups, updates and deletes, and meetingId is declared not null.
 */
package com.dorlaria.plugin.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

@DatabaseTable(tableName="MP_MEETING_MEMBER")
public class MpMeetingMember implements IWPTBean{
	@DatabaseField(columnName="EXIT_DATE", foreign=false, useGetSet=false)
    public Date exitDate;
	@DatabaseField(columnName="JOIN_DATE", foreign=false, useGetSet=false)
    public Date joinDate;
	@DatabaseField(columnName="LAST_UPDATED_BY", foreign=false, useGetSet=false)
    public long lastUpdatedBy;
	@DatabaseField(columnName="CREATED_BY", foreign=false, useGetSet=false)
    public long createdBy;
	@DatabaseField(columnName="LAST_UPDATE_DATE", foreign=false, useGetSet=false)
    public Date lastUpdateDate;
	@DatabaseField(columnName="CREATION_DATE", foreign=false, useGetSet=false)
    public Date creationDate;
    /**
     * Has no DatabaseField annotation and is not named in getValue or setValue, so ORMLite neither
     * stores nor loads it and it exists only on the in-memory object.
     */
    public String memberRemark;
	@DatabaseField(columnName="ACCEPT_STATUS", foreign=false, useGetSet=false)
    public String acceptStatus;
	@DatabaseField(columnName="ACCEPT_DATE", foreign=false, useGetSet=false)
    public Date acceptDate;
	@DatabaseField(columnName="MEMBER_SOURCE_ID", foreign=false, useGetSet=false)
    public long memberSourceId;
	@DatabaseField(columnName="MEMBER_TYPE", foreign=false, useGetSet=false)
    public String memberType;
	@DatabaseField(columnName="MEETING_ID", foreign=false, useGetSet=false, canBeNull = false)
    public long meetingId;
	@DatabaseField(columnName="MEMBER_NAME", foreign=false, useGetSet=false)
    public String memberName;
	@DatabaseField(columnName="MEMBER_AVATAR", foreign=false, useGetSet=false)
    public String memberAvatar;
	@DatabaseField(columnName="MEMBER_ID", foreign=false, useGetSet=false, persisted=true,id=true, canBeNull = false)
    public long memberId;
	
	/**
	 * Compares the name against the persisted field names in turn, ignoring case, and returns the
	 * first match. Long fields come back boxed, so for meetingId 42, getValue("MEETINGID") returns
	 * Long 42. An unknown name, or memberRemark, returns null, and a null argument throws
	 * NullPointerException from equalsIgnoreCase.
	 */
	@Override
	public Object getValue(String paramString) {
		if(paramString.equalsIgnoreCase("exitDate")){
			return this.exitDate;
		}
		if(paramString.equalsIgnoreCase("joinDate")){
			return this.joinDate;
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
		if(paramString.equalsIgnoreCase("acceptStatus")){
			return this.acceptStatus;
		}
		if(paramString.equalsIgnoreCase("acceptDate")){
			return this.acceptDate;
		}
		if(paramString.equalsIgnoreCase("memberSourceId")){
			return this.memberSourceId;
		}
		if(paramString.equalsIgnoreCase("memberType")){
			return this.memberType;
		}
		if(paramString.equalsIgnoreCase("memberId")){
			return this.memberId;
		}
		if(paramString.equalsIgnoreCase("meetingId")){
			return this.meetingId;
		}
		if(paramString.equalsIgnoreCase("memberName")){
			return this.memberName;
		}
		if(paramString.equalsIgnoreCase("memberAvatar")){
			return this.memberAvatar;
		}
		// Null here means no such property, and callers cannot tell it apart from a Date or String
		// field that is itself null.
		return null;
	}
	
	/**
	 * Every branch is an independent if with no else, and the names differ even ignoring case, so
	 * at most one field is assigned and an unknown name changes nothing. Long fields need a
	 * non-null Long: an Integer throws ClassCastException and null throws NullPointerException on
	 * unboxing, while Date and String fields accept null.
	 */
	@Override
	public void setValue(String paramString, Object pramObj) {
		if(paramString.equalsIgnoreCase("exitDate")){
			this.exitDate = (Date)pramObj;
		}
		if(paramString.equalsIgnoreCase("joinDate")){
			this.joinDate = (Date)pramObj;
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
		if(paramString.equalsIgnoreCase("acceptStatus")){
			this.acceptStatus = (String)pramObj;
		}
		if(paramString.equalsIgnoreCase("acceptDate")){
			this.acceptDate = (Date)pramObj;
		}
		if(paramString.equalsIgnoreCase("memberSourceId")){
			this.memberSourceId = (Long)pramObj;
		}
		if(paramString.equalsIgnoreCase("memberType")){
			this.memberType = (String)pramObj;
		}
		// Writing memberId changes the row identity that ORMLite will use on the next update or
		// delete of this object.
		if(paramString.equalsIgnoreCase("memberId")){
			this.memberId = (Long)pramObj;
		}
		if(paramString.equalsIgnoreCase("meetingId")){
			this.meetingId = (Long)pramObj;
		}
		if(paramString.equalsIgnoreCase("memberName")){
			this.memberName = (String)pramObj;
		}
		if(paramString.equalsIgnoreCase("memberAvatar")){
			this.memberAvatar = (String)pramObj;
		}
		
	}
	

}
