/*
 * Builds and sends controller/method invocations and publishes their results. initRequest wraps a
 * controller name, a method name and positional parameters together with a context (ticket,
 * language, org id) into JSON. initUrl and initHeaders supply the endpoint and the Authorization
 * header. Invoke performs the call, and afterInvoke turns the reply into a RequestCompleteEvent,
 * letting an ApiCallback add fields derived from Result. A ticket returned in the reply's Context
 * is written back to ContextHelper and VPClient, so the next initRequest sends the renewed ticket.
 */
package com.dorlaria.request.smom;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.VPClient;
import com.dorlaria.contentprovider.ContextHelper;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiControl {

    /**
     * A fresh random int, which may be negative, becomes the n value, so repeated identical calls
     * still get distinct URLs. className is appended right after the number with no separator, so
     * passing "" yields the server URL followed by something like "invoke?n=-42".
     */
    public static String initUrl(String className) {
        String n = Integer.toString(new Random().nextInt());
        return VPClient.getInstance().getRequestServerUrl() + "invoke?n=" + n + className;

    }

    /**
     * The Authorization header is added only when the stored value is non-empty; otherwise an
     * empty header map is sent.
     */
    public static Map<String, String> initHeaders() {
       Map<String, String> headers = new HashMap<String, String>();
        String authorization = VPClient.getInstance().getAuthorization();
        if (!TextUtils.isEmpty(authorization)) {
            headers.put("Authorization", authorization);
        }

        return headers;

    }

    /**
     * Each vararg is wrapped in its own RequestParameter in call order, so argument position is
     * the only thing that ties a value to a server-side parameter.
     */
    public static JSONObject initRequest(String controller,String method,Object ...params)throws JSONException {
        SMOMRequestBean requestBean = new SMOMRequestBean(controller, method);

        ArrayList<RequestParameter> parameters = new ArrayList<>();
        for (Object p: params) {
            parameters.add( new RequestParameter(p) );
        }
        requestBean.setParameters(parameters);
        RequestContext context = new RequestContext();
        String ticket = VPClient.getInstance().getTicket();
        // If VPClient holds no ticket, the platform context's "Ticket" entry is used instead.
        // Language defaults to "zh-CN" when no preference is saved.
        if (TextUtils.isEmpty(ticket)){
            ticket = ContextHelper.getInstance().getPlatformContextByKey("Ticket");
        }
        Log.i("ApiControl.initRequest","ticket present:"+!TextUtils.isEmpty(ticket));
        context.setTicket(ticket);
        context.setLanguage(SharedPreferencesUtils.getString("USER_LANGUAGE","zh-CN"));
        context.setInvOrgId(ContextHelper.getInstance().getPlatformContextByKey("groupId"));

        requestBean.setContext(context);

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        String jsonString = gson.toJson(requestBean);

        return new JSONObject(jsonString);
    }

    /**
     * stamp passes through unchanged into the event, letting callers match replies. A null reply
     * posts nothing, and any exception goes to handleException4Request with this key and flag.
     */
    public static void Invoke(int key,Object requestFlag,String url,JSONObject requestParams,String stamp
            ,ApiCallback apiCallback) {
        try {
            LogUtils.i("ApiControl.Invoke", "url =" + url);
            JSONObject jsonObj = RequestUtils.syncRest(url, requestParams,initHeaders());
            if (jsonObj == null) {
                return;
            }

            afterInvoke(key, requestFlag,  jsonObj, stamp,apiCallback);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("ApiControl.Invoke ", e);
            RequestUtils.handleException4Request(key, requestFlag, null, e);
        }
    }
    
    /**
     * Returns the raw reply, or null on any failure. Unlike Invoke, it posts no event, so callers
     * must handle null themselves.
     */
    public static JSONObject InvokeWithResult(String url,JSONObject requestParams){
        try {
            return RequestUtils.syncRest(url, requestParams,initHeaders());
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.error(e);
        }

        return null;
    }

    public static void afterInvoke(int key,Object requestFlag,JSONObject response,String stamp,ApiCallback apiCallback)
            throws JSONException {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        RequestCompleteEvent event = new RequestCompleteEvent();
        event.what = key;
        event.requestFlag = requestFlag;
        HashMap<String, Object> args = new HashMap<String, Object>();
        event.response = args;

        // stamp is always present in the event, even when the reply carries no other recognised
        // field.
        args.put("stamp",stamp);
        if (isNotNull(response, "Success")) {
            boolean Success = response.getBoolean("Success");
            args.put("Success", Success);
        }

        if (isNotNull(response, "Message")) {
            String Message = response.getString("Message");
            // The server's Message is stored under "errMsg", the same key the generated requests
            // use for error text.
            args.put("errMsg",Message);
        }
        // The callback runs only when Result is present and non-null. Its entries overwrite
        // earlier keys of the same name, such as "Success" or "stamp", and a null or empty map
        // adds nothing.
        if (isNotNull(response, "Result")) {
            if(apiCallback != null){
                HashMap<String,Object> callbackArgs = apiCallback.Callback(response);
                if (callbackArgs != null && callbackArgs.keySet().size() > 0) {
                    for (String s : callbackArgs.keySet()) {
                        args.put(s, callbackArgs.get(s));
                    }
                }
            }
        }
        if (isNotNull(response,"Context")) {
            JSONObject contextObj = response.getJSONObject("Context");
            if ( !contextObj.isNull("Ticket") ) {
                String ticket = contextObj.getString("Ticket");
                LogUtils.i("ApiControl.afterInvoke","Ticket received");
                // Besides null and empty values, this also rejects the literal text "null", which
                // a serialised null can produce. An accepted ticket is stored in both
                // ContextHelper and VPClient.
                if(ticket != null && !TextUtils.isEmpty(ticket)&&!ticket.equalsIgnoreCase("null")){
                    args.put("Ticket",ticket);
                    LogUtils.i("ApiControl.afterInvoke","insertPlatformContext ticket");
                    ContextHelper.getInstance().insertPlatformContext("Ticket",ticket);
                    VPClient.getInstance().setTicket(ticket);
                }
            }

            // A non-empty InvOrgId is reported in the event only; unlike the ticket, it is not
            // stored anywhere.
            if (!contextObj.isNull("InvOrgId") ) {
                String orgId = contextObj.getString("InvOrgId");
                if(!TextUtils.isEmpty(orgId)){
                    args.put("InvOrgId",orgId);
                }
            }
        }

        EventBus.getDefault().post(event);

    }

    /**
     * Returns true only when the key exists and its value is neither JSON null nor Java null; a
     * JSONException counts as absent.
     */
    public static boolean isNotNull(JSONObject response,String key){
        try{
            if (response.has(key) && !response.isNull(key) && response.get(key) != null) {
                return true;
            }
        }catch(JSONException e){
            LogUtils.error(e);
        }
        return false;
    }
}
