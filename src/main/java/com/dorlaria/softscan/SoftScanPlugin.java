/*
 * Cordova plugin that maps action names from JavaScript onto SoftScanHelper calls and sends each
 * scanned barcode back to a stored callback. Each execute call registers this plugin as the
 * helper's delegate, which also creates and opens the helper the first time.
 */
package com.dorlaria.softscan;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class SoftScanPlugin extends CordovaPlugin implements SoftScanHelper.OnReceivedDataDelegate {

    public static final String PLUGIN_ACTION_SOFT_SCAN = "softScan";

    /**
     * Callback that barcodes are sent to; it is set before the delegate is registered, so it is
     * not null when onReceivedData runs.
     */
    CallbackContext m_callbackContext;


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

        // An open callback is reused by most actions, but StartScan and StartContinue always
        // replace it, so a barcode goes to the latest start call.
        if (m_callbackContext == null || m_callbackContext.isFinished() || action.equals("StartScan") || action.equals("StartContinue")) {
            m_callbackContext = callbackContext;
        }

        SoftScanHelper.GetInstance(cordova.getActivity()).StartReceived(this);

        if (action.equals("ChangeMode0")) {
            SoftScanHelper.GetInstance(cordova.getActivity()).ChangeMode(0);
        } else if (action.equals("ChangeMode1")) {
            SoftScanHelper.GetInstance(cordova.getActivity()).ChangeMode(1);
        } else if (action.equals("OpenScan")) {
            SoftScanHelper.GetInstance(cordova.getActivity()).OpenScan();
        } else if (action.equals("CloseScan")) {
            SoftScanHelper.GetInstance(cordova.getActivity()).CloseScan();
        } else if (action.equals("StartScan")) {
            SoftScanHelper.GetInstance(cordova.getActivity()).StartScan();
        } else if (action.equals("StopScan")) {
            SoftScanHelper.GetInstance(cordova.getActivity()).StopScan();
        } else if (action.equals("StartContinue")) {
            SoftScanHelper.GetInstance(cordova.getActivity()).StartContinue();
        } else if (action.equals("StopContinue")) {
            SoftScanHelper.GetInstance(cordova.getActivity()).StopContinue();
        } else if (action.equals("CloseAll")) {
            // CloseAll clears the singleton; the GetInstance call at the top of the next execute
            // builds a new helper, which registers the receiver and opens the scanner again.
            SoftScanHelper.GetInstance(cordova.getActivity()).CloseAll();
        } else {
            // An unknown action returns false, although its callback may already have been stored
            // above.
            return false;
        }

        return true;
    }

    @Override
    public void onReceivedData(String data) {
        try {
            PluginResult result = new PluginResult(PluginResult.Status.OK, data);
            m_callbackContext.sendPluginResult(result);
            m_callbackContext.success();
        } catch (Exception e) {
            e.printStackTrace();
            m_callbackContext.error(e.toString());
        }
    }


}
