package com.dorlaria.sie.plugin;

import com.dorlaria.app.VPClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 重定向登录页面
 *
 */
public class GotoLoginPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            // Only "GotoLogin" is handled; any other action returns false. The logout runs
            // before OK is sent, so a failure there reports ERROR instead.
            if (action.equalsIgnoreCase("GotoLogin")) {
                  VPClient.getInstance().getLoginManager().logoutToLogin(cordova.getActivity(),"h5");
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
                callbackContext.success() ;
            } else {
                return false ;
            }
        } catch (Exception e) {
            PluginResult result = new PluginResult(PluginResult.Status.ERROR);
            callbackContext.sendPluginResult(result);
            callbackContext.error(e.getMessage());
            return false ;
        }
        return true ;
    }
}
