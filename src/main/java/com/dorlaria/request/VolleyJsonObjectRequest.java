/*
 * Volley JSON request that sends the saved session values as headers, logs when a response asks
 * for re-authentication, and supplies no form parameters. Its getJsonObjectRequest overrides let
 * one instance serve as a factory: each call returns a new request built from the given arguments,
 * and RequestUtils uses this through VPClient's request prototype.
 */
package com.dorlaria.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyJsonObjectRequest extends AbstractJsonObjectRequest{


	/**
	 * Creates an instance with no request data; its factory methods still work.
	 */
	public VolleyJsonObjectRequest() {
		super();
	}

	public VolleyJsonObjectRequest(int method, String url, JSONObject jsonRequest, Listener<JSONObject> listener,
			ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	/**
	 * Overloads without a body send no JSON, and those without a method leave the choice to the
	 * superclass.
	 */
	public VolleyJsonObjectRequest(int method, String url, Listener<JSONObject> listener, ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public VolleyJsonObjectRequest(int method, String url, String jsonRequest, Listener<JSONObject> listener,
			ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public VolleyJsonObjectRequest(String url, JSONObject jsonRequest, Listener<JSONObject> listener,
			ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
	}

	public VolleyJsonObjectRequest(String url, Listener<JSONObject> listener, ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	/**
	 * Each factory override mirrors the constructor with the same parameters and never reuses this
	 * instance, so one prototype can create any number of independent requests.
	 */
	@Override
	public VolleyJsonObjectRequest getJsonObjectRequest(int method, String url, JSONObject jsonRequest,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		return new VolleyJsonObjectRequest(method, url, jsonRequest, listener, errorListener);
	}

	@Override
	public VolleyJsonObjectRequest getJsonObjectRequest(int method, String url, Listener<JSONObject> listener,
			ErrorListener errorListener) {
		return new VolleyJsonObjectRequest(method, url, listener, errorListener);
	}

	@Override
	public VolleyJsonObjectRequest getJsonObjectRequest(int method, String url, String jsonRequest,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		return new VolleyJsonObjectRequest(method, url, jsonRequest, listener, errorListener);
	}

	@Override
	public VolleyJsonObjectRequest getJsonObjectRequest(String url, JSONObject jsonRequest, Listener<JSONObject> listener,
			ErrorListener errorListener) {
		return new VolleyJsonObjectRequest(url, jsonRequest, listener, errorListener);
	}

	@Override
	public VolleyJsonObjectRequest getJsonObjectRequest(String url, Listener<JSONObject> listener,
			ErrorListener errorListener) {
		return new VolleyJsonObjectRequest(url, listener, errorListener);
	}

	/**
	 * Passing some request headers
	 * */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Read on every call, so a newly saved session applies to the next request. Empty values
		// are left out, and a new map, starting from mHeaders, is returned each time.
		String vExpireString = SharedPreferencesUtils.getString("vexpire", "");
		String vSessionid = SharedPreferencesUtils.getString("vsessionid", "");		
		// The session values are put after the copy, so they replace any entries of the same name
		// in mHeaders, such as ones added by RequestUtils.syncRest.
		HashMap<String, String> headers = new HashMap<String, String>(mHeaders);
		if(!StringUtils.isNullOrEmpty(vExpireString))
			headers.put("vexpire", vExpireString);
		if(!StringUtils.isNullOrEmpty(vSessionid))
			headers.put("vsessionid", vSessionid);
		return headers;
	}

	
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		String authRequired = response.headers.get("authrequired");
		// The match ignores case, so y or Y both trigger the log. Either way, parsing is left to
		// the superclass and the caller still receives the body.
		if(!StringUtils.isNullOrEmpty(authRequired) && authRequired.equalsIgnoreCase("Y")) {
			//服务端要求重新认证，仅记录日志
			LogUtils.e("authrequired:"+authRequired);
		}
		return super.parseNetworkResponse(response);
	}

	
	/**
	 * Returns null so no form-encoded parameters are supplied; the request body comes from the
	 * JSON given at construction.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return null;
	}
	
}
