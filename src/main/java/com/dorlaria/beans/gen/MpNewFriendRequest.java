/*
 * Maps a row of MP_NEW_FRIEND_REQUEST onto public fields through ORMLite, keyed by the
 * caller-supplied requestId, and lets generic code read and write fields by case-insensitive name
 * through getValue and setValue. The two methods cover the same nineteen names in the same order,
 * so a new column needs a matching branch in both.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * 消息盒子申请列表
 */
@DatabaseTable(tableName = "MP_NEW_FRIEND_REQUEST")
public class MpNewFriendRequest implements IWPTBean{
		@DatabaseField( columnName = "ATTRIBUTE1")
		public String attribute1;
		@DatabaseField( columnName = "ATTRIBUTE2")
		public String attribute2;
		@DatabaseField( columnName = "ATTRIBUTE3")
		public String attribute3;
		@DatabaseField( columnName = "CLOSED_DATE")
		public Date closedDate;
		@DatabaseField( columnName = "HANDLE_DATE")
		public Date handleDate;
		@DatabaseField( columnName = "IS_CLOSED")
		public String isClosed;
		@DatabaseField( columnName = "REQUEST_DATE")
		public Date requestDate;
		/**
		 * id=true makes requestId the primary key that ORMLite uses for id lookups and updates; it
		 * is not generated, so the caller must set it before the row is created.
		 */
		@DatabaseField(canBeNull = false, columnName = "REQUEST_ID",id=true)
		public long requestId;
		@DatabaseField( columnName = "REQUEST_REMARK")
		public String requestRemark;
		@DatabaseField( columnName = "REQUEST_STATUS")
		public String requestStatus;
		@DatabaseField( columnName = "REQUEST_TYPE")
		public String requestType;
		@DatabaseField( columnName = "REQUEST_USER_AVATAR")
		public String requestUserAvatar;
		@DatabaseField( columnName = "REQUEST_USER_ID")
		public long requestUserId;
		@DatabaseField( columnName = "REQUEST_USER_NAME")
		public String requestUserName;
		@DatabaseField( columnName = "SOURCE_CODE")
		public String sourceCode;
		@DatabaseField( columnName = "SOURCE_ID")
		public String sourceId;
		@DatabaseField( columnName = "TARGET_USER_AVATAR")
		public String targetUserAvatar;
		@DatabaseField( columnName = "TARGET_USER_ID")
		public long targetUserId;
		@DatabaseField( columnName = "TARGET_USER_NAME")
		public String targetUserName;
		
	@Override
	public Object getValue(String property) {
		if (property.equalsIgnoreCase("requestRemark"))
			return requestRemark;
		if (property.equalsIgnoreCase("closedDate"))
			return closedDate;
		if (property.equalsIgnoreCase("isClosed"))
			return isClosed;
		if (property.equalsIgnoreCase("requestStatus"))
			return requestStatus;
		if (property.equalsIgnoreCase("handleDate"))
			return handleDate;
		if (property.equalsIgnoreCase("requestDate"))
			return requestDate;
		if (property.equalsIgnoreCase("targetUserAvatar"))
			return targetUserAvatar;
		if (property.equalsIgnoreCase("targetUserName"))
			return targetUserName;
		if (property.equalsIgnoreCase("targetUserId"))
			return targetUserId;
		if (property.equalsIgnoreCase("requestUserAvatar"))
			return requestUserAvatar;
		if (property.equalsIgnoreCase("requestUserName"))
			return requestUserName;
		if (property.equalsIgnoreCase("requestUserId"))
			return requestUserId;
		if (property.equalsIgnoreCase("requestId"))
			return requestId;
		if (property.equalsIgnoreCase("attribute3"))
			return attribute3;
		if (property.equalsIgnoreCase("attribute2"))
			return attribute2;
		if (property.equalsIgnoreCase("attribute1"))
			return attribute1;
		if (property.equalsIgnoreCase("requestType"))
			return requestType;
		if (property.equalsIgnoreCase("sourceCode"))
			return sourceCode;
		if (property.equalsIgnoreCase("sourceId"))
			return sourceId;
		return null;	
	}
	@Override
	public void setValue(String property, Object value) {
		if (property.equalsIgnoreCase("requestRemark"))
			this.requestRemark=(String)value;
		if (property.equalsIgnoreCase("closedDate"))
			this.closedDate=(java.util.Date)value;
		if (property.equalsIgnoreCase("isClosed"))
			this.isClosed=(String)value;
		if (property.equalsIgnoreCase("requestStatus"))
			this.requestStatus=(String)value;
		if (property.equalsIgnoreCase("handleDate"))
			this.handleDate=(java.util.Date)value;
		if (property.equalsIgnoreCase("requestDate"))
			this.requestDate=(java.util.Date)value;
		if (property.equalsIgnoreCase("targetUserAvatar"))
			this.targetUserAvatar=(String)value;
		if (property.equalsIgnoreCase("targetUserName"))
			this.targetUserName=(String)value;
		if (property.equalsIgnoreCase("targetUserId"))
			this.targetUserId=(Long)value;
		if (property.equalsIgnoreCase("requestUserAvatar"))
			this.requestUserAvatar=(String)value;
		if (property.equalsIgnoreCase("requestUserName"))
			this.requestUserName=(String)value;
		if (property.equalsIgnoreCase("requestUserId"))
			this.requestUserId=(Long)value;
		if (property.equalsIgnoreCase("requestId"))
			this.requestId=(Long)value;
		if (property.equalsIgnoreCase("attribute3"))
			this.attribute3=(String)value;
		if (property.equalsIgnoreCase("attribute2"))
			this.attribute2=(String)value;
		if (property.equalsIgnoreCase("attribute1"))
			this.attribute1=(String)value;
		if (property.equalsIgnoreCase("requestType"))
			this.requestType=(String)value;
		if (property.equalsIgnoreCase("sourceCode"))
			this.sourceCode=(String)value;
		if (property.equalsIgnoreCase("sourceId"))
			this.sourceId=(String)value;
	}

}
