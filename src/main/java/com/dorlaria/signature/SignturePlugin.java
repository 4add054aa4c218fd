/*
 * A Cordova plugin that links a web page's "sign" action to SignatureActivity and passes the
 * uploaded signature's web path back to the script. execute stores the callback context and starts
 * the activity for a result. onActivityResult later reports the "result" extra through that stored
 * context, so the answer goes to the most recent execute call. onDestroy clears the stored
 * context.
 */
package com.dorlaria.signature;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.appshop.H5AppParameter;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignturePlugin extends CordovaPlugin {
    static String TAG = "SignturePlugin";
    CallbackContext callbackContext = null;
    public static final String PLUGIN_ACTION_START_ACTIVITY = "sign";
    public static final int REQUEST_CODE_SIGNTURE = 0x6666;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        try{
            // The context is stored before the action is checked, so any call, even one with an
            // unknown action, replaces it.
            this.callbackContext = callbackContext;
            if (action.equals(PLUGIN_ACTION_START_ACTIVITY)) {
                Intent intent = new Intent().setClass(cordova.getActivity(), SignatureActivity.class);
                cordova.startActivityForResult((CordovaPlugin) this, intent, REQUEST_CODE_SIGNTURE);

            } else {
                // Returning false tells Cordova the action is not handled, which it reports to the
                // script as an invalid action.
                return false;
            }
        }catch (Exception e){
            // An exception while starting the activity is also reported as an unhandled action.
            return false;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        callbackContext = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled activity, or one without a "result" extra, sends nothing back to the script.
        if(resultCode == Activity.RESULT_OK){
            if (intent!=null){
                if (intent.hasExtra("result")){
                    String result  = intent.getStringExtra("result");
                    if (result!=null){
                        try {
                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,
                                    result);
                            callbackContext.sendPluginResult(pluginResult);
                            callbackContext.success(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

    }

    /**
     * Copies an optional title and images value from params into intent extras; the activity is
     * started only when images is present, with its value converted to a string.
     */
    private void browseImages(JSONObject params) throws JSONException {
        Intent intent = new Intent();
        if(params.has("title")){
            if(params.get("title") != null){
                intent.putExtra("title", params.getString("title"));
            }
        }
        if(params.has("images")){
            if(params.get("images") != null){
                intent.putExtra("images", params.get("images").toString());
                cordova.getActivity().startActivity(intent);
            }
        }

    }

    private void getActivityParams() throws JSONException {
        // The host activity must be an H5Activity for this cast to succeed.
        H5Activity activity = ((H5Activity) cordova.getActivity());
        JSONArray paramsArray =null ;
        List<H5AppParameter> params = activity.getWebParams();
        if (params != null && params.size()>0){
            Gson gson = new GsonBuilder().create();

            // Gson turns the parameter list into JSON text, which is parsed into a JSONArray; a
            // null or empty list leaves paramsArray null, and that null is what gets sent.
            paramsArray = new JSONArray(gson.toJson(params));

        }
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,
                paramsArray);
        callbackContext.sendPluginResult(pluginResult);
        callbackContext.success(paramsArray);
    }
}
