/*
 * Cordova plugin that keeps the callback context of the latest call and reports every action as
 * handled without sending a result.
 */
package com.dorlaria.appshop.plugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class FileUploadPlugin extends CordovaPlugin {
    
    CallbackContext callbackContext = null;
    
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)  {
        this.callbackContext = callbackContext;
        return true;
    }
  }
