/*
 * String and long codes shared by the chat code for message senders, recipients, message types,
 * flags, send options, notices, callbacks, group settings, invitations, uploads and modules.
 * Nothing here runs; other code compares incoming or stored values against these fields. Several
 * groups reuse the same string (for example "USER", "GROUP", "WEB", "TEXT"), so a bare value does
 * not tell which group it came from, and its meaning depends on the field it was read from. The
 * strings are matched as written, including spellings that differ from the field names. Editing a
 * value changes which existing stored or received data matches.
 */
package com.dorlaria.utils;

public class ChatConstance {

	public static final String ORDER_MSG_NEWFRIEND = "NEWFRIEND";

	//mp_msg begin
	//from_type
	public static final String ChatContact_USER = "USER";
	/**
	 * The from_type codes have the same strings as the to_type codes below, so any value accepted
	 * as a sender kind is also a valid recipient kind.
	 */
	public static final String ChatContact_GROUP = "GROUP";
	public static final String ChatContact_PUBLICNO = "PUBLICNO";

	//to_type
	public static final String ChatToType_USER = "USER";
	public static final String ChatToType_GROUP = "GROUP";
	public static final String ChatToType_PUBLICNO = "PUBLICNO";

	//msg_type
	public static final String ChatMsgType_TEXT = "TEXT";
    public static final String ChatMsgType_IMAGE = "IMAGE";//图片
	public static final String ChatMsgType_FILE = "FILE";
	public static final String ChatMsgType_VOICE = "VOICE";
	public static final String ChatMsgType_AUDIO = "AUDIO";
	/**
	 * The value differs from the field name. Comparisons go by the string "APC_PHONE_CALL", and
	 * the same holds for the respond code below.
	 */
	public static final String ChatMsgType_PHONECALL = "APC_PHONE_CALL";//APC频道加聊天窗口的呼叫

	public static final String ChatMsgType_PHONERESPOND = "APC_PHONE_RESPOND";//APC频道加聊天窗口的接听或挂断
	public static final String ChatMsgType_VIDEO = "VIDEO";
	public static final String ChatMsgType_LINK = "LINK";
	public static final String ChatMsgType_DEFAULT = "DEFAULT";
	public static final String ChatMsgType_LOCATION = "LOCATION";
	public static final String ChatMsgType_GIFT = "GIFT";
	public static final String ChatMsgType_SHARE = "SHARE";
	public static final String ChatMsgType_NOTICE = "NOTICE";
	public static final String ChatMsgType_VIBRATION = "VIBRATION";
	public static final String ChatMsgType_CARD = "CARD";
	public static final String ChatMsgType_TOPIC = "TOPIC";
	public static final String ChatMsgType_SMS = "SMS";
	/**
	 * LUCKMONEY and LUCKYMONEY are two distinct values, so a test against one does not match the
	 * other.
	 */
	public static final String ChatMsgType_LUCKMONEY = "LUCKMONEY";
	public static final String ChatMsgType_LUCKYMONEY = "LUCKYMONEY";
	public static final String ChatMsgType_WP_FILE = "WP_FILE";
	public static final String ChatMsgType_SERVFORWARD = "SERVFORWARD";//服务群转发
	public static final String ChatMsgType_APPFORWARD = "APPFORWARD";//应用转发
	public static final String ChatMsgType_ACTIVITYSIGN = "ACTIVITYSIGN";//活动签到
	public static final String ChatMsgType_MEETINGNOTICE = "MEETINGNOTICE";//会议创建通知
	public static final String ChatMsgType_MEETINGCMD = "MEETINGCMD";//会议命令
	public static final String ChatMsgType_DEVICECHANGE = "DEVICECHANGE";
	public static final String ChatMsgType_MEETINGCALL = "MEETINGCALL";
	/**
	 * The field name ends in RESPONE, but the value compared is "MEETINGRESPOND".
	 */
	public static final String ChatMsgType_MEETINGRESPONE = "MEETINGRESPOND";
	public static final String ChatMsgType_WEB = "WEB";//WEB
	public static final String ChatMsgType_SINGLEWEB = "SINGLEWEB";
	public static final String ChatMsgType_WITHDRAWAL = "WITHDRAWAL";


	//special_flag
	public static final long ChatSpecialFlag_NULL = 0;
	public static final long ChatSpecialFlag_AT = 1;//@
	public static final long ChatSpecialFlag_EMOJI = 2;
	/**
	 * 3 equals AT (1) OR EMOJI (2), so a flag holding both bits compares equal to this code.
	 */
	public static final long ChatSpecialFlag_EMOJI_AT = 3;
	public static final long ChatSpecialFlag_GROUPNOTICE = 5;
	
	//send_type
	public static final long ChatSendType_PUSH_MOBLICE = 0x01;//移动端是否推送
	public static final long ChatSendType_PUSH_PC = 0x02;//PC端是否推送
	/**
	 * 0x03 is PUSH_MOBLICE (0x01) OR PUSH_PC (0x02). A mask test such as (sendType & 0x01) != 0 is
	 * therefore true for PUSH and also for SMS (0x07, bits 0x01|0x02|0x04). EMAIL (0x08) shares no
	 * bit with the others.
	 */
	public static final long ChatSendType_PUSH = 0x03;
	public static final long ChatSendType_SMS = 0x07;
	public static final long ChatSendType_EMAIL = 0x08;
	//send_state
	public static final String ChatSendState_NORMAL = "NORMAL";
	public static final String ChatSendState_PENDING = "PENDING";
	public static final String ChatSendState_ERROR = "ERROR";
	//mp_msg end
	
	//svr_msg begin
	public static final String ChatMsgNotice_CHANGENAME = "CHANGENAME";
	public static final String ChatMsgNotice_NEWMEMBER = "NEWMEMBER";
	public static final String ChatMsgNotice_REMOVEFROMGROUP = "REMOVEFROMGROUP";
	public static final String ChatMsgNotice_DISBANDGROUP = "DISBANDGROUP";
	public static final String ChatMsgNotice_MASTERCHANGE = "MASTERCHANGE";
	public static final String ChatMsgNotice_GROUPCANCELTOPIC = "GROUPCANCELTOPIC";
	/**
	 * The same string as ChatServForward_GROUPCFGCHANGE, so a notice code and a forward event code
	 * cannot be told apart by value alone.
	 */
	public static final String ChatMsgNotice_GROUPCFGCHANGE = "GROUPCFGCHANGE";
	public static final String ChatMsgNotice_GROUPJOINAPPLY = "GROUPJOINAPPLY";

    /**
     * The literal "S" is also what CheckUtils.checkResponseIsSuccess compares a response errCode
     * against, though that code uses the literal and not this field.
     */
    public static final String ChatMsgCallBack_S = "S";//告诉对方已接收该消息;
    public static final String ChatMsgCallBack_E = "E";
    public static final String ChatMsgCallBack_S_MEETING = "MS";
    public static final String ChatMsgCallBack_MEETING_S = "MEETING";
    /**
     * Both meeting delete values are spelled "DELECTMEMBER…", and matching uses these exact
     * strings.
     */
    public static final String ChatMsgCallBack_MEETING_DELETE_S = "DELECTMEMBER";
    public static final String ChatMsgCallBack_MEETING_DELETE_S_VIDEO = "DELECTMEMBERVIDEO";

    //服务群转发的事件类型
	public static final String ChatServForward_GROUPCFGCHANGE = "GROUPCFGCHANGE";
	public static final String ChatServForward_GROUPJOINREJECT = "GROUPJOINREJECT";

	
	//朋友圈等类型
	public static final String CircleMsgType_TEXT = "TEXT";
	public static final String CircleMsgType_IMAGE = "IMAGE";
	public static final String CircleMsgType_VIDEO = "VIDEO";
	public static final String CircleMsgType_LINK = "LINK";
	public static final String CircleMsgType_PRAISE = "PRAISE";
	public static final String CircleMsgType_REVIEW = "REVIEW";
	public static final String CircleMsgType_PROMOTION = "PROMOTION";

	public static final String ChatGroupPreferences_IS_SILENCE = "IS_SILENCE";
	/**
	 * The values keep their own spellings ("SAVETO_COTACT", "SHOW_PRVIEW"), and stored preference
	 * keys must match them exactly.
	 */
	public static final String ChatGroupPreferences_SAVETO_COTACT = "SAVETO_COTACT";
	public static final String ChatGroupPreferences_IS_TOPIC = "IS_TOPIC";
	public static final String ChatGroupPreferences_SHOW_PRVIEW = "SHOW_PRVIEW";
	//svr_msg end

	public static final String ChatGroupType_PERSONAL = "PERSONAL";
	public static final String ChatGroupType_ORG = "ORG";
	public static final String ChatGroupType_DEPT = "DEPT";
    /**
     * The field says MEETING_PERSONAL, but the stored value is just "MEETING".
     */
    public static final String ChatGroupType_MEETING_PERSONAL ="MEETING";

	public static final String ChatGroupStatus_A = "A";
	public static final String ChatGroupStatus_I = "I";

	public static final String ChatGroupMemberSourceCode_USER = "USER";
	public static final String ChatGroupMemberSourceCode_POSITION = "POSITION";
	public static final String ChatGroupMemberSourceCode_DEPT = "DEPT";
	public static final String ChatGroupMemberSourceCode_ROLE = "ROLE";

	//流程发送方式
	public static final String ChatServiceMenusActionTpe_MESSAGE="MESSAGE";
	/**
	 * "WEB" here is the same string as ChatMsgType_WEB.
	 */
	public static final String ChatServiceMenusActionTpe_WEB="WEB";
	
	//群组禁言配置
	public static final String ChatGroupMemberPolicy_ALL="ALL";
	public static final String ChatGroupMemberPolicy_MASTER="MASTER";
	
	public static final String ChatGroupMemberStatus_A = "A";
	public static final String ChatGroupMemberStatus_I = "I";
	public static final String ChatGroupMemberStatus_N = "N";
	
	//通知申请消息类型

	public static final String ChatInvitationType_APPLY = "APPLY";
    public static final String ChatInvitationType_INVITATION = "INVITATION";//邀请
	
	//通知申请消息状态

	public static final String ChatInvitationStatus_Pending = "PENDING";
	public static final String ChatInvitationStatus_Accept = "ACCEPT";
	public static final String ChatInvitationStatus_Reject = "REJECT";
	
	//ChatUserPortraitPath source_id
	public static final String ChatUploadFileSourceId_IMAGE= "IMAGE";
	public static final String ChatUploadFileSourceId_VOICE = "VOICE";
	public static final String ChatUploadFileSourceId_VIDEO = "VIDEO";	
	public static final String ChatUploadFileSourceId_FILE = "FILE";
	/**
	 * The value is spelled "LOCTION". The thumbnail id below is "VIDEOTHUMBNAIL", with no
	 * underscore.
	 */
	public static final String ChatUploadFileSourceId_LOCTION = "LOCTION";
	public static final String ChatUploadFileSourceId_VIDEO_THUMBNAIL="VIDEOTHUMBNAIL";

	//source_code
	public static final String ChatUploadFileSourceCode_CHAT = "CHAT";
	public static final String ChatUploadFileSourceCode_CLEANUNREADMSG = "CLEANUNREADMSG";

	//模块
	public static final String ChatModuleType_SINGLE = "SINGLE";//单人
	public static final String ChatModuleType_GROUP = "GROUP";//群组
	public static final String ChatModuleType_PUBLICNO = "PUBLICNO";//公众号
	public static final String ChatModuleType_MAIL = "MAIL";//邮件
	public static final String ChatModuleType_WORKCIRCLE = "WORKCIRCLE";//工作圈

}
