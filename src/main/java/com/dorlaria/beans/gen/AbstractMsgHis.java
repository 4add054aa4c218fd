/*
 * Maps one message-history row to database columns through ORMLite annotations, with CLIENT_ID as
 * the id column. It also gives name-based access to the same fields through getValue and setValue.
 * Yes/no fields are strings that default to "N", and the three dates with initialisers take the
 * moment the object is created. Both accessors match keys against field names without regard to
 * case. getValue walks a chain of comparisons and returns the first hit, while setValue tests
 * every branch and casts the value to the field's type.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

public class AbstractMsgHis implements IWPTBean {
	/**
	 * 消息id
	 */
	@DatabaseField(columnName="MSG_ID")
	public long msgId;

	/**
	 * 扩展1
	 */
	@DatabaseField(columnName="ATTRIBUTE1")
	public String attribute1;
	/**
	 * 扩展2
	 */
	@DatabaseField(columnName="ATTRIBUTE2")
	public String attribute2;
	/**
	 * 扩展3
	 */
	@DatabaseField(columnName="ATTRIBUTE3")
	public String attribute3;
	/**
	 * 扩展4
	 */
	@DatabaseField(columnName="ATTRIBUTE4")
	public String attribute4;
	/**
	 * 扩展5
	 */
	@DatabaseField(columnName="ATTRIBUTE5")
	public String attribute5;
	/**
	 * 扩展6
	 */
	@DatabaseField(columnName="ATTRIBUTE6")
	public String attribute6;
	/**
	 * 扩展7
	 */
	@DatabaseField(columnName="ATTRIBUTE7")
	public String attribute7;
	/**
	 * 扩展8
	 */
	@DatabaseField(columnName="ATTRIBUTE8")
	public String attribute8;
	/**
	 * 扩展9
	 */
	@DatabaseField(columnName="ATTRIBUTE9")
	public String attribute9;
	/**
	 * 扩展10
	 */
	@DatabaseField(columnName="ATTRIBUTE10")
	public String attribute10;
	/**
	 * 扩展11
	 */
	@DatabaseField(columnName="ATTRIBUTE11")
	public String attribute11;
	/**
	 * 扩展12
	 */
	@DatabaseField(columnName="ATTRIBUTE12")
	public String attribute12;
	/**
	 * 扩展13
	 */
	@DatabaseField(columnName="ATTRIBUTE13")
	public String attribute13;
	/**
	 * 扩展14
	 */
	@DatabaseField(columnName="ATTRIBUTE14")
	public String attribute14;
	/**
	 * 扩展15
	 */
	@DatabaseField(columnName="ATTRIBUTE15")
	public String attribute15;
	/**
	 * 扩展16
	 */
	@DatabaseField(columnName="ATTRIBUTE16")
	public String attribute16;
	/**
	 * 扩展17
	 */
	@DatabaseField(columnName="ATTRIBUTE17")
	public String attribute17;
	/**
	 * 扩展18
	 */
	@DatabaseField(columnName="ATTRIBUTE18")
	public String attribute18;
	/**
	 * 扩展19
	 */
	@DatabaseField(columnName="ATTRIBUTE19")
	public String attribute19;
	/**
	 * 扩展20
	 */
	@DatabaseField(columnName="ATTRIBUTE20")
	public String attribute20;

	/**
	 * 消息发送时间戳
	 */
	@DatabaseField(columnName="MSG_STAMP")
	public long msgStamp;
	/**
	 * 特殊标志
	 */
	@DatabaseField(columnName="SPECIAL_FLAG")
	public long specialFlag;

	/**
	 * 是否已读
	 */
	@DatabaseField(columnName="IS_READ")
	public String isRead = "N";

	/**
	 * 最后修改人
	 */
	@DatabaseField(columnName="LAST_UPDATED_BY")
	public long lastUpdatedBy;

	/**
	 * 创建人id
	 */
	@DatabaseField(columnName="CREATED_BY")
	public long createdBy;

	/**
	 * 最后更新时间
	 */
	@DatabaseField(columnName="LAST_UPDATE_DATE")
	public Date lastUpdateDate = new Date();

	/**
	 * 创建时间
	 */
	@DatabaseField(columnName="CREATION_DATE")
	public Date creationDate = new Date();

	/**
	 * 关联聊天id
	 */
	@DatabaseField(columnName="LINK_CHAT_ID")
	public long linkChatId = 0;

	/**
	 * 简要内容分类标记
	 */
	@DatabaseField(columnName="CATEGORY_NAME")
	public String categoryName;


	/**
	 * 意图名称
	 */
	@DatabaseField(columnName="INTENT_NAME")
	public String intentName;


	/**
	 * 内容,用于搜索
	 */
	@DatabaseField(columnName="MESSAGE_CONTENT")
	public String messageContent;

	/**
	 * 主题,用于搜索
	 */
	@DatabaseField(columnName="SUBJECT_INFO")
	public String subjectInfo;

	/**
	 * 是否屏蔽消息
	 */
	@DatabaseField(columnName="IS_SILENCE")
	public String isSilence = "N";

	/**
	 * 最后的消息内容
	 */
	@DatabaseField(columnName="DISPLAY_TEXT")
	public String displayText;

	/**
	 * 群头像
	 */
	@DatabaseField(columnName="GROUP_AVATAR")
	public String groupAvatar;
	/**
	 * 最后群名
	 */
	@DatabaseField(columnName="GROUP_NAME")
	public String groupName;

	/**
	 * 群id
	 */
	@DatabaseField(columnName="GROUP_ID")
	public long groupId;

	/**
	 * 接受人头像
	 */
	@DatabaseField(columnName="TO_AVATAR")
	public String toAvatar;

	/**
	 * 接受人名称
	 */
	@DatabaseField(columnName="TO_NAME")
	public String toName;

	/**
	 * 接受人类型
	 */
	@DatabaseField(columnName="TO_TYPE")
	public String toType;

	/**
	 * 接受人id
	 */
	@DatabaseField(columnName="TO_ID")
	public long toId;

	/**
	 * 发送人头像
	 */
	@DatabaseField(columnName="FROM_AVATAR")
	public String fromAvatar;

	/**
	 * 发送人名称
	 */
	@DatabaseField(columnName="FROM_NAME")
	public String fromName;

	/**
	 * 发送人类型
	 */
	@DatabaseField(columnName="FROM_TYPE")
	public String fromType;

	/**
	 * 发送人id
	 */
	@DatabaseField(columnName="FROM_ID")
	public String fromId;

	/**
	 * 发送时间
	 */
	@DatabaseField(columnName="SEND_DATE")
	public Date sendDate = new Date();

	/**
	 * 消息类型
	 */
	@DatabaseField(columnName="MSG_TYPE")
	public String msgType;

	/**
	 * 是否需要回执
	 */
	@DatabaseField(columnName="NEED_RECEIPT")
	public String needReceipt = "N";

	/**
	 * 是否重要
	 */
	@DatabaseField(columnName="IS_IMPORTANT")
	public String isImportant = "N";

	/**
	 * 是否短暂
	 */
	@DatabaseField(columnName="IS_TRANSIENT")
	public String isTransient = "N";

	/**
	 * 发送状态
	 */
	@DatabaseField(columnName="SEND_STATE")
	public String sendState;
	/**
	 * 发送类型
	 */
	@DatabaseField(columnName="SEND_TYPE")
	public long sendType;


	/**
	 * 客户端消息id
	 */
	@DatabaseField(columnName="CLIENT_ID",id=true)
	public String clientId;

	/**
	 * 跳转链接
	 */
	@DatabaseField(columnName="LINK_ADDRESS")
	public String linkAddress;

	/**
	 * This field and the next few have no description here. Its accessor key is "tagId", matched
	 * without regard to case.
	 */
	@DatabaseField(columnName="TAG_ID")
	public String tagId;
	@DatabaseField(columnName="SOURCE_ID")
	public String sourceId;
	/**
	 * The column and the field keep the spelling OPEN_MDTHOD and openMdthod, so callers of
	 * getValue or setValue must pass "openMdthod" for it to match.
	 */
	@DatabaseField(columnName="OPEN_MDTHOD")
	public String openMdthod;
	/**
	 * sourceCode and moduleType are text columns with no default, so both read back as null until
	 * they are set.
	 */
	@DatabaseField(columnName="SOURCE_CODE")
	public String sourceCode;
	@DatabaseField(columnName="MODULE_TYPE")
	public String moduleType;
	/**
	 * Unlike the other dates this one starts null. setValue skips null values, so once set it
	 * cannot be cleared through setValue.
	 */
	@DatabaseField(columnName="OVERDUE_DATE")
	public Date overdueDate;
	/**
	 * 是否持久化
	 */
	@DatabaseField(columnName="IS_PERSISTENT")
	public String isPersistent = "N";

	/**
	 * Not annotated, so it is never stored. Neither getValue nor setValue has a branch for it, so
	 * it is reachable only as a plain field.
	 */
	public String isShowDate;

	/**
	 * Not annotated, so it is never stored. setValue accepts the key "rowid", but getValue has no
	 * branch for it and returns null.
	 */
	public long rowid;

	/**
	 * Each comparison calls equalsIgnoreCase on the key, so a null key throws NullPointerException
	 * at the first test. "MSGTYPE" finds msgType just as "msgType" does. No two keys match the
	 * same string ignoring case, so the order of tests only affects how many comparisons run
	 * before a hit.
	 */
	@Override
	public Object getValue(String key) {
		// Whole strings are compared, so "attribute1" never matches attribute10 through
		// attribute19 and reaches only its own branch.
		if(key.equalsIgnoreCase("attribute20")){
			return attribute20;
		}
		if(key.equalsIgnoreCase("attribute19")){
			return attribute19;
		}
		if(key.equalsIgnoreCase("attribute18")){
			return attribute18;
		}
		if(key.equalsIgnoreCase("attribute17")){
			return attribute17;
		}
		if(key.equalsIgnoreCase("attribute16")){
			return attribute16;
		}
		if(key.equalsIgnoreCase("attribute15")){
			return attribute15;
		}
		if(key.equalsIgnoreCase("attribute14")){
			return attribute14;
		}
		if(key.equalsIgnoreCase("attribute13")){
			return attribute13;
		}
		if(key.equalsIgnoreCase("attribute12")){
			return attribute12;
		}
		if(key.equalsIgnoreCase("attribute11")){
			return attribute11;
		}
		if(key.equalsIgnoreCase("attribute10")){
			return attribute10;
		}
		if(key.equalsIgnoreCase("attribute9")){
			return attribute9;
		}
		if(key.equalsIgnoreCase("attribute8")){
			return attribute8;
		}
		if(key.equalsIgnoreCase("attribute7")){
			return attribute7;
		}
		if(key.equalsIgnoreCase("attribute6")){
			return attribute6;
		}
		if(key.equalsIgnoreCase("attribute5")){
			return attribute5;
		}
		if(key.equalsIgnoreCase("attribute4")){
			return attribute4;
		}
		if(key.equalsIgnoreCase("attribute3")){
			return attribute3;
		}
		if(key.equalsIgnoreCase("attribute2")){
			return attribute2;
		}
		if(key.equalsIgnoreCase("attribute1")){
			return attribute1;
		}
		// From here on, long fields autobox, so the caller gets a Long, never a primitive. For
		// example, an unset msgStamp yields Long 0.
		if(key.equalsIgnoreCase("msgStamp")){
			return msgStamp;
		}
		if(key.equalsIgnoreCase("specialFlag")){
			return specialFlag;
		}
		if(key.equalsIgnoreCase("isRead")){
			return isRead;
		}
		if(key.equalsIgnoreCase("lastUpdatedBy")){
			return lastUpdatedBy;
		}
		if(key.equalsIgnoreCase("createdBy")){
			return createdBy;
		}
		if(key.equalsIgnoreCase("lastUpdateDate")){
			return lastUpdateDate;
		}
		if(key.equalsIgnoreCase("creationDate")){
			return creationDate;
		}
		if(key.equalsIgnoreCase("linkChatId")){
			return linkChatId;
		}
		if(key.equalsIgnoreCase("categoryName")){
			return categoryName;
		}
		if(key.equalsIgnoreCase("intentName")){
			return intentName;
		}
		if(key.equalsIgnoreCase("linkAddress")){
			return linkAddress;
		}
		if(key.equalsIgnoreCase("messageContent")){
			return messageContent;
		}
		if(key.equalsIgnoreCase("subjectInfo")){
			return subjectInfo;
		}
		if(key.equalsIgnoreCase("isSilence")){
			return isSilence;
		}
		if(key.equalsIgnoreCase("displayText")){
			return displayText;
		}
		if(key.equalsIgnoreCase("groupAvatar")){
			return groupAvatar;
		}
		if(key.equalsIgnoreCase("groupName")){
			return groupName;
		}
		if(key.equalsIgnoreCase("groupId")){
			return groupId;
		}
		if(key.equalsIgnoreCase("toAvatar")){
			return toAvatar;
		}
		if(key.equalsIgnoreCase("toName")){
			return toName;
		}
		if(key.equalsIgnoreCase("toType")){
			return toType;
		}
		if(key.equalsIgnoreCase("toId")){
			return toId;
		}
		if(key.equalsIgnoreCase("fromAvatar")){
			return fromAvatar;
		}
		if(key.equalsIgnoreCase("fromName")){
			return fromName;
		}
		if(key.equalsIgnoreCase("fromType")){
			return fromType;
		}
		// fromId is text while toId is a long, so reading both returns a String and a Long
		// respectively.
		if(key.equalsIgnoreCase("fromId")){
			return fromId;
		}
		if(key.equalsIgnoreCase("sendDate")){
			return sendDate;
		}
		if(key.equalsIgnoreCase("msgType")){
			return msgType;
		}
		if(key.equalsIgnoreCase("needReceipt")){
			return needReceipt;
		}
		if(key.equalsIgnoreCase("isImportant")){
			return isImportant;
		}
		if(key.equalsIgnoreCase("isTransient")){
			return isTransient;
		}
		if(key.equalsIgnoreCase("sendState")){
			return sendState;
		}
		if(key.equalsIgnoreCase("sendType")){
			return sendType;
		}
		if(key.equalsIgnoreCase("tagId")){
			return tagId;
		}
		if(key.equalsIgnoreCase("sourceId")){
			return sourceId;
		}
		if(key.equalsIgnoreCase("openMdthod")){
			return openMdthod;
		}
		if(key.equalsIgnoreCase("sourceCode")){
			return sourceCode;
		}
		if(key.equalsIgnoreCase("moduleType")){
			return moduleType;
		}
		if(key.equalsIgnoreCase("overdueDate")){
			return overdueDate;
		}
		if(key.equalsIgnoreCase("isPersistent")){
			return isPersistent;
		}
		if(key.equalsIgnoreCase("clientId")){
			return clientId;
		}
		if(key.equalsIgnoreCase("msgId")){
			return msgId;
		}
		// Unknown keys end here, and so do rowid and isShowDate. A null result therefore cannot
		// tell an unset field from a key that has no branch.
		return null;
	}
	/**
	 * A null key or a null value makes the whole call do nothing, so no field can be set back to
	 * null this way. There is no else between the branches, so every test runs, but at most one
	 * matches because the keys are distinct ignoring case. An unmatched key is ignored without any
	 * error.
	 */
	@Override
	public void setValue(String key, Object value) {
		if(value != null && key != null){
			// String fields take a plain cast, so passing any non-String object, such as an
			// Integer, throws ClassCastException.
			if(key.equalsIgnoreCase("attribute20")){
				 attribute20 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute19")){
				 attribute19 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute18")){
				 attribute18 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute17")){
				 attribute17 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute16")){
				 attribute16 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute15")){
				 attribute15 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute14")){
				 attribute14 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute13")){
				 attribute13 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute12")){
				 attribute12 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute11")){
				 attribute11 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute10")){
				 attribute10 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute9")){
				 attribute9 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute8")){
				 attribute8 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute7")){
				 attribute7 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute6")){
				 attribute6 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute5")){
				 attribute5 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute4")){
				 attribute4 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute3")){
				 attribute3 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute2")){
				 attribute2 =  (String)value ;
			}
			if(key.equalsIgnoreCase("attribute1")){
				 attribute1 =  (String)value ;
			}
			if(key.equalsIgnoreCase("msgStamp")){
				 // Casting an Object to long unboxes only a Long. setValue("msgStamp", 5L) stores
				 // 5, while setValue("msgStamp", 5) passes an Integer and throws
				 // ClassCastException. The same holds for every long field below.
				 msgStamp =  (long)value ;
			}
			if(key.equalsIgnoreCase("specialFlag")){
				 specialFlag =  (long)value ;
			}
			if(key.equalsIgnoreCase("isRead")){
				 isRead =  (String)value ;
			}
			if(key.equalsIgnoreCase("lastUpdatedBy")){
				 lastUpdatedBy =  (long)value ;
			}
			if(key.equalsIgnoreCase("createdBy")){
				 createdBy =  (long)value ;
			}
			if(key.equalsIgnoreCase("lastUpdateDate")){
				 // The value must already be a java.util.Date. A number or date text throws
				 // ClassCastException instead of being converted.
				 lastUpdateDate =  (Date)value ;
			}
			if(key.equalsIgnoreCase("creationDate")){
				 creationDate =  (Date)value ;
			}
			if(key.equalsIgnoreCase("linkChatId")){
				 linkChatId =  (long)value ;
			}
			if(key.equalsIgnoreCase("categoryName")){
				 categoryName =  (String)value ;
			}
			if(key.equalsIgnoreCase("intentName")){
				 intentName =  (String)value ;
			}
			if(key.equalsIgnoreCase("linkAddress")){
				 linkAddress =  (String)value ;
			}
			if(key.equalsIgnoreCase("messageContent")){
				 messageContent =  (String)value ;
			}
			if(key.equalsIgnoreCase("subjectInfo")){
				 subjectInfo =  (String)value ;
			}
			if(key.equalsIgnoreCase("isSilence")){
				 isSilence =  (String)value ;
			}
			if(key.equalsIgnoreCase("displayText")){
				 displayText =  (String)value ;
			}
			if(key.equalsIgnoreCase("groupAvatar")){
				 groupAvatar =  (String)value ;
			}
			if(key.equalsIgnoreCase("groupName")){
				 groupName =  (String)value ;
			}
			// An int id must be boxed as a Long, for example with Long.valueOf(id), before it is
			// passed here.
			if(key.equalsIgnoreCase("groupId")){
				 groupId =  (long)value ;
			}
			if(key.equalsIgnoreCase("toAvatar")){
				 toAvatar =  (String)value ;
			}
			if(key.equalsIgnoreCase("toName")){
				 toName =  (String)value ;
			}
			if(key.equalsIgnoreCase("toType")){
				 toType =  (String)value ;
			}
			if(key.equalsIgnoreCase("toId")){
				 toId =  (long)value ;
			}
			if(key.equalsIgnoreCase("fromAvatar")){
				 fromAvatar =  (String)value ;
			}
			if(key.equalsIgnoreCase("fromName")){
				 fromName =  (String)value ;
			}
			if(key.equalsIgnoreCase("fromType")){
				 fromType =  (String)value ;
			}
			// fromId is the one sender or receiver id stored as a String, so it takes a String
			// cast rather than a long one.
			if(key.equalsIgnoreCase("fromId")){
				 fromId =  (String)value ;
			}
			if(key.equalsIgnoreCase("sendDate")){
				 sendDate =  (Date)value ;
			}
			if(key.equalsIgnoreCase("msgType")){
				 msgType =  (String)value ;
			}
			if(key.equalsIgnoreCase("needReceipt")){
				 needReceipt =  (String)value ;
			}
			if(key.equalsIgnoreCase("isImportant")){
				 isImportant =  (String)value ;
			}
			if(key.equalsIgnoreCase("isTransient")){
				 isTransient =  (String)value ;
			}
			if(key.equalsIgnoreCase("sendState")){
				 sendState =  (String)value ;
			}
			if(key.equalsIgnoreCase("sendType")){
				 sendType =  (long)value ;
			}
			if(key.equalsIgnoreCase("tagId")){
				 tagId =  (String)value ;
			}
			if(key.equalsIgnoreCase("sourceId")){
				 sourceId =  (String)value ;
			}
			if(key.equalsIgnoreCase("openMdthod")){
				 openMdthod =  (String)value ;
			}
			if(key.equalsIgnoreCase("sourceCode")){
				 sourceCode =  (String)value ;
			}
			if(key.equalsIgnoreCase("moduleType")){
				 moduleType =  (String)value ;
			}
			if(key.equalsIgnoreCase("overdueDate")){
				 overdueDate =  (Date)value ;
			}
			if(key.equalsIgnoreCase("isPersistent")){
				 isPersistent =  (String)value ;
			}
			// This is the id column, so changing it here changes which row the object identifies
			// in the database.
			if(key.equalsIgnoreCase("clientId")){
				 clientId =  (String)value ;
			}
			if(key.equalsIgnoreCase("msgId")){
				 msgId =  (long)value ;
			}
			// This is the only key accepted here that getValue has no case for.
			if(key.equalsIgnoreCase("rowid")){
				 rowid =  (long)value ;
			}
		}
	}
}
