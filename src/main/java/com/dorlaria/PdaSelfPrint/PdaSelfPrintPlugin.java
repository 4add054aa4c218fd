/*
 * Serves as the Cordova entry point, passing each recognised action name to the shared
 * PdaSelfPrintHelper, which reports results through the given callback. An unknown action returns
 * false.
 */
package com.dorlaria.PdaSelfPrint;

import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class PdaSelfPrintPlugin extends CordovaPlugin {

    public static final String PLUGIN_ACTION_SOFT_SCAN = "pdaSelfPrint";

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {

        // The application context is used instead of the activity; the helper keeps only the
        // context from the first call.
        Context appContext = cordova.getActivity().getApplicationContext();

        // Fetched before the action is checked, so even an unknown action rebinds the helper's
        // callback to this call.
        PdaSelfPrintHelper pdaSelfPrintHelper = PdaSelfPrintHelper.GetInstance(appContext, callbackContext);

        // Actions must match exactly, including case, and each helper method reads its options
        // from data.
        if (action.equals("printEnableMark")) {

            pdaSelfPrintHelper.printEnableMark(data);
        } else if (action.equals("setFeedPaperSpace")) {

            pdaSelfPrintHelper.setFeedPaperSpace(data);
        } else if (action.equals("setUnwindPaperLen")) {

            pdaSelfPrintHelper.setUnwindPaperLen(data);
        } else if (action.equals("printText")) {

            pdaSelfPrintHelper.printText(data);
        } else if (action.equals("printBarcode")) {

            pdaSelfPrintHelper.printBarcode(data);
        } else if (action.equals("printQR")) {

            pdaSelfPrintHelper.printQR(data);
        } else if (action.equals("printBitmap")) {

            pdaSelfPrintHelper.printBitmap(data);
        } else {
            return false;
        }
        // Reached only for a recognised action; an unknown one returns false above, so Cordova
        // reports it as invalid.
        return true;
    }
}
