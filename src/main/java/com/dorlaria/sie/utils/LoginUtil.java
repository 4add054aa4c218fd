/*
 * Builds login requests from the user's account and device details, and sends them by one of two
 * routes. The route is chosen by isOpenVSessionid: VPClient's generic sendRequest, or
 * sendLoginRequest's own Volley call, which also saves the vsessionid and vexpire response
 * headers. Either way, the outcome arrives later as a RequestCompleteEvent or RequestErrorEvent on
 * the default EventBus, tagged with the request code. The code is 542 for auto-login and 2 for
 * manual login, so subscribers can tell the two apart. loginSuccess then checks the response map,
 * and logout tears down push and notifications before opening the login screen.
 */
package com.dorlaria.sie.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.LogoutEvent;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.ApkInfoUtil;
import com.dorlaria.utils.EncryptUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
    /**
     * Static switch read on every login call; it picks between the Volley request with session
     * headers and the VPClient request path.
     */
    public static boolean isOpenVSessionid = false;

    /**
     * Returns false without sending anything when no saved password exists. A true result means a
     * request was dispatched, not that login succeeded.
     */
    public static boolean autoLogin() {
        String userPsd = SharedPreferencesUtils.getString("userPwd", "");
        if(StringUtils.isNullOrEmpty(userPsd)){
            return false;
        }

        MpUsers user = new MpUsers();
        user.userCode = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
        try {
            //解密保存的密码
            user.password = EncryptUtils.getInstance().decrypt(userPsd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        user.uuid = ApkInfoUtil.getDeviceId(VPClient.getInstance().getApplicationContext());
        user.phoneModel = Build.MODEL;
        user.phoneVendor = Build.MANUFACTURER;
        user.sysVersion = ApkInfoUtil.getVersionName(VPClient.getInstance().getApplicationContext());
        user.osVersion = Build.VERSION.RELEASE;
        user.osName = "android";
        user.pushChannelId = SharedPreferencesUtils.getString("pushClientId", "");
        // Code 542 marks the auto-login request so its completion or error event can be told apart
        // from a manual login, which uses 2.
        if (isOpenVSessionid){
            sendLoginRequest(user, 542);
        }else{
            VPClient.getInstance().sendRequest(542, "user", user);
        }
        return true;
    }

    /**
     * 登陆
     */
    public static void login(String code, String psd) {
        // The password is sent as passed in; this method does no encryption of its own.
        MpUsers user = new MpUsers();
        user.userCode = code;
        user.password = psd;
        user.uuid = ApkInfoUtil.getDeviceId(VPClient.getInstance().getApplicationContext());
        user.phoneModel = Build.MODEL;
        user.phoneVendor = Build.MANUFACTURER;
        user.sysVersion = ApkInfoUtil.getVersionName(VPClient.getInstance().getApplicationContext());
        user.osVersion = Build.VERSION.RELEASE;
        user.osName = "android";
        user.pushChannelId = SharedPreferencesUtils.getString("pushClientId", "");
        if (isOpenVSessionid) {
            sendLoginRequest(user, 2);
        } else {
            VPClient.getInstance().sendRequest(2, "user", user);
        }
    }

    /**
     * 登陆返回数据处理
     */
    public static boolean loginSuccess(HashMap<String, Object> loginData) {
        if (loginData != null && loginData.size() > 0) {
            // String.valueOf turns a missing errCode into "null", so only an errCode equal to "S"
            // in any case counts as success. The result then depends entirely on the login
            // manager's initLoginData.
            String errCode = String.valueOf(loginData.get("errCode"));
            if (!TextUtils.isEmpty(errCode) && "S".equalsIgnoreCase(errCode)) {
                MpUsers user = (MpUsers) loginData.get("user");
                List<MpEmployeeUserV> emps = (List<MpEmployeeUserV>) loginData.get("emp");
                List<MpOrgs> orgs = (List<MpOrgs>) loginData.get("orgs");

                return VPClient.getInstance().getLoginManager().initLoginData(loginData);
            }
        }
        return false;
    }

    /**
     * 退出登录, 跳转登录页
     */
    public static void logout(Activity activity) {
        // 注销登出
        LogoutEvent logoutEvent = new LogoutEvent();
        EventBus.getDefault().post(logoutEvent);

        // 服务器推送
        PushManager.getInstance().turnOffPush(VPClient.getInstance().getApplicationContext());
        //  通知栏
        PushManager.getInstance().stopService(VPClient.getInstance().getApplicationContext());
        // "notification" is the NOTIFICATION_SERVICE name. cancelAll removes every notification
        // this app has posted.
        NotificationManager mNotifyMgr = (NotificationManager) VPClient.getInstance().getApplicationContext().getSystemService("notification");
        mNotifyMgr.cancelAll();

        //登入
        Intent intent = new Intent();
        // Opens the login screen by intent action alone, with the isCheckUpdate flag off so no
        // update check happens there.
        intent.setAction(ActionConstans.ACTION_LOGIN_USER);
        intent.putExtra("isCheckUpdate", false);
        activity.startActivity(intent);
    }


    public static void sendLoginRequest(MpUsers user, final int what) {
        String url = UrlConstants.MP_HOST + "com.dorlaria.login.svr.login.login.ext";
        // The same date pattern is used to write the request and to read the user, emp and orgs
        // beans in the response, so dates must round-trip in that format.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        JSONObject jsonObject = new JSONObject();
        // A null user still sends a request, with an empty JSON object as the body.
        if (user != null) {
            try {
                jsonObject.put("user", new JSONObject(gson.toJson(user)));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // When there is no network, the error event is posted straight away on the caller's thread
        // and no request is queued.
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {

            RequestErrorEvent errorEvent = new RequestErrorEvent();
            errorEvent.what = what;
            errorEvent.exception = new NoConnectionError();
            EventBus.getDefault().post(errorEvent);
            return;
        }

        // Volley failures, including timeouts once retries run out, reach subscribers as a
        // RequestErrorEvent with the same request code.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                RequestErrorEvent errorEvent = new RequestErrorEvent();
                errorEvent.what = what;
                errorEvent.exception = error;
                EventBus.getDefault().post(errorEvent);


            }

        };
        Response.Listener<JSONObject> onready = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // Only keys that are present and non-null are copied, so consumers must allow for
                // missing ones. user, emp and orgs become beans; errCode, errMsg and
                // clientIdPrefix stay raw. An exception here is posted as a RequestErrorEvent.
                try {
                    HashMap<String, Object> reqParam = new HashMap<String, Object>();
                    if (response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null) {
                        reqParam.put("errCode", response.get("errCode"));
                    }
                    if (response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null) {
                        reqParam.put("errMsg", response.get("errMsg"));
                    }
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    if (response.has("user") && !response.isNull("user") && response.get("user") != null) {
                        MpUsers user = gson.fromJson(response.getJSONObject("user").toString(), MpUsers.class);
                        reqParam.put("user", user);
                    }
                    if (response.has("clientIdPrefix") && !response.isNull("clientIdPrefix") && response.get("clientIdPrefix") != null) {
                        reqParam.put("clientIdPrefix", response.get("clientIdPrefix"));
                    }
                    if (response.has("emp") && !response.isNull("emp") && response.get("emp") != null) {
                        List<MpEmployeeUserV> empList = (List<MpEmployeeUserV>) gson.fromJson(response.getJSONArray("emp").toString(), new TypeToken<List<MpEmployeeUserV>>() {
                        }.getType());
                        reqParam.put("emp", empList);
                    }
                    if (response.has("orgs") && !response.isNull("orgs") && response.get("orgs") != null) {
                        List<MpOrgs> orgList = (List<MpOrgs>) gson.fromJson(response.getJSONArray("orgs").toString(), new TypeToken<List<MpOrgs>>() {
                        }.getType());
                        reqParam.put("orgs", orgList);
                    }
                    RequestCompleteEvent completeEvent = new RequestCompleteEvent();
                    completeEvent.response = reqParam;
                    completeEvent.what = what;
                    EventBus.getDefault().post(completeEvent);
                } catch (Exception e) {
                    RequestErrorEvent errorEvent = new RequestErrorEvent();
                    errorEvent.what = what;
                    errorEvent.exception = new VolleyError(e);
                    EventBus.getDefault().post(errorEvent);
                }
            }
        };
        try {
            // parseNetworkResponse runs on Volley's worker thread before the response listener. A
            // header is written to SharedPreferences only when it is present and non-empty, so a
            // reply without it keeps the previously saved value.
            JsonObjectRequest objRequest = new JsonObjectRequest(url, jsonObject, onready, errorListener) {
                @Override
                protected Response<JSONObject> parseNetworkResponse(
                        NetworkResponse response) {
                    Map<String, String> responseHeaders = response.headers; // get response header.
                    String expire = responseHeaders.get("vexpire");
                    String vid = responseHeaders.get("vsessionid");
                    if (!StringUtils.isNullOrEmpty(expire)) {
                        SharedPreferencesUtils.setString("vexpire", expire);
                    }
                    if (!StringUtils.isNullOrEmpty(vid)) {
                        SharedPreferencesUtils.setString("vsessionid", vid);
                    }
                    return super.parseNetworkResponse(response);
                }
            };
            // Timeout of 30000 ms, 2 retries and a backoff of 0 mean each of up to three attempts
            // keeps a 30 s timeout. That is about 90 s in the worst case before the error listener
            // fires.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(
                    30000,//超时时间
                    2,//最大重试次数
                    0f);
            objRequest.setRetryPolicy(policy);
            // The request joins the app's shared Volley queue, and its callbacks are delivered on
            // the main thread.
            VPClient.getInstance().getHttpManager().add(objRequest);
        } catch (Exception e) {
        }
    }

}
