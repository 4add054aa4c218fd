/*
 * Fetches offline chat messages from the server page by page after a push arrives and hands them
 * to registered receivers. onReceiveMessage starts syncMessage, which sends request 406 with the
 * last message stamps kept per user in shared preferences. The reply comes back as an EventBus
 * event to onEventMainThread, which stores the messages through broadcastMessage and asks for the
 * next page while hasMore is "Y". Pushes that arrive during a sync only set hasNextRequest, so
 * checkNextRequset runs one more sync afterwards instead of overlapping requests. Replies reach
 * the object only after getInstance has registered it with EventBus.
 */
package com.dorlaria.msg;

import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.DbOperationUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushMessageDispatcher {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    protected static PushMessageDispatcher instance;
    protected int requestPageLength = 50;//一次分页取回的消息数
    /**
     * Set before each sync started through onReceiveMessage or checkNextRequset, and cleared only
     * by the last page, a failed reply or an error event.
     */
    protected boolean isRequestingUnMessage = false;//是否正在请求离线消息
    protected boolean hasNextRequest = false;//请求进行中又收到推送时，是否需要再取一次
    /**
     * Receivers are compared by identity, so the same object is never added twice, while distinct
     * objects that are equal are both kept.
     */
    protected List<IPushReceiver> receivers = new ArrayList<IPushReceiver>();


    protected PushMessageDispatcher() {

    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the registration check
     * runs on every call, so an instance removed from EventBus elsewhere is registered again.
     */
    public static synchronized PushMessageDispatcher getInstance() {
        if (instance == null)
            instance = new PushMessageDispatcher();
        if (!EventBus.getDefault().isRegistered(instance))
            EventBus.getDefault().register(instance);
        return instance;
    }


    private boolean receiverRegisted(Object target) {
        for (IPushReceiver receiver : receivers) {
            if (receiver == target)
                return true;
        }
        return false;
    }

    public void registerPushReceiver(IPushReceiver receiver) {
        if (!receiverRegisted(receiver))
            receivers.add(receiver);
    }

    /**
     * Removes only the first entry identical to receiver; an unknown receiver leaves the list
     * unchanged.
     */
    public void unregisterPushReceiver(IPushReceiver receiver) {
        for (int i = 0; i < receivers.size(); i++) {
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
                break;
            }
        }
    }

    /**
     * 收到推送后向服务器同步离线消息
     */
    public void onReceiveMessage(MessagePlayload pushMsg) {
        // With no logged-in user the push is ignored and nothing is queued.
        if (VPClient.getInstance().getCurrentUser() == null) return;
        if (!isRequestingUnMessage) {//未在请求中则立即同步，否则标记待下次同步
            isRequestingUnMessage = true;
            syncMessage();
            // Cleared because the sync just started already covers any push that was waiting.
            hasNextRequest = false;
        } else {
            hasNextRequest = true;
        }
    }

    public void syncMessage() {
        // Each key ends with the user id, so stamps are kept per account, and 0 is used when none
        // is stored yet; for user 42 this reads SINGLE_MAX_MSGSTAMP_42.
        long maxSingleMsgId = SharedPreferencesUtils.getLong("SINGLE_MAX_MSGSTAMP_" + VPClient.getUserId(),0);
        long maxGroupMsgId = SharedPreferencesUtils.getLong("GROUP_MAX_MSGSTAMP_"+VPClient.getUserId(),0);
        long maxServiceMsgId =  SharedPreferencesUtils.getLong("SERVICE_MAX_MSGSTAMP_"+VPClient.getUserId(),0);
        long maxCircleMsgId =  SharedPreferencesUtils.getLong("CIRCLE_MAX_MSGSTAMP_"+VPClient.getUserId(),0);
        //从服务器取未读消息
        Page pageStruct = new Page();
        // The page length comes from requestPageLength (50 by default), and setCount(false) is
        // passed with it.
        pageStruct.setLength(requestPageLength);
        pageStruct.setCount(false);
        VPClient.sendRequest(406,
                new Object[]{"userId", VPClient.getUserId(), "page", pageStruct,
                        "maxSingleMsgId", maxSingleMsgId,
                        "maxGroupMsgId", maxGroupMsgId,
                        "maxSvrMsgId", maxServiceMsgId,
                        "maxCircleMsgId", maxCircleMsgId});
    }

    /**
     * 从服务器取到的离线消息，将在此处处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object what) {
        if (what instanceof RequestCompleteEvent) {
            RequestCompleteEvent event = (RequestCompleteEvent) what;
            // Only replies to request 406 are handled; every other event that reaches this
            // catch-all subscriber is ignored.
            if (event.what == 406) {//收到离线消息
                HashMap<String, Object> result = (HashMap<String, Object>) event.response;
                try {
                    if (result != null && result.size() > 0) {
                        String errCode = String.valueOf(result.get("errCode"));
                        // String.valueOf turns a missing errCode into "null", so only an explicit
                        // "S" in any case counts as success.
                        if (!TextUtils.isEmpty(errCode) && "S".equalsIgnoreCase(errCode)) {
                            List smessages = (List) result.get("singleMsg");
                            List gmessages = (List) result.get("groupMsg");
                            List sermessages = (List) result.get("svrMsg");
                            List cmessages = (List) result.get("circleMsg");
                            //用户信息
                            List users = (List) result.get("userInfo");
                            //群变化
                            List<MpGroups> pGroups = (List<MpGroups>) result.get("groups");
                            List pPublicNo = (List) result.get("publicNos");

                            // hasMore is read as a String; a value of another type throws here and
                            // is handled by the catch below as a failed sync.
                            String hasMore = (String) result.get("hasMore");
                            //广播收到的消息，外面收到后，可以选择更新

                            broadcastMessage(smessages, gmessages, sermessages, cmessages);
                            //取最大的消息戳
                            saveMsgStamp();
                            // While hasMore is "Y" the next page is requested at once and
                            // isRequestingUnMessage stays true, so pushes during paging keep only
                            // setting hasNextRequest.
                            if (!StringUtils.isNullOrEmpty(hasMore) && hasMore.equalsIgnoreCase("Y")) {//继续取下一页
                                syncMessage();
                            } else {
                                isRequestingUnMessage = false;
                                checkNextRequset();
                            }

                            // Runs for every successful page, after the next page or a queued sync
                            // has already been requested.
                            broadcastGroupChange(pGroups);
                        } else {
                            // A non-success code, an empty reply, an exception or an error event
                            // all take the same path: receivers are notified through the
                            // empty-list case, the sync ends, and any queued one starts.
                            broadcastMessage(new ArrayList<AbstractMsgHis>());
                            isRequestingUnMessage = false;
                            checkNextRequset();
                        }
                    } else {
                        broadcastMessage(new ArrayList<AbstractMsgHis>());
                        isRequestingUnMessage = false;
                        checkNextRequset();
                    }
                } catch (Exception e) {
                    broadcastMessage(new ArrayList<AbstractMsgHis>());
                    isRequestingUnMessage = false;
                    checkNextRequset();
                }
            }
        } else if (what instanceof RequestErrorEvent) {
            RequestErrorEvent errorEvent = (RequestErrorEvent) what;
            if (errorEvent.what == 406) {
                broadcastMessage(new ArrayList<AbstractMsgHis>());
                isRequestingUnMessage = false;
                checkNextRequset();
            }
        }
    }

    //取最大的消息戳
    protected void saveMsgStamp() {
        DbOperationUtils.getMaxMsgStampFromSingleHis();
        DbOperationUtils.getMaxMsgStampFromGroupHis();
        DbOperationUtils.getMaxMsgStampFromServiceHis();
        DbOperationUtils.getMaxMsgStampFromCircleHis();
    }

    /**
     * Each argument is one list of fetched messages, and null or empty lists are skipped.
     * Receivers get handlePushMsg("", null) only when no list was passed or every list was empty.
     * For example, with four lists where only the group list has two entries, that list is saved
     * and no receiver is called here.
     */
    public void broadcastMessage(List<? extends AbstractMsgHis>... msgs) {
        //如果为空，则应该更新通知
        if (msgs == null || msgs.length == 0) {
            for (IPushReceiver receiver : receivers) {
                receiver.handlePushMsg("", null);
            }
            return;
        }
        //首先保存收到的离线消息
        String userId = VPClient.getUserId();
        int isEmptyMessageCount = 0;
        for (int x = 0; x < msgs.length; x++) {
            if (msgs[x] == null||msgs[x].size()==0) {
                isEmptyMessageCount++;
                continue;
            }
            for (int i = 0; i < msgs[x].size(); i++) {
                AbstractMsgHis message = msgs[x].get(i);
                // Every fetched message is marked as sent, and messages the current user sent as
                // USER are marked read so they don't show as unread.
                message.sendState = "NORMAL";
                if (TextUtils.equals(message.fromId, userId) && "USER".equalsIgnoreCase(message.fromType))
                    message.isRead = "Y";
            }
            //保存到数据库
            DbOperationUtils.saveListData2DataBase(msgs[x]);
            try {
                String msgType = msgs[x].get(0).moduleType;
            } catch (Exception e) {
            }
            DbOperationUtils.saveListData2DataBase(msgs[x]);
        }
        if (isEmptyMessageCount == msgs.length) {
            for (IPushReceiver receiver : receivers) {
                receiver.handlePushMsg("", null);
            }
        }
    }

    //筛选需要通知的消息，消息已经为数据库结构
    protected void showMsgNoticication(LongSparseArray<? extends AbstractMsgHis>[] msgArray) {
        // Walks each sparse array by key and skips call messages, read messages, messages with no
        // silence flag and silent ones.
        if (msgArray == null || msgArray.length == 0) return;
        for (int i = 0; i < msgArray.length; i++) {
            if (msgArray[i] == null || msgArray[i].size() == 0)
                continue;
            for (int index = 0; index < msgArray[i].size(); index++) {
                AbstractMsgHis msg = msgArray[i].get(msgArray[i].keyAt(index));
                if (msg == null)
                    continue;
                //呼叫消息不通知
                if ("APC_PHONE_RESPOND".equals(msg.msgType) || "APC_PHONE_CALL".equals(msg.msgType))
                    continue;
                //已经读的消息不通知
                if (msg.isRead != null && "Y".equalsIgnoreCase(msg.isRead))
                    continue;
                if (msg == null || msg.isSilence == null)
                    continue;
                if ("Y".equalsIgnoreCase(msg.isSilence))
                    continue;

            }
        }

    }


    /**
     * Only one extra sync is queued, however many pushes arrived during the previous one.
     */
    protected void checkNextRequset() {
        if (hasNextRequest) {//需要直接取下一批消息
            isRequestingUnMessage = true;
            syncMessage();
            hasNextRequest = false;
        }
    }

    //检查群状态变化
    protected void broadcastGroupChange(List<MpGroups> pGroups) {
        // Null groups and groups without a groupStatus are skipped.
        if (pGroups != null && pGroups.size() > 0) {
            for (MpGroups group : pGroups) {
                if (group == null || group.groupStatus == null)
                    continue;
                if (!group.groupStatus.equalsIgnoreCase("I")) {

                }
                if (group.groupStatus.equalsIgnoreCase("N")) {

                }
            }
        }
    }
}
