/*
 * Forwards audit-log calls from the web page to a remote log service and also hands out random
 * UUIDs. execute picks the action; for an audit item it turns the JavaScript arguments into a
 * request body via ApiControl and passes it to post. post checks connectivity, then queues a
 * Volley JSON request whose listeners finish the same CallbackContext. Every failure path, whether
 * offline, an HTTP error, a Volley error type or an exception, funnels into returnErrorToH5, so
 * the page gets one JSON error shape.
 */
package com.dorlaria.sie.plugin;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorlaria.app.VPClient;
import com.dorlaria.request.smom.ApiControl;
import com.dorlaria.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台日志，相关接口
 */
public class UILogPlugin extends CordovaPlugin {

    /**
     * Bridges page log calls to the LogServiceController API. Unrecognised actions return false.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
            throws JSONException {
        try {
            // Action names match case-insensitively. Each JavaScript argument is copied in order
            // into an Object array of positional parameters, so args ["a", 3] becomes a
            // two-element array.
            if (action.equalsIgnoreCase("AddMobileAuditItemWithParams")) {
                List<Object> objects = new ArrayList<>();
                for (int i = 0; i < args.length(); i++) {
                    objects.add(args.get(i));
                }
                JSONObject jsonObject = ApiControl.initRequest("LogServiceController", "AddMobileAuditItemWithParams", objects.toArray());
                post(jsonObject, jsonObject, callbackContext, "LogServiceController", "AddMobileAuditItemWithParams");
            } else if (action.equalsIgnoreCase("GetUUID")) {
                UUID uuid = UUID.randomUUID();
                callbackContext.success(uuid.toString());
            } else {
                // Cordova treats a false return as an action this plugin does not handle.
                return false;
            }
            return true;
        } catch (Exception e) {
            // The GetUUID branch also lands here on an exception, yet the error is still labelled
            // with the audit controller and method, with status -1.
            returnErrorToH5(callbackContext, "LogServiceController", "AddMobileAuditItemWithParams", e.getMessage(), -1);
            return false;
        }
    }

    private void post(JSONObject json, JSONObject requestArr, final CallbackContext callbackContext, final String apiType, final String method) {
        // The same endpoint URL is built from an empty path for every call, so the target method
        // lives only in the JSON body.
        String url = ApiControl.initUrl("");
        // With no connection the callback fails at once and no request or listener is created.
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            returnErrorToH5(callbackContext, apiType, method, "无法连接到网络", -1);
        } else {
            try {
                if (null != json) {
                    json.toString();
                }
                Response.ErrorListener errListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A status line came back: 401 gets a fixed ticket-expired message, and
                        // any other status passes the raw response body through with the real
                        // status code.
                        if (null != error.networkResponse) {
                            //response不为null
                            if (error.networkResponse.statusCode == 401) {
                                //未授权
                                returnErrorToH5(callbackContext, apiType, method, "Ticket失效，已经自动跳转到登录窗口", -1);
                            } else {
                                //除401以外的头部错误
                                if (null != error.networkResponse.data) {
                                    // The body bytes are decoded with the platform default
                                    // charset.
                                    returnErrorToH5(callbackContext, apiType, method, new String(error.networkResponse.data),
                                            error.networkResponse.statusCode);
                                } else {
                                    returnErrorToH5(callbackContext, apiType, method, "",
                                            error.networkResponse.statusCode);
                                }
                            }
                        } else {
                            // With no HTTP response, the Volley error subtype picks the message
                            // and the status is reported as -1.
                            if (error instanceof TimeoutError) {
                                returnErrorToH5(callbackContext, apiType, method, "网络请求超时，请重试！", -1);
                            } else if (error instanceof ServerError) {
                                returnErrorToH5(callbackContext, apiType, method, "服务器异常！", -1);
                            } else if (error instanceof NetworkError) {
                                returnErrorToH5(callbackContext, apiType, method, "无法连接到网络！", -1);
                            } else if (error instanceof ParseError) {
                                returnErrorToH5(callbackContext, apiType, method, "数据格式错误！", -1);
                            } else {
                                returnErrorToH5(callbackContext, apiType, method, error.getMessage(), -1);
                            }
                        }
                    }
                };

                Response.Listener<JSONObject> sucListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The server's JSON object goes to the page unchanged, without checking
                        // any result field inside it.
                        callbackContext.success(jsonObject);
                    }
                };

                try {
                    JsonObjectRequest req = VPClient.getInstance().getJsonObjectRequest().
                            getJsonObjectRequest(url, json, sucListener, errListener);
                    // 25,000 ms timeout, at most one retry, multiplier 1.0. Volley grows the
                    // timeout by timeout × multiplier per retry, so the retry waits up to 50,000
                    // ms.
                    req.setRetryPolicy(new DefaultRetryPolicy(
                            25000, 1, 1.0f));
                    VPClient.getInstance().getHttpManager().add(req);
                } catch (Exception e) {
                    //直接让其执行errorListener的response
                    VolleyError errorResponse = new VolleyError(e);
                    // A failure while building or queueing the request is reported like a network
                    // error. The wrapper has no networkResponse and is none of the checked
                    // subtypes, so the page sees getMessage of the wrapper, which for a wrapped
                    // cause is the cause's toString.
                    errListener.onErrorResponse(errorResponse);
                }
            } catch (Exception e) {
                e.printStackTrace();
                returnErrorToH5(callbackContext, apiType, method, e.getMessage(), -1);
            }
        }
    }

    /**
     * Builds {Message, NetStatusCode, ApiType, Method} and always calls error, even if a put
     * fails. With org.json a null errorMessage removes the Message key, so a null exception
     * message yields an object without Message.
     */
    private void returnErrorToH5(CallbackContext callbackContext, String apiType, String method, String errorMessage, int statusCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Message", errorMessage);
            jsonObject.put("NetStatusCode", statusCode);
            jsonObject.put("ApiType", apiType);
            jsonObject.put("Method", method);
        } catch (Exception e) {

        }
        callbackContext.error(jsonObject);
    }
}
