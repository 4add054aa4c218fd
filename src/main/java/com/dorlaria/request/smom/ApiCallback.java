/*
 * Hook that turns a raw JSON reply into extra entries merged into the completion event's map.
 */
package com.dorlaria.request.smom;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ApiCallback {

    public abstract HashMap<String,Object> Callback(JSONObject response);
}
