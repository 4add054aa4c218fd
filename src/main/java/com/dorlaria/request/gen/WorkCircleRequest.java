/*
 * Sends two work-circle server calls, one that changes a cover and one that deletes a work-circle
 * entry, and reports each outcome on the default EventBus. Each operation has three overloads. The
 * first supplies a fixed key. The second checks connectivity, builds the URL and converts the
 * argument map to JSON. The third performs the call and hands a non-null reply to a private
 * parser. The parser copies errCode, errMsg and, for deletion, a parsed circle message into a
 * RequestCompleteEvent tagged with the key and requestFlag, so subscribers match replies to
 * requests by those two values.
 */
package com.dorlaria.request.gen;

import com.android.volley.NoConnectionError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpCircleMsgHis;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.NetworkUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkCircleRequest
{
    /**
     * When there is no network, this posts a RequestErrorEvent carrying a NoConnectionError with
     * the same key and flag a reply would use, and returns before any URL or JSON is built.
     */
    public static void changeCover(int key,Object requestFlag,HashMap<String,Object> args)throws JSONException{
        if(!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())){
            Exception e = new NoConnectionError();
            RequestErrorEvent event = new RequestErrorEvent();
            event.what = key;
            event.errMsg = "no network!";
            event.exception = e;
            event.requestFlag = requestFlag;
            EventBus.getDefault().post(event);
            return;
        }
        String url = UrlConstants.MP_HOST + "com.dorlaria.msg.circle.changeCover.biz.ext";
        // The argument map is serialised by Gson and reparsed into a JSONObject, so any Date
        // values reach the server as "yyyy-MM-dd HH:mm:ss" strings.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        JSONObject json = new JSONObject();
        json = new JSONObject(gson.toJson(args));
        changeCover(key,requestFlag,url,json);
    }

    /**
     * Uses the fixed key 443, so subscribers recognise cover-change replies by that value when the
     * caller supplies none.
     */
    public static void changeCover(Object requestFlag,HashMap<String,Object> args)throws JSONException{
        changeCover(443,requestFlag,args);
    }

    /**
     * A null reply returns without posting any event, so subscribers get nothing for that key. Any
     * exception, including one thrown while parsing the reply, goes to handleException4Request
     * with the same key and flag.
     */
    public static void changeCover(int key,Object requestFlag,String url,JSONObject params)
            throws JSONException{
        try{
            JSONObject jsonObj = RequestUtils.syncRest(url,params);
            if(jsonObj == null){
                return;
            }
            afterRequestchangeCover(key,requestFlag,jsonObj);
        }catch(Exception e){
            e.printStackTrace();
            RequestUtils.handleException4Request(key,requestFlag,null,e);
        }
    }

    /**
     * The map is attached to the event before it is filled. Each field is copied only when it is
     * present and non-null, so an absent field is missing from the map rather than mapped to null.
     */
    private static void afterRequestchangeCover(int key,Object requestFlag,JSONObject response)
            throws JSONException{
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        RequestCompleteEvent event = new RequestCompleteEvent();
        event.what = key;
        event.requestFlag = requestFlag;
        HashMap<String,Object> args = new HashMap<String,Object>();
        event.response = args;
        if(response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null){
            String errCode = response.getString("errCode");
            args.put("errCode",errCode);
        }
        if(response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null){
            String errMsg = response.getString("errMsg");
            args.put("errMsg",errMsg);
        }
        EventBus.getDefault().post(event);
    }

    public static void deleteWorkcircle(int key,Object requestFlag,HashMap<String,Object> args)throws JSONException{
        if(!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())){
            Exception e = new NoConnectionError();
            RequestErrorEvent event = new RequestErrorEvent();
            event.what = key;
            event.errMsg = "no network!";
            event.exception = e;
            event.requestFlag = requestFlag;
            EventBus.getDefault().post(event);
            return;
        }
        String url = UrlConstants.MP_HOST + "com.dorlaria.chat.circle.deleteWorkcircle.biz.ext";
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        JSONObject json = new JSONObject();
        json = new JSONObject(gson.toJson(args));
        deleteWorkcircle(key,requestFlag,url,json);
    }

    /**
     * Uses the fixed key 452 for deletion replies when the caller supplies none.
     */
    public static void deleteWorkcircle(Object requestFlag,HashMap<String,Object> args)throws JSONException{
        deleteWorkcircle(452,requestFlag,args);
    }

    public static void deleteWorkcircle(int key,Object requestFlag,String url,JSONObject params)
            throws JSONException{
        try{
            JSONObject jsonObj = RequestUtils.syncRest(url,params);
            if(jsonObj == null){
                return;
            }
            afterRequestdeleteWorkcircle(key,requestFlag,jsonObj);
        }catch(Exception e){
            e.printStackTrace();
            RequestUtils.handleException4Request(key,requestFlag,null,e);
        }
    }

    private static void afterRequestdeleteWorkcircle(int key,Object requestFlag,JSONObject response)
            throws JSONException{
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        RequestCompleteEvent event = new RequestCompleteEvent();
        event.what = key;
        event.requestFlag = requestFlag;
        HashMap<String,Object> args = new HashMap<String,Object>();
        event.response = args;
        if(response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null){
            String errCode = response.getString("errCode");
            args.put("errCode",errCode);
        }
        if(response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null){
            String errMsg = response.getString("errMsg");
            args.put("errMsg",errMsg);
        }
        // The circle message is parsed once and the same MpCircleMsgHis instance is both pushed
        // onto the database handler queue with code 8 and placed in the event. Subscribers
        // therefore see the object that was queued.
        if(response.has("circleMsg") && !response.isNull("circleMsg") &&
                response.get("circleMsg") != null){
            MpCircleMsgHis circleMsg =
                    gson.fromJson(response.getJSONObject("circleMsg").toString(),
                            MpCircleMsgHis.class);
            VPClient.getInstance().getDbHandlerQueue().push(8,circleMsg);
            args.put("circleMsg",circleMsg);
        }
        EventBus.getDefault().post(event);
    }


}
