/*
 * Volley JSON request base whose constructors mirror JsonObjectRequest's, plus one that takes the
 * body as a JSON string and parses it first. Its abstract getJsonObjectRequest methods take the
 * same argument lists as those constructors, so code holding any instance, even one from the
 * no-argument constructor, can ask it for another request.
 */
package com.dorlaria.request;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JsonObjectRequest that is also the factory for further requests of its own kind. mHeaders
 * holds extra headers a caller adds before the request is queued.
 */
public abstract class AbstractJsonObjectRequest extends JsonObjectRequest {

    /**
     * Each instance gets its own map, starting empty.
     */
    protected Map<String, String> mHeaders = new HashMap<String, String>();

    public AbstractJsonObjectRequest() {
        // The cast picks a constructor despite the null arguments; the resulting request has no
        // url and no listeners.
        super((String) null, null, null);
    }

    public AbstractJsonObjectRequest(int method, String url, JSONObject jsonRequest, Listener<JSONObject> listener,
            ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public AbstractJsonObjectRequest(int method, String url, Listener<JSONObject> listener, ErrorListener errorListener) {
        // The cast selects the JSONObject overload, because a bare null could match more than one
        // super constructor.
        super(method, url, (JSONObject) null, listener, errorListener);
    }

    public AbstractJsonObjectRequest(int method, String url, String jsonRequest, Listener<JSONObject> listener,
            ErrorListener errorListener) {
        // toJson runs before the super constructor, so malformed text fails construction.
        super(method, url, toJson(jsonRequest), listener, errorListener);
    }

    public AbstractJsonObjectRequest(String url, JSONObject jsonRequest, Listener<JSONObject> listener,
            ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    public AbstractJsonObjectRequest(String url, Listener<JSONObject> listener, ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    private static JSONObject toJson(String jsonRequest) {
        // A null string means no body; text that isn't valid JSON, such as "{", becomes an
        // IllegalArgumentException wrapping the JSONException.
        try {
            return jsonRequest == null ? null : new JSONObject(jsonRequest);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public abstract AbstractJsonObjectRequest getJsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Listener<JSONObject> listener, ErrorListener errorListener);

    public abstract AbstractJsonObjectRequest getJsonObjectRequest(int method, String url,
            Listener<JSONObject> listener, ErrorListener errorListener);

    public abstract AbstractJsonObjectRequest getJsonObjectRequest(int method, String url, String jsonRequest,
            Listener<JSONObject> listener, ErrorListener errorListener);

    public abstract AbstractJsonObjectRequest getJsonObjectRequest(String url, JSONObject jsonRequest,
            Listener<JSONObject> listener, ErrorListener errorListener);

    public abstract AbstractJsonObjectRequest getJsonObjectRequest(String url, Listener<JSONObject> listener,
            ErrorListener errorListener);
}
