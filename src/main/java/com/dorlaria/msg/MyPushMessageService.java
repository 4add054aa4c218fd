/*
 * Handles callbacks from the Getui push SDK. Pass-through payloads are parsed from JSON into
 * MSGPayload, and only those whose msgType is "hybrid" (ignoring case) lead anywhere. With no
 * logged-in user, the target url and appId are posted as a sticky EventBus event so that a
 * subscriber registering later still gets them. Otherwise AppLauncher opens them in an H5 page at
 * once. The client id callback stores the id in shared preferences and, when a user is logged in,
 * reports it to the server with request 12, while the remaining callbacks only log or do nothing.
 */
package com.dorlaria.msg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class MyPushMessageService extends GTIntentService {
    /**
     * Shared-preferences key under which onReceiveClientId stores the push client id.
     */
    public static final String PUSH_CLIENT_ID = "pushClientId";

    /**
     * 处理透传消息, hybrid 类型的消息打开 H5 页面.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        // The null check here only guards the log line; a null payload is still skipped by the
        // test below.
        LogUtils.e("MyPushMessageService.onReceiveMessageData", "payload:" + new String(payload == null ? new byte[0] : payload) + "");
        if (payload != null) {
            // Decoded with the platform default charset, the same way as in the log line above.
            String data = new String(payload);
            try {
                MSGPayload msgPayload = parsePayload(data);
                // parsePayload returns null for empty text or JSON that fails to parse, so such
                // payloads are dropped without further work.
                if (msgPayload == null) {
                    return;
                }
                // A payload without msgType leaves the field null, so this call throws, and the
                // catch below only logs it.
                if (msgPayload.msgType.compareToIgnoreCase("hybrid") == 0) {
                    // With no current user the page is not opened yet; postSticky keeps the latest
                    // event of this class, so a subscriber registering after login still receives
                    // it.
                    if (VPClient.getInstance() == null || VPClient.getInstance().getCurrentUser() == null) {
                        Log.i("onReceiveMessageData", "VPClient is null,so publish a event by postSticky");
                        RequestCompleteEvent event = new RequestCompleteEvent();
                        // Subscribers tell this event apart by what = 11, and the response map
                        // carries the url and appId keys.
                        event.what = 11;
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("url", msgPayload.target);
                        hashMap.put("appId", msgPayload.appId);
                        event.response = hashMap;
                        EventBus.getDefault().postSticky(event);
                    } else {
                        Log.i("onReceiveMessageData", "VPClient is not null call H5Activity");
                        // The service itself is passed as the context, not the callback's context
                        // argument.
                        AppLauncher.getInstance().openUrlWithH5ActivityFromgetui(this, msgPayload.target, msgPayload.appId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.error("onReceiveMessageData", e);
            }
        }
    }

    /**
     * 接收 clientId, 保存并上传到服务器
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtils.e("MyPushMessageService.onReceiveClientId", "clientId:" + clientid);
        // The id is stored whether or not a user is logged in; an empty id is never stored, nor one
        // that reaches a process no screen has started the client in.
        if (!StringUtils.isNullOrEmpty(clientid) && VPClient.getInstance() != null && VPClient.getInstance().getApplicationContext() != null) {
            SharedPreferencesUtils.setString(PUSH_CLIENT_ID, clientid);
        }
        // Reporting needs a logged-in user because the request sends that user's userId and
        // userCode together with the client id as deviceId.
        if (VPClient.getInstance() != null && VPClient.getInstance().getCurrentUser() != null && !StringUtils.isNullOrEmpty(clientid)) {
            MpUsers userInfo = VPClient.getInstance().getCurrentUser();
            VPClient.sendRequest(12, new Object[]{"userId", userInfo.userId,
                    "userCode", userInfo.userCode, "deviceId", clientid});
            LogUtils.e("tag", "========上传pushChanelId：用户id：" + userInfo.userId + "----clientId:" + clientid);
        }

    }

    /**
     * 此方法用于接收服务器发来的在线状态消息
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean isOnline) {

    }

    /**
     * 各种事件处理回执
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    /**
     * 通知到达
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Log.d("GTIntentService", "onNotificationMessageArrived -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId() + "\nmessageid = " + msg.getMessageId() + "\npkg = " +
                msg.getPkgName() + "\ncid = " + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());

    }

    /**
     * 通知点击
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Log.d("GTIntentService", "onNotificationMessageClicked -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId() + "\nmessageid = " + msg.getMessageId() + "\npkg = " +
                msg.getPkgName() + "\ncid = " + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());

    }

    private void onMessage(Context context, String data) {
        VPIMClient.getInstance().getPushMessageDispatcher().onReceiveMessage(null);
    }

    /**
     * Returns null for null or empty text and for any parse error, which is logged; the date
     * format only affects Date fields, and MSGPayload has none.
     */
    private MSGPayload parsePayload(String payload) {
        MSGPayload msgPayload = null;
        try {
            if (!TextUtils.isEmpty(payload)) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                msgPayload = gson.fromJson(payload, MSGPayload.class);
            }
        } catch (Exception ex) {
            LogUtils.error(ex);
            return null;
        }
        return msgPayload;
    }


    /**
     * Gson fills these fields by matching JSON keys to field names; a missing appId stays 0, and a
     * missing msgType or target stays null.
     */
    private class MSGPayload {
        public String msgType;
        public String target;
        public long appId;

        @Override
        public String toString() {
            return "msgType:" + msgType + ",target:" + target + ",appId:" + appId;
        }
    }
}
