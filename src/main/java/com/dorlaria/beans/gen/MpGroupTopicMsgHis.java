/*
 * Adds a topic identifier, stored in TOPICID, to the group message history record and builds such
 * a record from a group message.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.app.VPClient;

/**
 * 群组话题消息历史记录表
 */
@DatabaseTable(tableName = "MP_GROUP_TOPIC_MSG_HIS")
public class MpGroupTopicMsgHis extends MpGroupMsgHis {
	@DatabaseField( columnName = "TOPICID")
	public String topicId;
	
    /**
     * Copies the from, message, display, client, creation and group fields of his into a new
     * object; other inherited fields keep their defaults, and a null his throws
     * NullPointerException.
     */
    public static MpGroupTopicMsgHis cast2MpGroupTopicMsgHis(MpGroupMsgHis his){
    	MpGroupTopicMsgHis topicHis =new MpGroupTopicMsgHis();
    	topicHis.fromId=his.fromId;
    	topicHis.msgType=his.msgType;
    	topicHis.messageContent=his.messageContent;
    	topicHis.displayText=his.displayText;
    	topicHis.clientId=his.clientId;
    	topicHis.createdBy=his.createdBy;
    	topicHis.creationDate=his.creationDate;
    	topicHis.fromAvatar=his.fromAvatar;
    	topicHis.fromId=his.fromId;
    	topicHis.fromName=his.fromName;
    	topicHis.fromType=his.fromType;
    	topicHis.groupId=his.groupId;
    	// Joins the current user id and the group id with an underscore, so user 7 and group 42
    	// give "7_42".
    	topicHis.topicId=VPClient.getUserId()+"_"+his.groupId;
    	return topicHis;
    }
}
