/*
 * Maps a row of MP_CONVERSATION_HIS onto public fields through ORMLite, keyed by the string cId,
 * and gives generic code case-insensitive access to its fields through getValue and setValue. The
 * key is not generated, so a row is identified by whatever cId the caller sets before saving.
 * lastUpdateDate starts at the object's construction time. The two accessor methods list the same
 * names in the same order, so a new column needs a matching branch in both.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * 最近会话表
 */
@DatabaseTable(tableName = "MP_CONVERSATION_HIS")
public class MpConversationHis implements IWPTBean{
		@DatabaseField( columnName = "ATTRIBUTE")
		public String attribute;
		@DatabaseField( columnName = "ATTRIBUTE2")
		public String attribute2;
		@DatabaseField( columnName = "ATTRIBUTE3")
		public String attribute3;
		@DatabaseField( columnName = "BAN_NOTICE")
		public String banNotice;
		/**
		 * id=true makes cId the primary key that ORMLite uses for lookups, updates and deletes by
		 * id; because it is not generated, it must be set before a row is created, and two objects
		 * with the same cId refer to the same row.
		 */
		@DatabaseField(canBeNull = false, columnName = "C_ID",id=true)
		public String cId;
		@DatabaseField(canBeNull = false, columnName = "CLIENT_ID")
		public String clientId;
		@DatabaseField( columnName = "CONTACT_AVATAR")
		public String contactAvatar;
		/**
		 * contactId and msgId are primitive longs, so the non-null mark can never be broken by
		 * them; when unset they hold 0 rather than null.
		 */
		@DatabaseField(canBeNull = false, columnName = "CONTACT_ID")
		public long contactId;
		@DatabaseField( columnName = "CONTACT_NAME")
		public String contactName;
		@DatabaseField(canBeNull = false, columnName = "CONTACT_TYPE")
		public String contactType;
		@DatabaseField( columnName = "DISPLAY_TEXT")
		public String displayText;
		@DatabaseField( columnName = "DRAFT")
		public String draft;
		@DatabaseField( columnName = "IS_TOP")
		public String isTop;
		@DatabaseField( columnName = "LAST_MSG_STAMP")
		public long lastMsgStamp;
		/**
		 * Initialized when the object is built, so a new conversation entry records its
		 * construction time unless overwritten; rows loaded by ORMLite get the stored column value
		 * instead.
		 */
		@DatabaseField( columnName = "LAST_UPDATE_DATE")
		public Date lastUpdateDate=new Date();
		@DatabaseField( columnName = "MODULE_TYPE")
		public String moduleType;
		@DatabaseField(canBeNull = false, columnName = "MSG_ID")
		public long msgId;
		@DatabaseField(canBeNull = false, columnName = "MSG_TYPE")
		public String msgType;
		@DatabaseField( columnName = "NEWMSG_COUNT")
		public long newmsgCount;
		@DatabaseField( columnName = "NOTICE_MSG_ID")
		public long noticeMsgId;
		@DatabaseField( columnName = "READ_MSG_STAMP")
		public long readMsgStamp;
		/**
		 * Like clientId, contactType and msgType, this is a reference marked canBeNull=false, so
		 * it must hold a value before the row is written, whereas the primitive non-null fields
		 * can never be null.
		 */
		@DatabaseField(canBeNull = false, columnName = "SEND_DATE")
		public Date sendDate;
		@DatabaseField( columnName = "SEND_STATE")
		public String sendState;
		@DatabaseField( columnName = "SEQ_NO")
		public long seqNo;
		@DatabaseField( columnName = "SOURCE_CODE")
		public String sourceCode;
		@DatabaseField( columnName = "SOURCE_ID")
		public String sourceId;
		@DatabaseField( columnName = "SPECIAL_FLAG")
		public long specialFlag;
		
	@Override
	public Object getValue(String property) {
		if (property.equalsIgnoreCase("draft"))
			return draft;
		if (property.equalsIgnoreCase("specialFlag"))
			return specialFlag;
		if (property.equalsIgnoreCase("moduleType"))
			return moduleType;
		if (property.equalsIgnoreCase("msgType"))
			return msgType;
		if (property.equalsIgnoreCase("sendState"))
			return sendState;
		if (property.equalsIgnoreCase("newmsgCount"))
			return newmsgCount;
		if (property.equalsIgnoreCase("attribute"))
			return attribute;
		if (property.equalsIgnoreCase("isTop"))
			return isTop;
		if (property.equalsIgnoreCase("seqNo"))
			return seqNo;
		if (property.equalsIgnoreCase("sendDate"))
			return sendDate;
		if (property.equalsIgnoreCase("displayText"))
			return displayText;
		if (property.equalsIgnoreCase("cId"))
			return cId;
		if (property.equalsIgnoreCase("contactType"))
			return contactType;
		if (property.equalsIgnoreCase("contactId"))
			return contactId;
		if (property.equalsIgnoreCase("msgId"))
			return msgId;
		if (property.equalsIgnoreCase("clientId"))
			return clientId;
		if (property.equalsIgnoreCase("contactName"))
			return contactName;
		if (property.equalsIgnoreCase("contactAvatar"))
			return contactAvatar;
		if (property.equalsIgnoreCase("banNotice"))
			return banNotice;
		if (property.equalsIgnoreCase("noticeMsgId"))
			return noticeMsgId;
		if (property.equalsIgnoreCase("sourceCode"))
			return sourceCode;
		if (property.equalsIgnoreCase("sourceId"))
			return sourceId;
		if (property.equalsIgnoreCase("attribute2"))
			return attribute2;
		if (property.equalsIgnoreCase("attribute3"))
			return attribute3;
		return null;	
	}
	@Override
	public void setValue(String property, Object value) {
		if (property.equalsIgnoreCase("draft"))
			this.draft=(String) value;
		if (property.equalsIgnoreCase("specialFlag"))
			this.specialFlag=((Number) value).longValue();
		if (property.equalsIgnoreCase("moduleType"))
			this.moduleType=(String) value;
		if (property.equalsIgnoreCase("msgType"))
			this.msgType=(String) value;
		if (property.equalsIgnoreCase("sendState"))
			this.sendState=(String) value;
		if (property.equalsIgnoreCase("newmsgCount"))
			this.newmsgCount=((Number) value).longValue();
		if (property.equalsIgnoreCase("attribute"))
			this.attribute=(String) value;
		if (property.equalsIgnoreCase("isTop"))
			this.isTop=(String) value;
		if (property.equalsIgnoreCase("seqNo"))
			this.seqNo=((Number) value).longValue();
		if (property.equalsIgnoreCase("sendDate"))
			this.sendDate=(Date) value;
		if (property.equalsIgnoreCase("displayText"))
			this.displayText=(String) value;
		if (property.equalsIgnoreCase("cId"))
			this.cId=(String) value;
		if (property.equalsIgnoreCase("contactType"))
			this.contactType=(String) value;
		if (property.equalsIgnoreCase("contactId"))
			this.contactId=((Number) value).longValue();
		if (property.equalsIgnoreCase("msgId"))
			this.msgId=((Number) value).longValue();
		if (property.equalsIgnoreCase("clientId"))
			this.clientId=(String) value;
		if (property.equalsIgnoreCase("contactName"))
			this.contactName=(String) value;
		if (property.equalsIgnoreCase("contactAvatar"))
			this.contactAvatar=(String) value;
		if (property.equalsIgnoreCase("banNotice"))
			this.banNotice=(String) value;
		if (property.equalsIgnoreCase("noticeMsgId"))
			this.noticeMsgId=((Number) value).longValue();
		if (property.equalsIgnoreCase("sourceCode"))
			this.sourceCode=(String) value;
		if (property.equalsIgnoreCase("sourceId"))
			this.sourceId=(String) value;
		if (property.equalsIgnoreCase("attribute2"))
			this.attribute2=(String) value;
		if (property.equalsIgnoreCase("attribute3"))
			this.attribute3=(String) value;
	}

}
