package com.dorlaria.beans.gen;

import java.util.Date;
import java.util.List;

/**
 * A comment on a service-account article, with its replies. parentReplyId is the top comment a
 * reply sits under and linkReplyId the reply it answers; replyByType is SUBSCRIBER or PUBLICNO.
 */
public class MpSvrBroadcastReply {
	public long replyId;
	public long parentReplyId;
	public long linkReplyId;
	public String replyBy;
	public String replyByType;
	public String replyContent;
	public Date replyDate;
	public int praiseCount;
	public List<MpSvrBroadcastReply> replies;
}
