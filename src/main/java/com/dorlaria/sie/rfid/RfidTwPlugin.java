/*
 * Exposes the RFID functions to Cordova JavaScript. It reads rfidType from the first argument
 * object and sends each action either to RfidTWWithUHFUART (type "RFIDWithUHFUART", compared
 * ignoring case) or to RfidTW. The plugin instance and host activity are kept in static RfidTW
 * fields from construction and initialize until onDestroy. Actions the UART path lacks answer with
 * a "未实现" error.
 */
package com.dorlaria.sie.rfid;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RfidTwPlugin extends CordovaPlugin {
	public RfidTwPlugin(){
		// Publishes this instance as soon as Cordova builds the plugin, so RfidTW can reach it
		// before initialize runs.
		RfidTW.cordovaInstance = this;
	}

	@Override
	public void initialize(CordovaInterface ci, CordovaWebView webView) {
		super.initialize(ci, webView);
		RfidTW.cordovaActivity = ci.getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static references so they do not keep the destroyed activity and plugin
		// alive.
		RfidTW.cordovaActivity = null;
		RfidTW.cordovaInstance = null;
	}

	@Override
	public boolean execute(String actionName, JSONArray args, CallbackContext callbackContext) throws JSONException {
		String rfidType;
		try {
			// Action arguments must start with a JSON object. A missing rfidType becomes "" and so
			// routes to RfidTW. A missing or non-object first argument ends the call with an error
			// callback and false.
			JSONObject obj = args.getJSONObject(0);
			if(obj.has("rfidType")){
				rfidType = obj.getString("rfidType");
			} else {
				rfidType = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error("读取参数 rfidType 失败");
			return false;
		}

		try {
			// Action names are matched ignoring case. Handlers mostly reply asynchronously,
			// through JS events or later callback errors.
			if(actionName.equalsIgnoreCase("moduleGetInstance")){
				if(rfidType.equalsIgnoreCase(RfidTWWithUHFUART.Type)){
					RfidTWWithUHFUART.init(callbackContext, this.cordova.getActivity(), actionName);
				} else {
					RfidTW.moduleGetInstance(callbackContext, this.cordova.getActivity(), actionName);
				}
			} else if(actionName.equalsIgnoreCase("moduleInventoryTag")){
				if(rfidType.equalsIgnoreCase(RfidTWWithUHFUART.Type)){
					RfidTWWithUHFUART.startInventoryTag(callbackContext, actionName);
				} else {
					RfidTW.moduleInventoryTag(callbackContext, actionName);
				}
			} else if(actionName.equalsIgnoreCase("moduleStopInventoryTag")){
				if(rfidType.equalsIgnoreCase(RfidTWWithUHFUART.Type)){
					RfidTWWithUHFUART.stopInventory(callbackContext, actionName);
				} else {
					RfidTW.moduleStopInventoryTag(callbackContext, actionName);
				}
			} else if(actionName.equalsIgnoreCase("moduleReadTag")){
				if(rfidType.equalsIgnoreCase(RfidTWWithUHFUART.Type)){
					RfidTWWithUHFUART.inventorySingleTag(callbackContext, actionName);
				} else {
					// For the RfidTW path, the whole args array is passed on for actions that take
					// parameters. The UART path receives only the callback and the action name.
					RfidTW.moduleReadTag(callbackContext, args, actionName);
				}
			} else if(actionName.equalsIgnoreCase("moduleWriteTag")){
				if(rfidType.equalsIgnoreCase(RfidTWWithUHFUART.Type)){
					returnNotImplement(callbackContext, actionName);
				} else {
					RfidTW.moduleWriteTag(callbackContext, args, actionName);
				}
			} else if(actionName.equalsIgnoreCase("moduleLockTag")){
				if(rfidType.equalsIgnoreCase(RfidTWWithUHFUART.Type)){
					returnNotImplement(callbackContext, actionName);
				} else {
					RfidTW.moduleLockTag(callbackContext, args, actionName);
				}
			} else if(actionName.equalsIgnoreCase("moduleSetParameters")){
				if(rfidType.equalsIgnoreCase(RfidTWWithUHFUART.Type)){
					returnNotImplement(callbackContext, actionName);
				} else {
					RfidTW.moduleSetParameters(callbackContext, args, actionName);
				}
			} else if(actionName.equalsIgnoreCase("moduleSetRssiRange")){
				if(rfidType.equalsIgnoreCase(RfidTWWithUHFUART.Type)){
					returnNotImplement(callbackContext, actionName);
				} else {
					RfidTW.moduleSetRssiRange(callbackContext, args, actionName);
				}
			} else if(actionName.equalsIgnoreCase("moduleGetParameters")){
				if(rfidType.equalsIgnoreCase(RfidTWWithUHFUART.Type)){
					returnNotImplement(callbackContext, actionName);
				} else {
					RfidTW.moduleGetParameters(callbackContext, args, actionName);
				}
			} else if(actionName.equalsIgnoreCase("moduleSetBeep")){
				if(rfidType.equalsIgnoreCase(RfidTWWithUHFUART.Type)){
					returnNotImplement(callbackContext, actionName);
				} else {
					RfidTW.moduleSetBeep(callbackContext, args, actionName);
				}
			} else if(actionName.equalsIgnoreCase("moduleRefreshModule")){
				if(rfidType.equalsIgnoreCase(RfidTWWithUHFUART.Type)){
					returnNotImplement(callbackContext, actionName);
				} else {
					RfidTW.moduleRefreshModule(callbackContext, actionName);
				}
			} else if(actionName.equalsIgnoreCase("close")){//释放资源
				if(rfidType.equalsIgnoreCase(RfidTWWithUHFUART.Type)){
					RfidTWWithUHFUART.free(callbackContext, actionName);
				} else {
					RfidTW.moduleClose(callbackContext, actionName);
				}
			} else if(actionName.equalsIgnoreCase("getVersion")){
				if(rfidType.equalsIgnoreCase(RfidTWWithUHFUART.Type)){
					RfidTWWithUHFUART.getVersion(callbackContext, actionName);
				} else {
					returnNotImplement(callbackContext, actionName);
				}
			} else {
				return false;
			}
			// Returns true for every matched action name; unmatched ones return false and get an
			// invalid-action reply.
			return true;
		} catch (Exception e) {
			// An exception thrown by a handler is logged and reported through the callback.
			e.printStackTrace();
			callbackContext.error(actionName + ": " + e.getMessage());
			return true;
		}
	}

	/**
	 * Shared error reply for actions that one reader type lacks. It is prefixed with the action
	 * name so JavaScript can tell which call failed.
	 */
	public static void returnNotImplement(CallbackContext callbackContext, String actionName){
		callbackContext.error(actionName + ": 未实现");
	}
}
