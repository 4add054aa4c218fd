/*
 * Maps a row of MP_COLLECTION_BEAN onto public fields through ORMLite and gives access to those
 * fields by case-insensitive name through getValue and setValue. The database generates the row
 * key, and the creation time is filled in when the object is built.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * 收藏夹
 */
@DatabaseTable(tableName = "MP_COLLECTION_BEAN")
public class MpCollectionBean implements IWPTBean{
		@DatabaseField( columnName = "CREATED_BY")
		public long createdBy;
		/**
		 * generatedId makes ORMLite let the database assign this key on insert and write it back
		 * into the field, so callers leave it at 0 for new rows.
		 */
		@DatabaseField(canBeNull = false, columnName = "COLLECTION_ID",generatedId=true)
		public long collectionId;
		/**
		 * Set to the construction time, so a freshly built entry carries its creation moment
		 * without a setter call; rows read from the database replace it with the stored value.
		 */
		@DatabaseField( columnName = "CREATION_DATE")
		public Date  creationDate=new Date();
		@DatabaseField( columnName = "FROM_AVATAR")
		public String fromAvatar;
		@DatabaseField( columnName = "FROM_CREATION_DATE")
		public Date fromCreationDate;
		@DatabaseField( columnName = "FROM_ID")
		public long fromId;
		@DatabaseField( columnName = "FROM_NAME")
		public String fromName;
		@DatabaseField( columnName = "FROM_STATUS")
		public String fromStatus;
		@DatabaseField( columnName = "ITEM_TYPE")
		public String itemType;
		@DatabaseField( columnName = "LOCAL_PATH")
		public String localPath;
		@DatabaseField( columnName = "MESSAGE_CONTENT")
		public String messageContent;
		@DatabaseField( columnName = "SOURCE_ID")
		public long sourceId;
		
	@Override
	public Object getValue(String property) {
		if (property.equalsIgnoreCase("collectionId"))
			return collectionId;
		if (property.equalsIgnoreCase("sourceId")) 
			return sourceId;
		if (property.equalsIgnoreCase("fromAvatar")) 
			return fromAvatar;
		if (property.equalsIgnoreCase("fromName"))
			return fromName;
		if (property.equalsIgnoreCase("fromId"))
			return fromId;
		if (property.equalsIgnoreCase("fromCreationDate"))
			return fromCreationDate;
		if (property.equalsIgnoreCase("creationDate"))
			return creationDate;
		if (property.equalsIgnoreCase("messageContent"))
			return messageContent;
		if (property.equalsIgnoreCase("fromStatus"))
			return fromStatus;
		if (property.equalsIgnoreCase("itemType"))
			return itemType;
		if (property.equalsIgnoreCase("createdBy"))
			return createdBy;
		if (property.equalsIgnoreCase("localPath"))
			return localPath;
		return null;	
	}
	@Override
	public void setValue(String property, Object value) {
		if (property.equalsIgnoreCase("collectionId"))
			this.collectionId=((Number) value).longValue();
		if (property.equalsIgnoreCase("sourceId")) 
			this.sourceId=((Number) value).longValue();
		if (property.equalsIgnoreCase("fromAvatar")) 
			this.fromAvatar=(String) value;
		if (property.equalsIgnoreCase("fromName"))
			this.fromName=(String) value;
		if (property.equalsIgnoreCase("fromId"))
			this.fromId=((Number) value).longValue();
		if (property.equalsIgnoreCase("fromCreationDate"))
			this.fromCreationDate=(Date) value;
		if (property.equalsIgnoreCase("creationDate"))
			this.creationDate=(Date) value;
		if (property.equalsIgnoreCase("messageContent"))
			this.messageContent=(String) value;
		if (property.equalsIgnoreCase("fromStatus"))
			this.fromStatus=(String) value;
		if (property.equalsIgnoreCase("itemType"))
			this.itemType=(String) value;
		if (property.equalsIgnoreCase("createdBy"))
			this.createdBy=((Number) value).longValue();
		if (property.equalsIgnoreCase("localPath"))
			this.localPath=(String) value;
	}

}
