/*
 * Sends JSON requests through VPClient's shared HTTP queue and turns responses into beans. Each
 * rest method checks the network first, builds a request from VPClient's request prototype, sets
 * the shared retry policy and queues it. Results reach either caller listeners or EventBus events
 * keyed by an event code. The syncRest methods block on a RequestFuture instead. Helpers fill URL
 * tokens, build GET query strings, store numbers in preferences and post error events.
 */
package com.dorlaria.request;

import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.VPClient;
import com.dorlaria.request.smom.RequestErrorEventSmom;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class RequestUtils {
	/**
	 * Used by DefaultRetryPolicy. Each attempt waits 30000 ms. With a backoff multiplier of 0 the
	 * timeout grows by 30000 × 0 = 0 per retry, so all three attempts (one plus two retries) use
	 * 30 seconds.
	 */
	public static final int DEFAULT_MAX_RETRIES = 2;
	public static final float DEFAULT_BACKOFF_MULT = 0f;
	public static final int DEFAULT_TIMEOUT_MS = 30000;
	
	/**
	 * Event-based send with an explicit HTTP method. Outcomes are posted to EventBus as
	 * RequestCompleteEvent or RequestErrorEvent, with eventCode in what so subscribers can tell
	 * which call finished.
	 */
	public static void rest(int method, String url, JSONObject postData,final int eventCode){
		//没有网络
		if(!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())){
			// With no network nothing is queued, and the error event is posted at once from the
			// caller's thread.
			RequestErrorEvent event = new RequestErrorEvent();
			event.what = eventCode;
			event.exception = new NoConnectionError();
			EventBus.getDefault().post(event);
			return;
		}
		//错误
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				RequestErrorEvent event = new RequestErrorEvent();
				event.what = eventCode;
				event.exception = error;
				EventBus.getDefault().post(event);
			}
		};
		//成功
		Listener<JSONObject>  listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				RequestCompleteEvent event = new RequestCompleteEvent();
				event.response = result;
				event.what = eventCode;
				EventBus.getDefault().post(event);
			}
		};
		// Failures while building or queueing the request are caught and sent through the same
		// error listener, so callers see a single error path.
		try {
			JsonObjectRequest request = VPClient.getInstance().getJsonObjectRequest().getJsonObjectRequest(method, url, postData, listener, errorListener);

			//超时重试、回退时间设置。
			request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
			VPClient.getInstance().getHttpManager().add(request);
		} catch (Exception e) {
			errorListener.onErrorResponse(new VolleyError(e));
		}
		
	}
	
	/**
	 * Listener-based send through the factory overload that takes no method. With no network, or
	 * on a build failure, only l2 is told, and if l2 is null the failure is dropped.
	 */
	public static void rest(String url, JSONObject postData,
			Listener<JSONObject> l1, ErrorListener l2) {
		if(!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())){
			if(l2 != null)
				l2.onErrorResponse(new NoConnectionError());
			return;
		}
		try {
			JsonObjectRequest request = VPClient.getInstance().getJsonObjectRequest().getJsonObjectRequest(url, postData, l1, l2);
			request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
			VPClient.getInstance().getHttpManager().add(request);
		} catch (Exception e) {
			if (l2 != null)
				l2.onErrorResponse(new VolleyError(e));
		}
	}
	
	/**
	 * Same as the overload above, but the request also carries the given tag, so it can be picked
	 * out by that tag later.
	 */
	public static void rest(String url, JSONObject postData,
			Listener<JSONObject> l1, ErrorListener l2,String tag) {
		if(!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())){
			if(l2 != null)
				l2.onErrorResponse(new NoConnectionError());
			return;
		}
		try {
			JsonObjectRequest request = VPClient.getInstance().getJsonObjectRequest().getJsonObjectRequest(url, postData, l1, l2);
			request.setTag(tag);
			request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
			VPClient.getInstance().getHttpManager().add(request);
		} catch (Exception e) {
			if (l2 != null)
				l2.onErrorResponse(new VolleyError(e));
		}
	}


	/**
	 * Event-based send like the first overload, but with no method argument, so the choice of
	 * method is left to the factory's URL-only overload.
	 */
	public static void rest(String forwardUrl, JSONObject postData,final int eventCode) {
		//没有网络
		if(!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())){
			RequestErrorEvent event = new RequestErrorEvent();
			event.what = eventCode;
			event.exception = new NoConnectionError();
			EventBus.getDefault().post(event);
			return;
		}
		//错误
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				RequestErrorEvent event = new RequestErrorEvent();
				event.what = eventCode;
				event.exception = error;
				EventBus.getDefault().post(event);
			}
		};
		//成功
		Listener<JSONObject>  listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				RequestCompleteEvent event = new RequestCompleteEvent();
				event.response = result;
				event.what = eventCode;
				EventBus.getDefault().post(event);
			}
		};
		try {
			JsonObjectRequest request = VPClient.getInstance().getJsonObjectRequest().getJsonObjectRequest(forwardUrl, postData,listener, errorListener);
			//超时重试、回退时间设置。
			request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
			VPClient.getInstance().getHttpManager().add(request);
		} catch (Exception e) {
			errorListener.onErrorResponse(new VolleyError(e));
		}
	}

	/**
	 * Parses the whole response with Gson, reading dates as yyyy-MM-dd. Null input gives null.
	 */
	public static Object convertToBean(JSONObject result, Class<?> class1) {
		if(result ==null)
			return null;
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		return gson.fromJson(result.toString(), class1);
	}
	
	/**
	 * Deserialises only the value under rootname, whether it is an array or an object. A missing
	 * or JSON-null key, or a parse error (printed), gives null. For an array value, class1 must be
	 * an array type for Gson to bind it.
	 */
	public static Object convertToBean(JSONObject result, String rootname,Class<?> class1) {
		if(result == null)
			return null;
		if(result.has(rootname) && !result.isNull(rootname)){
			try {
				if(result.get(rootname) instanceof JSONArray){
					JSONArray aResult = result.getJSONArray(rootname);
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
					return gson.fromJson(aResult.toString(), class1);
				}
				else{
					JSONObject bean = result.getJSONObject(rootname);
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
					return gson.fromJson(bean.toString(), class1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Type-based variant for generic targets such as lists. Array values read dates as yyyy-MM-dd
	 * HH:mm:ss, while object values use a default Gson with no date format set.
	 */
	public static Object convertToBean(JSONObject result, String rootname,Type type) {
		if(result == null)
			return null;
		if(result.has(rootname) && !result.isNull(rootname)){
			try {
				if(result.get(rootname) instanceof JSONArray){
					JSONArray aResult = result.getJSONArray(rootname);
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					return gson.fromJson(aResult.toString(), type);
				}
				else{
					JSONObject bean = result.getJSONObject(rootname);
					Gson gson = new Gson();
					return gson.fromJson(bean.toString(), type);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Blocking POST. The future acts as both listener and error listener, so future.get() returns
	 * the response or throws an ExecutionException that wraps the Volley error. get() has no
	 * timeout, so the calling thread waits until the request completes or fails.
	 */
	public static JSONObject syncRest(String url, JSONObject postData,Map<String,String> mHeaders) throws InterruptedException, ExecutionException, TimeoutException{
		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		AbstractJsonObjectRequest  request = VPClient.getInstance().getJsonObjectRequest().getJsonObjectRequest(Method.POST, url, postData, future, future);

		//超时重试、回退时间设置。
		request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
		// Extra headers go into the request's mHeaders before queueing, and
		// VolleyJsonObjectRequest.getHeaders starts from that map.
		if(mHeaders!=null)
			request.mHeaders.putAll(mHeaders);
		VPClient.getInstance().getHttpManager().add(request);
		return future.get();
	}
	

	public static JSONObject syncRest(String url, JSONObject postData) throws InterruptedException, ExecutionException, TimeoutException{
		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		JsonObjectRequest request = VPClient.getInstance().getJsonObjectRequest().getJsonObjectRequest(Method.POST,url, postData,future, future);
		//超时重试、回退时间设置。
		request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
		VPClient.getInstance().getHttpManager().add(request);
		return future.get();
	}
	
	/**
	 * Blocking POST whose request also carries the given tag.
	 */
	public static JSONObject syncRest(Object tag,String url, JSONObject postData) throws InterruptedException, ExecutionException, TimeoutException{
		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		JsonObjectRequest request = VPClient.getInstance().getJsonObjectRequest().getJsonObjectRequest(Method.POST,url, postData,future, future);
		//超时重试、回退时间设置。
		request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
		request.setTag(tag);
		VPClient.getInstance().getHttpManager().add(request);
		return future.get();
	}	
	
	/**
	 * Replaces every {app.currentUserId} token with the current user's id, so
	 * "/u/{app.currentUserId}/orders" with id 42 becomes "/u/42/orders". With no current user, or
	 * a null api, the string is returned unchanged.
	 */
	public static String replaceGlobalVar(String api){
		if(VPClient.getInstance().getCurrentUser()!=null && api!=null){
			try {
				api = api.replaceAll("\\{app.currentUserId\\}", VPClient.getInstance().getCurrentUser().userId+"");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		return api;
	}
	
	/**
	 * Fills {key} tokens from bodyParams. A null value removes the token, a simple value replaces
	 * it, and any other value leaves it in place. For example, "/item/{id}" with id=7 gives
	 * "/item/7", and with id=null gives "/item/".
	 */
	public static String replaceParamsToken(String api,HashMap<String, Object> bodyParams){
		if(bodyParams!=null && api!=null) {
			// With no brace in the string no token can match, so the loop is skipped.
			if(api.indexOf("{")<0) return api;			
			for(Map.Entry<String, Object> item: bodyParams.entrySet()){
				String key = item.getKey();
				Object value = item.getValue();
				if(value==null) {					
					api = api.replaceAll("\\{"+key+"\\}", ""); 
				} else if(isSimpleData(value)){						
					// quoteReplacement keeps $ and \ in the value literal. Without it, replaceAll
					// would read them as group references or escapes.
					api = api.replaceAll("\\{"+key+"\\}", Matcher.quoteReplacement(value.toString()));
				}
			}
		}
		return api;
	}
	
	/**
	 * Global tokens are filled first, then each non-null simple parameter is appended URL-encoded,
	 * and other values are dropped. Parameter order follows HashMap iteration, which is not
	 * defined.
	 */
	public static String buildGetMethodUrl(String url,HashMap<String, Object> bodyParams){
		if(url==null) return null;	
		url = replaceGlobalVar(url);
		// The flag starts true when the URL already has a query, so the first parameter joins with
		// & rather than ?. For example, "/list" with page=2 gives "/list?page=2", while
		// "/list?a=1" gives "/list?a=1&page=2".
		boolean asFirstQuery = url.indexOf("?")>=0;

		if(bodyParams!=null)
		for(Map.Entry<String, Object> item: bodyParams.entrySet()){
			String key = item.getKey();
			Object value = item.getValue();
			if(value!=null && isSimpleData(value)){ //GET 方法的参数只处理简单类型数据;
				if(!asFirstQuery){
					asFirstQuery = true;
					url+="?"+key+"="+Uri.encode(value.toString());
				}else{
					url+="&"+key+"="+Uri.encode(value.toString());
				}
			}
		}
		return url;
	}
	
	/**
	 * Only String, Integer, Long, Float and Double count. Boolean, Short and all other types do
	 * not.
	 */
	public static boolean isSimpleData(Object data){
		return data instanceof String || data instanceof Integer ||
				data instanceof Long || data instanceof Float || 
				data instanceof Double ;
	}
	
	/**
	 * A null value removes the key. Integer and Long are both stored as longs, and a value of any
	 * other type leaves the preference untouched.
	 */
	public static void saveValueToPref(String key,Object value){
		if(value==null) {
			 SharedPreferencesUtils.remove(key);
		}else{
			if(value instanceof Integer){
					SharedPreferencesUtils.setLong(key, (Integer) value);
			}else if(value instanceof Long){
				SharedPreferencesUtils.setLong(key, (Long) value);
			}
		}
	}
	
	/**
	 * Posts a RequestErrorEvent that also carries the request's parameters and flag, so
	 * subscribers can tell which request failed.
	 */
	public static void handleException4Request(int what,Object requestFlag,HashMap<String, Object> params,Exception ex){
		RequestErrorEvent event = new RequestErrorEvent();
		event.what = what;
		event.parameters = params;
		event.exception = ex;
		event.requestFlag = requestFlag;
		EventBus.getDefault().post(event); 
	}	
	/**
	 * Same payload, but posted as RequestErrorEventSmom, so it reaches that event type's
	 * subscribers instead.
	 */
	public static void handleException4RequestSMOM(int what,Object requestFlag,HashMap<String, Object> params,Exception ex){
		RequestErrorEventSmom event = new RequestErrorEventSmom();
		event.what = what;
		event.parameters = params;
		event.exception = ex;
		event.requestFlag = requestFlag;
		EventBus.getDefault().post(event); 
	}	
}
