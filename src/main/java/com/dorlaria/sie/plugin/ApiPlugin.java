/*
 * Cordova plugin that lets web pages call backend APIs through the PostJson action. execute builds
 * a request from the JS arguments with ApiControl, and post sends it with Volley. A response that
 * reports an invalid ticket, or an HTTP 401, makes TryAutoReLogin post a login request with the
 * saved account and password. The static SMOMLoginManager.IsAutoRelogin flag marks that phase. A
 * successful login stores the new ticket and resends the original request. Failures reach
 * JavaScript as JSON objects built by returnErrorToH5.
 */
package com.dorlaria.sie.plugin;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorlaria.app.VPClient;
import com.dorlaria.contentprovider.ContextHelper;
import com.dorlaria.manager.SMOMLoginManager;
import com.dorlaria.request.smom.ApiControl;
import com.dorlaria.utils.EncryptUtils;
import com.dorlaria.utils.LockUtil;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiPlugin extends CordovaPlugin {
    /**
     *
     * @param action          The action to execute.
     * @param args            The exec() arguments.
     * @param callbackContext The callback context used when calling back into JavaScript.
     */
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Initialized empty so the catch block can report an error even if it happens before the
        // arguments are read.
        String apiType = "", method = "";
        try {
            if (action.equalsIgnoreCase("PostJson")) {

                // While a relogin is running, new calls are rejected at once with empty apiType
                // and method, and JS is asked to retry.
                if (SMOMLoginManager.IsAutoRelogin) {
                    returnErrorToH5(callbackContext, apiType, method, "正在刷新Ticket, 请重试", -1);
                    return true;
                }

                apiType = args.getString(0);
                method = args.getString(1);

                JSONObject request;
                List<Object> params = new ArrayList<>();
                // Elements from index 2 onward are API parameters. For example,
                // ["User","Get",5,"x"] gives params [5,"x"].
                for (int i = 2; i < args.length(); i++) {
                    params.add(args.get(i));
                }

                if (params.size() <= 0) {
                    request = ApiControl.initRequest(apiType, method);
                } else {
                    request = ApiControl.initRequest(apiType, method, params.toArray());
                }
                // Same object as request. post uses reference equality between json and preRequest
                // to tell a login response apart from the original call.
                JSONObject preRequest = request;
                post(request, preRequest, callbackContext, apiType, method);
            } else {
                // False tells Cordova the action is not handled by this plugin.
                return false;
            }
            return true;
        } catch (Exception e) {
            returnErrorToH5(callbackContext, apiType, method, e.getMessage(), -1);
        }
        return false;
    }

    /**
     * Copies Context.Ticket into the platform context and the client. Null, empty and the literal
     * "null" are skipped, and JSON errors are only printed.
     */
    private void refreshTicket(JSONObject response) {
        if (response == null || !ApiControl.isNotNull(response, "Context")) {
            return;
        }
        try {
            JSONObject context = response.getJSONObject("Context");
            if (!context.isNull("Ticket")) {
                String ticket = context.getString("Ticket");
                if (ticket != null && !TextUtils.isEmpty(ticket) && !ticket.equalsIgnoreCase("null")) {
                    ContextHelper.getInstance().insertPlatformContext("Ticket", ticket);
                    VPClient.getInstance().setTicket(ticket);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns false only when Message equals "Ticket无效", ignoring case. A response with no Message
     * counts as valid.
     */
    private boolean checkTicket(JSONObject response) {
        if (response == null || !ApiControl.isNotNull(response, "Message")) {
           return true;
        }
        try {
            String message = response.getString("Message");
            if (message != null && !TextUtils.isEmpty(message) && message.equalsIgnoreCase("Ticket无效")) {
                return false;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return true;
    }

    private void post(final JSONObject json, final JSONObject preRequest, final CallbackContext callbackContext, final String apiType, final String method) {

        String requestUrl = ApiControl.initUrl("");

        // Offline calls fail here with status -1 and never reach the queue.
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            returnErrorToH5(callbackContext, apiType, method, "无法连接到网络", -1);
            return;
        }
        try {
            if (json != null) {
                json.toString();
            }

            Response.ErrorListener volleyErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any error during the relogin phase sends the user to login and returns a
                    // ticket error.
                    if (SMOMLoginManager.IsAutoRelogin){
                        // 重新请求Ticket也失败，则退出当前页面返回登录页, 并提示用户登录已失效
                        returnTicketTimeoutToH5(callbackContext, apiType, method);
                       return;
                    } else if(error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;
                        // A 401 starts relogin with the original request so it can be resent.
                        // Other HTTP errors return the response body as the message, together with
                        // the status code.
                        if(statusCode == 401){
                                TryAutoReLogin(preRequest, callbackContext, apiType, method);
                        } else if (error.networkResponse.data != null) {
                            String data = new String(error.networkResponse.data);
                            returnErrorToH5(callbackContext, apiType, method, data, statusCode);
                        } else {
                            returnErrorToH5(callbackContext, apiType, method, "", statusCode);
                        }
                    } else if(error instanceof TimeoutError){
                        returnErrorToH5(callbackContext, apiType, method, "网络请求超时，请重试！",  -1);
                    } else if(error instanceof ServerError){
                        returnErrorToH5(callbackContext, apiType, method,  "服务器异常！",  -1);
                    } else if(error instanceof NetworkError){
                        returnErrorToH5(callbackContext, apiType, method, "无法连接到网络！",  -1);
                    }else if(error instanceof ParseError){
                        returnErrorToH5(callbackContext, apiType, method, "数据格式错误！", -1);
                    } else {
                        returnErrorToH5(callbackContext, apiType, method, "网络请求失败！", -1);
                    }
                }
            };

            Response.Listener listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Trace: the first post(req, req) gets "Ticket无效", so TryAutoReLogin sets the
                    // flag and calls post(login, req). Here json differs from preRequest, so this
                    // branch clears the flag, stores the ticket and calls post(req, req), which is
                    // then handled as a normal call.
                    if (SMOMLoginManager.IsAutoRelogin && json != preRequest){
                        // 重新请求成功
                        SMOMLoginManager.IsAutoRelogin = false;
                        if (!response.optBoolean("Success")) {
                            returnTicketTimeoutToH5(callbackContext, apiType, method);
                            return;
                        }
                        refreshTicket(response);
                        // Ticket刷新后,再次发送上次请求, 带上新的Ticket
                        try {
                            // Needs a Context object in preRequest. If it is absent, the
                            // JSONException is printed and the resend carries the old ticket.
                            preRequest.getJSONObject("Context").put("Ticket", VPClient.getInstance().getTicket());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        post(preRequest, preRequest, callbackContext, apiType, method);
                    } else if (!checkTicket(response)) {
                        TryAutoReLogin(preRequest, callbackContext, apiType, method);
                    } else {
                        // Normal success: keep any new ticket, then pass the whole response to JS.
                        refreshTicket(response);
                        callbackContext.success(response);
                    }
                }
            };
            try {
                JsonObjectRequest jsonObjectRequest = VPClient.getInstance().getJsonObjectRequest().getJsonObjectRequest(requestUrl, json, listener, volleyErrorListener);

                // 单次请求超时25秒,最多重试1次
                DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(25000,
                        1,
                        1.0F);
                // With multiplier 1.0, Volley adds the current timeout to itself on retry. The
                // second attempt may therefore wait 50 s, and a call can take about 75 s before a
                // TimeoutError.
                jsonObjectRequest.setRetryPolicy(retryPolicy);
                VPClient.getInstance().getHttpManager().add(jsonObjectRequest);
            } catch (Exception e) {
                // Build or queue failures go through the same listener. The resulting VolleyError
                // has no network response, so it reaches the generic message, or the ticket error
                // during relogin.
                volleyErrorListener.onErrorResponse(new VolleyError(e.getCause()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Catches failures outside the request setup, such as errors raised while building the
            // listeners.
            returnErrorToH5(callbackContext, apiType, method, e.getMessage(), -1);
        }
    }

    /**
     * Ticket过期, 重新去请求Ticket,再次请求刚才的接口
     * @param preRequest
     * @param callbackContext
     * @param apiType
     * @param method
     */
    private void TryAutoReLogin(final JSONObject preRequest, final CallbackContext callbackContext, final String apiType, final String method) {
        String account = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
        String pwd = SharedPreferencesUtils.getString("userPwd","");
        String language = SharedPreferencesUtils.getString("USER_LANGUAGE", "zh-CN");
        try {
            // pwd already holds the stored value, so if decryption throws, the raw stored string
            // is sent.
            pwd = EncryptUtils.getInstance().decrypt(SharedPreferencesUtils.getString("userPwd", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a remembered password, no login is attempted and JS gets the ticket error.
        boolean enableRPwd = LockUtil.getEnableRememberPwd();
        // 如果没有记住密码，则不自动Request Ticket, 提示用户重新登录
        if(!enableRPwd) {
            returnTicketTimeoutToH5(callbackContext, apiType, method);
            return;
        }

        try {
            // Set before posting so the listener recognizes the login response and execute rejects
            // new calls meanwhile.
            SMOMLoginManager.IsAutoRelogin = true;
            JSONObject request;
            request = ApiControl.initRequest("AuthenticationController", "Login", account, pwd);
            post(request, preRequest, callbackContext, apiType, method);
        } catch (Exception e) {
            returnTicketTimeoutToH5(callbackContext, apiType, method);
        }
    }


    /**
     * 退出当前页面，提示用户Ticket失效需要重新登录
     * @param callbackContext
     * @param apiType
     * @param method
     */
    private void returnTicketTimeoutToH5(CallbackContext callbackContext, String apiType, String method) {
        // Hands off to the login manager with the plugin's activity, then also reports the failure
        // to JS.
        VPClient.getInstance().getLoginManager().reloginForReloadTicket(cordova.getActivity(), "Ticket失效，请重新登录");
        returnErrorToH5(callbackContext, apiType, method, "Ticket失效，已经自动跳转到登录窗口", -1);
    }

    /**
     * Builds {Message, NetStatusCode, ApiType, Method}, where -1 marks failures without an HTTP
     * status. For example, a timeout gives Message "网络请求超时，请重试！" with NetStatusCode -1. A null
     * error leaves out the Message key, because put removes a key when given null. Put failures
     * are ignored, so the object is sent as built.
     */
    private void returnErrorToH5(CallbackContext callbackContext, String apiType, String method, String error, int status){
        JSONObject object = new JSONObject();
        try {
            object.put("Message", error);
            object.put("NetStatusCode", status);
            object.put("ApiType", apiType);
            object.put("Method", method);
        } catch (Exception e) {

        }
        callbackContext.error(object);
    }
}
