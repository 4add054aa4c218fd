/*
 * Cordova plugin answering getLanguage (any letter case) with a one-element JSON array holding the
 * language code of the application context's current locale, under the key languageCode.
 */
package com.dorlaria.appshop.plugin;

import com.dorlaria.app.VPClient;

import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class L18NPlugin extends CordovaPlugin {

    public static final String GET_LANGUAGE = "getLanguage";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Actions other than getLanguage return false, and so does any exception, including an
        // empty args array.
        try {
            if (action.equalsIgnoreCase(GET_LANGUAGE)) {
                // args must hold a JSONObject at index 0; otherwise getJSONObject throws and
                // execute returns false.
                getLanguage(args.getJSONObject(0), callbackContext);
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void getLanguage(JSONObject object, CallbackContext callbackContext) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try{
            // The locale comes from the application-wide context reached through VPClient, not
            // from the calling activity.
            Locale locale = VPClient.getInstance().getApplicationContext().getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            jsonObject.put("languageCode", language);
            jsonArray.put(jsonObject);
        }catch (Exception e){
            callbackContext.error(e.getMessage());
        }

        callbackContext.success(jsonArray);
    }
}
