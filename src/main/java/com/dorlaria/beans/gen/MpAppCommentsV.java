/*
 * Maps one row of the MP_APP_COMMENTS_V table onto public fields through ORMLite annotations, and
 * lets generic code read or write those fields by name through getValue and setValue. Both methods
 * compare the requested name with the Java field names, ignoring case, so a column added here also
 * needs a branch in each method before it can be reached by name.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * App评论
 */
@DatabaseTable(tableName = "MP_APP_COMMENTS_V")
public class MpAppCommentsV implements IWPTBean{
		/**
		 * Marked non-null, as are commentId and appId; being primitive longs they hold 0 rather
		 * than null when never set.
		 */
		@DatabaseField(canBeNull = false, columnName = "APP_HIS_ID")
		public long appHisId;
		@DatabaseField( columnName = "AVATAR")
		public String avatar;
		@DatabaseField( columnName = "COMMENT_CONTENT")
		public String commentContent;
		@DatabaseField( columnName = "COMMENT_DATE")
		public Date commentDate;
		@DatabaseField(canBeNull = false, columnName = "COMMENT_ID")
		public long commentId;
		@DatabaseField( columnName = "COMMENT_SCORE")
		public double commentScore;
		@DatabaseField( columnName = "CREATED_BY")
		public String createdBy;
		@DatabaseField( columnName = "CREATION_DATE")
		public Date creationDate;
		@DatabaseField( columnName = "LAST_UPDATE_DATE")
		public Date lastUpdateDate;
		@DatabaseField( columnName = "LAST_UPDATED_BY")
		public double lastUpdatedBy;
		@DatabaseField( columnName = "USER_ID")
		public String userId;
		@DatabaseField( columnName = "USER_NAME")
		public  String userName;
		@DatabaseField(canBeNull = false, columnName = "APP_ID")
		public long appId;
		
	@Override
	public Object getValue(String property) {
		if (property.equalsIgnoreCase("avatar")) 
			return avatar;
		if (property.equalsIgnoreCase("userName"))
			return userName;
		if (property.equalsIgnoreCase("lastUpdatedBy"))
			return lastUpdatedBy;
		if (property.equalsIgnoreCase("createdBy"))
			return createdBy;
		if (property.equalsIgnoreCase("lastUpdateDate"))
			return lastUpdateDate;
		if (property.equalsIgnoreCase("creationDate"))
			return creationDate;
		if (property.equalsIgnoreCase("commentDate"))
			return commentDate;
		if (property.equalsIgnoreCase("userId"))
			return userId;
		if (property.equalsIgnoreCase("commentContent"))
			return commentContent;
		if (property.equalsIgnoreCase("commentScore"))
			return commentScore;
		if (property.equalsIgnoreCase("commentId"))
			return commentId;
		if (property.equalsIgnoreCase("appId"))
			return appId;
		if (property.equalsIgnoreCase("appHisId"))
			return appHisId;
		return null;	
	}
	@Override
	public void setValue(String property, Object value) {
		if (property.equalsIgnoreCase("avatar")) 
			this.avatar=(String) value;
		if (property.equalsIgnoreCase("userName"))
			this.userName=(String) value;
		if (property.equalsIgnoreCase("lastUpdatedBy"))
			this.lastUpdatedBy=((Number) value).doubleValue();
		if (property.equalsIgnoreCase("createdBy"))
			this.createdBy=(String) value;
		if (property.equalsIgnoreCase("lastUpdateDate"))
			this.lastUpdateDate=(Date) value;
		if (property.equalsIgnoreCase("creationDate"))
			this.creationDate=(Date) value;
		if (property.equalsIgnoreCase("commentDate"))
			this.commentDate=(Date) value;
		if (property.equalsIgnoreCase("userId"))
			this.userId=(String) value;
		if (property.equalsIgnoreCase("commentContent"))
			this.commentContent=(String) value;
		if (property.equalsIgnoreCase("commentScore"))
			this.commentScore=((Number) value).doubleValue();
		if (property.equalsIgnoreCase("commentId"))
			this.commentId=((Number) value).longValue();
		if (property.equalsIgnoreCase("appId"))
			this.appId=((Number) value).longValue();
		if (property.equalsIgnoreCase("appHisId"))
			this.appHisId=((Number) value).longValue();
	}

}
