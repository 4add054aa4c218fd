/*
 * Maps one row of MP_MEETINGROOM_PRESENT_HIS, which ties userId, roomId and meetingId together,
 * onto public fields that ORMLite accesses directly, with IWPTBean name-based access to every
 * field. presentId is the id column. The time span is held twice, as Date in begin and end and as
 * long in beginDate and endDate. No code here keeps the two pairs in step, so a caller that sets
 * one pair must set the other itself.
 */
package com.dorlaria.plugin.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

@DatabaseTable(tableName="MP_MEETINGROOM_PRESENT_HIS")
public class MpMeetingroomPresentHis implements IWPTBean{
	@DatabaseField(columnName="END", foreign=false, useGetSet=false)
    public Date end;
	@DatabaseField(columnName="BEGIN", foreign=false, useGetSet=false)
    public Date begin;
	/**
	 * These are plain long columns, so an unset value reads as 0 rather than null, unlike begin
	 * and end.
	 */
	@DatabaseField(columnName="END_DATE", foreign=false, useGetSet=false)
    public long endDate;
	@DatabaseField(columnName="BEGIN_DATE", foreign=false, useGetSet=false)
    public long beginDate;
	@DatabaseField(columnName="MEETING_ID", foreign=false, useGetSet=false)
    public long meetingId;
	@DatabaseField(columnName="ROOM_ID", foreign=false, useGetSet=false)
    public long roomId;
	@DatabaseField(columnName="PRESENT_ID", foreign=false, useGetSet=false, persisted=true,id=true, canBeNull = false)
    public long presentId;
	@DatabaseField(columnName="USER_NAME", foreign=false, useGetSet=false)
    public String userName;
	@DatabaseField(columnName="USER_ID", foreign=false, useGetSet=false)
    public long userId;
	@DatabaseField(columnName="USER_TEL", foreign=false, useGetSet=false)
    public String userTel;
	
	/**
	 * Matches the name ignoring case, returns long fields as boxed Long, and returns null for
	 * unknown names. Checking userId first changes nothing, because no two names overlap.
	 */
	@Override
	public Object getValue(String paramString) {
		if(paramString.equalsIgnoreCase("userId")){
			return this.userId;
		}
		if(paramString.equalsIgnoreCase("end")){
			return this.end;
		}
		if(paramString.equalsIgnoreCase("begin")){
			return this.begin;
		}
		if(paramString.equalsIgnoreCase("endDate")){
			return this.endDate;
		}
		if(paramString.equalsIgnoreCase("beginDate")){
			return this.beginDate;
		}
		if(paramString.equalsIgnoreCase("meetingId")){
			return this.meetingId;
		}
		if(paramString.equalsIgnoreCase("roomId")){
			return this.roomId;
		}
		if(paramString.equalsIgnoreCase("presentId")){
			return this.presentId;
		}
		if(paramString.equalsIgnoreCase("userName")){
			return this.userName;
		}
		if(paramString.equalsIgnoreCase("userTel")){
			return this.userTel;
		}
		return null;
	}
	
	/**
	 * Each matching branch casts the argument, so long fields such as endDate need a non-null Long
	 * and throw otherwise. Unknown names are ignored.
	 */
	@Override
	public void setValue(String paramString, Object pramObj) {
		if(paramString.equalsIgnoreCase("userId")){
			this.userId = (Long)pramObj;
		}
		if(paramString.equalsIgnoreCase("end")){
			this.end = (Date)pramObj;
		}
		if(paramString.equalsIgnoreCase("begin")){
			this.begin = (Date)pramObj;
		}
		if(paramString.equalsIgnoreCase("endDate")){
			this.endDate = (Long)pramObj;
		}
		if(paramString.equalsIgnoreCase("beginDate")){
			this.beginDate = (Long)pramObj;
		}
		if(paramString.equalsIgnoreCase("meetingId")){
			this.meetingId = (Long)pramObj;
		}
		if(paramString.equalsIgnoreCase("roomId")){
			this.roomId = (Long)pramObj;
		}
		if(paramString.equalsIgnoreCase("presentId")){
			this.presentId = (Long)pramObj;
		}
		if(paramString.equalsIgnoreCase("userName")){
			this.userName = (String)pramObj;
		}
		if(paramString.equalsIgnoreCase("userTel")){
			this.userTel = (String)pramObj;
		}
		
	}
	

}
