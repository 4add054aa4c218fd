/*
 * Handles the "scanCode" action by starting ScanQrCodeActivity with request code 1000 and keeps
 * the CallbackContext to answer when that activity returns. A returned extras bundle produces an
 * OK result holding its "result" string, and a return without extras produces the error
 * "cancelled". The result code itself is not checked.
 */
package com.dorlaria.appshop.plugin;

import android.content.Intent;
import android.os.Bundle;

import com.dorlaria.activity.ScanQrCodeActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;

/**
 * 二维码扫描插件
 *
 */
public class BarcodePlugin extends CordovaPlugin {
  public static final String PLUGIN_ACTION_SCAN_CODE = "scanCode";
  public static final int PLUGIN_MODAL_REQUEST_BARCODE = 1000;
  public static final String BARCODE_PARAM_RESULT = "result";
  public static final String BARCODE_PARAM_RESULT_SUCCESS= "resultSuccess";
  public CallbackContext callbackContext = null;
  
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
			// Stored for onActivityResult; a later call replaces it, so the reply goes to the
			// newest caller.
			this.callbackContext = callbackContext;
			if(action.equals(PLUGIN_ACTION_SCAN_CODE)){
				scanCode();
			} else {
				return false;
			}
			return true;
		}
		/**
		 * scan code
		 */
		public void scanCode(){
			Intent intent = new Intent(this.cordova.getActivity(), ScanQrCodeActivity.class);
			this.cordova.startActivityForResult(this, intent, PLUGIN_MODAL_REQUEST_BARCODE);
		}
	/**
	 * @see org.apache.cordova.CordovaPlugin#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == PLUGIN_MODAL_REQUEST_BARCODE) {
			// A null intent or an intent without extras is treated as a cancelled scan.
			Bundle bundle = (null != intent) ? intent.getExtras() : null;
			if(bundle != null){
				// May be null if the bundle lacks the "result" key, and it is sent as such.
				String result = bundle.getString(BARCODE_PARAM_RESULT);
				PluginResult r = new PluginResult(Status.OK, result);
				// Keeping the callback lets the same page callback receive further results.
				r.setKeepCallback(true);
				this.callbackContext.sendPluginResult(r);
			} else {
				this.callbackContext.error("cancelled");
			}
		}
	}
	
}
