/*
 * Shows or hides the on-screen keyboard of the Cordova activity for the action "show" or "hide",
 * matched without regard to case. Both branches act only when the input method manager exists and
 * reports itself active. Any other action changes nothing but still gets the OK result with an
 * empty JSON object.
 */
package com.dorlaria.sie.plugin;

import android.view.inputmethod.InputMethodManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class show or hide keyboard.
 */
public class SoftKeyboardPlugin extends CordovaPlugin
{

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException
    {
        try
        {
            if (action.equalsIgnoreCase("hide")) {
                InputMethodManager imm = (InputMethodManager) cordova.getActivity().getSystemService(cordova.getActivity().INPUT_METHOD_SERVICE);
                if (imm!=null)
                {
                    if (imm.isActive())
                    {
                        // Uses the decor view's window token, so the request targets the
                        // activity's whole window rather than one input field.
                        imm.hideSoftInputFromWindow(cordova.getActivity().getWindow().getDecorView().getWindowToken(), 0);
                    }
                }

            } else if(action.equalsIgnoreCase("show")){
                InputMethodManager imm = (InputMethodManager) cordova.getActivity().getSystemService(cordova.getActivity().INPUT_METHOD_SERVICE);
                if (imm!=null)
                {
                    if (imm.isActive())
                    {
                        // toggleSoftInput flips the keyboard's current state, so a "show" while
                        // the keyboard is already visible can hide it.
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
            JSONObject r = new JSONObject();
            PluginResult pr = new PluginResult(PluginResult.Status.OK, r);
            callbackContext.sendPluginResult(pr);

            callbackContext.success(r);

            return true;
        } catch (Exception e)
        {
            return false;
        }
    }
}
