/*
 * Drives a UHF RFID reader over UART through static methods that the plugin calls. Most results go
 * back to JavaScript as events through RfidTW.fireJsEvent, and failures go to the CallbackContext
 * as errors. The methods share three pieces of state: the reader handle set by init, the volatile
 * loop flag, and the list of EPCs seen so far. init must run first. startInventoryTag starts a
 * TagThread that polls the reader's buffer until stopInventory clears the flag.
 */
package com.dorlaria.sie.rfid;

import android.app.Activity;
import android.content.Context;

import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class RfidTWWithUHFUART {
	public static final String Type = "RFIDWithUHFUART";
	private static RFIDWithUHFUART mReader;
	/**
	 * Cordova 相关属性
	 */
	public static RfidTwPlugin cordovaInstance;
	public static Activity cordovaActivity;



	/**
	 * Every result event of this class goes through the shared RfidTW event path, so JavaScript
	 * listens in one place for both reader types.
	 */
	static void fireJsEvent(JSONObject param) {
		RfidTW.fireJsEvent(param);
	}

	/**
	 * Stores the SDK singleton in mReader, which the other methods then use. If getInstance
	 * throws, the error goes to the callback and mReader keeps its earlier value.
	 */
	public static void init(CallbackContext callbackContext, Context context, String actionName){
		try {
			mReader = RFIDWithUHFUART.getInstance();
		} catch (Exception e) {
			callbackContext.error(actionName + ": " + e.getMessage());
			return;
		}

		// When the reader is already connected or init() succeeds, the seen-EPC list is cleared
		// and onConnect is fired. Otherwise the Chinese error message below is sent.
		if(mReader == null || mReader.getConnectStatus() == ConnectionStatus.CONNECTED || mReader.init()) {
			synchronized (listNewTag) { listNewTag.clear(); }
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("event", "onConnect");
				jsonObject.put("isSuccess", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			fireJsEvent(jsonObject);
			return;
		}
		callbackContext.error(actionName + ": RFID模块初始化失败，请重新尝试或者重启设备");
	}

	public static void getVersion(CallbackContext callbackContext, String actionName){
		// This is the only method here that checks for a missing reader before using it. The
		// others rely on their catch blocks.
		if (mReader == null) {
			callbackContext.error(actionName +": RFID 模块未初始化");
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("event", "onGetVersion");
			jsonObject.put("value", mReader.getVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		fireJsEvent(jsonObject);
	}

	public static void free(CallbackContext callbackContext, String actionName){
		try {
			if (mReader != null) {
				mReader.free();
			}
			synchronized (listNewTag) { listNewTag.clear(); }
			callbackContext.success();
		} catch (Exception e) {
			callbackContext.error(actionName + ": " + e.getMessage());
		}
	}

	/**
	 * Does one synchronous read. A found tag is reported as an onReadTag event with no success
	 * callback, and a null result becomes an error.
	 */
	public static void inventorySingleTag(CallbackContext callbackContext, String actionName) {
		try {
		    UHFTAGInfo tagInfo;
			tagInfo = mReader.inventorySingleTag();
			if (tagInfo != null) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("event", "onReadTag");
					jsonObject.put("ant", tagInfo.getAnt());
					jsonObject.put("epc", tagInfo.getEPC());
					jsonObject.put("pc", tagInfo.getPc());
					jsonObject.put("rssi", tagInfo.getRssi());
					jsonObject.put("tid", tagInfo.getTid());
					jsonObject.put("user", tagInfo.getUser());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				fireJsEvent(jsonObject);
			} else {
				callbackContext.error(actionName + ": 读取标签失败");
			}
		} catch (Exception e) {
			callbackContext.error(actionName + ": " + e.getMessage());
		}
	}

	/**
	 * Written from the plugin thread and read in TagThread's loop; volatile makes stopInventory's
	 * change visible to the running thread.
	 */
	private static volatile boolean loopFlag = false;
	/**
	 * Holds the EPC strings seen in the current inventory run. TagThread and the plugin methods
	 * both change it, so every access locks on the list itself.
	 */
	private static ArrayList listNewTag = new ArrayList();
	static class TagThread extends Thread {
		public TagThread() {

		}

		public void run() {
			// Polls the reader's buffer in a tight loop with no sleep until loopFlag turns false.
			while (loopFlag) {
				UHFTAGInfo res = mReader.readTagFromBuffer();
				if (res != null) {
					String epc = res.getEPC();
					JSONObject paramJo = new JSONObject();
					try {
						paramJo.put("ant", res.getAnt());
						paramJo.put("epc", res.getEPC());
						paramJo.put("pc", res.getPc());
						paramJo.put("rssi", res.getRssi());
						paramJo.put("tid", res.getTid());
						paramJo.put("user", res.getUser());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					synchronized (listNewTag) {
					// The first sighting of an EPC fires onInventoryNewTag, and each later
					// sighting fires onInventoryTag. Both events carry the same tag fields.
					if (!listNewTag.contains(epc)) {
						try {
							paramJo.put("event", "onInventoryNewTag");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						listNewTag.add(epc);
						// Caps memory: when an add pushes the size past 5000, the 200 oldest EPCs
						// are removed. For example, 5001 entries drop to 4801, and the removed
						// EPCs count as new if they are seen again.
						if(listNewTag.size() > 5000){
							for (int i = 0; i < 200; i++) {
								listNewTag.remove(0);
							}
						}
						fireJsEvent(paramJo);
					} else {
						try {
							paramJo.put("event", "onInventoryTag");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						fireJsEvent(paramJo);
					}
					}
				}
			}
		}
	}

	/**
	 * The list is cleared and the polling thread started only when the reader accepts the start
	 * command. onStartInventoryTag is fired either way, with isSuccess set to the result.
	 */
	public static void startInventoryTag(CallbackContext callbackContext, String actionName) {
		try {
			boolean ret = mReader.startInventoryTag();
			if (ret) {
				loopFlag = true;
				synchronized (listNewTag) { listNewTag.clear(); }
				new TagThread().start();
			}
			JSONObject jo = new JSONObject();
			try {
				jo.put("event", "onStartInventoryTag");
				jo.put("isSuccess", ret);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			fireJsEvent(jo);
		} catch (Exception e) {
			callbackContext.error(actionName + ": " + e.getMessage());
		}
	}

	public static void stopInventory(CallbackContext callbackContext, String actionName) {
		try {
			// Clearing the flag ends TagThread's loop on its next check, before or after the
			// reader stops. The result is fired as an onDisConnect event carrying isSuccess.
			if (loopFlag) {
				loopFlag = false;
			}
			boolean isSuccess = mReader.stopInventory();
			JSONObject jo = new JSONObject();
			try {
				jo.put("event", "onDisConnect");
				jo.put("isSuccess", isSuccess);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			fireJsEvent(jo);
		} catch (Exception e) {
			callbackContext.error(actionName + ": " + e.getMessage());
		}
	}

}
