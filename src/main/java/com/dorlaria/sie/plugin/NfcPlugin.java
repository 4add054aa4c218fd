/*
 * Cordova plugin that, for the action "InitNfc", passes a record index and a data prefix length
 * from args[0] to the hosting H5Activity, using defaults of 0 and 3. If the activity holds a
 * non-empty NFC_ERROR_Message, it replies with that message as an error instead.
 */
package com.dorlaria.sie.plugin;

import android.text.TextUtils;

import com.dorlaria.appshop.H5Activity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * nfc插件
 *
 */
public class NfcPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        H5Activity mH5Activity =(H5Activity)cordova.getActivity();
        try{
            if (action.equalsIgnoreCase("InitNfc")) {
                if(!TextUtils.isEmpty(mH5Activity.NFC_ERROR_Message)){
                    callbackContext.error(mH5Activity.NFC_ERROR_Message);
                    return false;
                }
                JSONObject params=args.getJSONObject(0);
                // A key that is present but holds a non-number makes getInt throw, and the catch
                // reports it as an error.
                int recordIndex=params.has("recordIndex")?params.getInt("recordIndex"):0;
                int dataPreLength=params.has("dataPreLength")?params.getInt("dataPreLength"):3;
                mH5Activity.ResetNFCParams(recordIndex, dataPreLength);
                callbackContext.success();
            } else {
                return false;
            }
        }catch (Exception ex){
            callbackContext.error(ex.getMessage());
            return false;
        }
        return true;
    }



}
