/*
 * Drives an RFID reader module through the vendor ModuleController and pushes its asynchronous
 * results into the web page. All state is static: moduleGetInstance must run first to create the
 * controller and register a listener, and every later module* call uses that controller. The
 * listener turns each reader callback into a JSON object with an "event" field and hands it to
 * fireJsEvent, which calls window.rfidOnEvent on the UI thread. Commands with immediate effect
 * answer their CallbackContext with success. Read, write, lock and parameter calls only report
 * parse or call errors and deliver their result later as an event.
 */
package com.dorlaria.sie.rfid;

import android.app.Activity;
import android.content.Context;

import com.talrovik.rfidservice.sdk.DataUtils;
import com.talrovik.rfidservice.sdk.ModuleController;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RfidTW {
    /**
     * Set from outside this class. Events are silently dropped while cordovaInstance is null, and
     * fireJsEvent also needs cordovaActivity to be set whenever cordovaInstance is.
     */
    public static RfidTwPlugin cordovaInstance = null;
    public static Activity cordovaActivity = null;
    /**
     * Assigned only by moduleGetInstance. Calling any other module* method earlier makes the call
     * throw, which the catch blocks report to the page as an error.
     */
    private static ModuleController moduleController = null;

    static void fireJsEvent(JSONObject json) {
        if (cordovaInstance == null) {
            return;
        }
        // For example {"event":"onSetBeep"} becomes window.rfidOnEvent({"event":"onSetBeep"}); the
        // page must define that function globally or the script fails in the page.
        final String js = "window.rfidOnEvent(" + json.toString() + ");";
        //在主线程执行js;
        cordovaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cordovaInstance.webView.loadUrl("javascript:" + js);
            }
        });
    }

    public static void moduleGetInstance(final CallbackContext callbackContext, Context context, final String apiName) {
        // Replaces any earlier controller with the one ModuleController.getInstance returns.
        // Neither callbackContext nor apiName is used, so the page gets no direct answer;
        // connection results arrive as onConnect events.
        moduleController = ModuleController.getInstance(context, new ModuleController.DataListener() {
            @Override
            public void onServiceStarted() {
                // Only delegates; no event reaches the page for service start.
                super.onServiceStarted();
            }

            @Override
            public void onError() {
                JSONObject json = new JSONObject();
                try {
                    json.put("event", "onError");
                    json.put("msg", "RFID 未知错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If a put throws, the stack trace is printed and the event is still fired with
                // whatever fields were set before the failure.
                fireJsEvent(json);
            }

            @Override
            public void onConnect(boolean isSuccess) {
                JSONObject json = new JSONObject();
                try {
                    json.put("event", "onConnect");
                    json.put("isSuccess", isSuccess);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fireJsEvent(json);
            }

            @Override
            public void onDisConnect(boolean isSuccess) {
                JSONObject json = new JSONObject();
                try {
                    json.put("event", "onDisConnect");
                    json.put("isSuccess", isSuccess);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fireJsEvent(json);
            }

            @Override
            public void onInventoryTag(byte[] epcTidData, byte[] epcData, byte[] tidData, byte[] pcData, byte length, float rssi, float channelFrequency) {
                // Byte arrays are sent as strings from DataUtils.byteToHexStr under epcTid, epc,
                // tid and pc. The length byte goes out as count, widened to int with its sign.
                super.onInventoryTag(epcTidData, epcData, tidData, pcData, length, rssi, channelFrequency);
                JSONObject json = new JSONObject();
                try {
                    json.put("event", "onInventoryTag");
                    json.put("epcTid", DataUtils.byteToHexStr(epcTidData));
                    json.put("epc", DataUtils.byteToHexStr(epcData));
                    json.put("tid", DataUtils.byteToHexStr(tidData));
                    json.put("pc", DataUtils.byteToHexStr(pcData));
                    json.put("count", length);
                    json.put("rssi", rssi);
                    json.put("freq", channelFrequency);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fireJsEvent(json);
            }

            @Override
            public void onInventoryNewTag(byte[] epcTidData, byte[] epcData, byte[] tidData, byte[] pcData, byte length, float rssi, float channelFrequency) {
                // Same payload as onInventoryTag, only the event name differs, so the page can
                // tell the two apart.
                super.onInventoryNewTag(epcTidData, epcData, tidData, pcData, length, rssi, channelFrequency);
                JSONObject json = new JSONObject();
                try {
                    json.put("event", "onInventoryNewTag");
                    json.put("epcTid", DataUtils.byteToHexStr(epcTidData));
                    json.put("epc", DataUtils.byteToHexStr(epcData));
                    json.put("tid", DataUtils.byteToHexStr(tidData));
                    json.put("pc", DataUtils.byteToHexStr(pcData));
                    json.put("count", length);
                    json.put("rssi", rssi);
                    json.put("freq", channelFrequency);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fireJsEvent(json);
            }

            @Override
            public void onReadTag(byte[] data) {
                JSONObject json = new JSONObject();
                try {
                    json.put("event", "onReadTag");
                    json.put("tagData", DataUtils.byteToHexStr(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fireJsEvent(json);
            }

            @Override
            public void onWriteTag(boolean isSuccess) {
                JSONObject json = new JSONObject();
                try {
                    json.put("event", "onWriteTag");
                    json.put("isSuccess", isSuccess);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fireJsEvent(json);
            }

            @Override
            public void onLockTag(int result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("event", "onLockTag");
                    json.put("lockType", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fireJsEvent(json);
            }

            @Override
            public void onSetParameters(int paramsKey, boolean isSuccess) {
                super.onSetParameters(paramsKey, isSuccess);
                JSONObject json = new JSONObject();
                try {
                    json.put("event", "onSetParameters");
                    json.put("paraKey", paramsKey);
                    json.put("isSuccess", isSuccess);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fireJsEvent(json);
            }

            @Override
            public void onGetParameters(int paramsKey, int paramsValue) {
                super.onGetParameters(paramsKey, paramsValue);
                JSONObject json = new JSONObject();
                try {
                    json.put("event", "onGetParameters");
                    json.put("paraKey", paramsKey);
                    json.put("paraValue", paramsValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fireJsEvent(json);
            }

            @Override
            public void onSetBeep() {
                super.onSetBeep();
                JSONObject json = new JSONObject();
                try {
                    json.put("event", "onSetBeep");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fireJsEvent(json);
            }
        });
    }

    /**
     * Success means the command was issued; tags then stream in as onInventoryTag and
     * onInventoryNewTag events until moduleStopInventoryTag.
     */
    public static void moduleInventoryTag(final CallbackContext callbackContext, final String apiName) {
        try {
            moduleController.moduleInventoryTag();
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(apiName + ": " + e.getMessage());
        }
    }

    public static void moduleStopInventoryTag(final CallbackContext callbackContext, final String apiName) {
        try {
            moduleController.moduleStopInventoryTag();
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(apiName + ": " + e.getMessage());
        }
    }

    /**
     * Reads an options object from args[0]. Absent keys keep bank, address and blockCount at 0 and
     * password and tagEPC at null, and those values are passed to the module as they are.
     */
    public static void moduleReadTag(final CallbackContext callbackContext, JSONArray args, final String apiName) {
        int bank = 0;
        int startAddr = 0;
        int wordCount = 0;
        byte[] password = null;
        byte[] epcData = null;
        try {
            // Throws when args is empty or its first element is not an object, which ends in the
            // parameter-error reply below.
            JSONObject json = args.getJSONObject(0);
            if (json.has("bank"))
                bank = json.getInt("bank");
            if (json.has("address"))
                startAddr = json.getInt("address");
            if (json.has("blockCount"))
                wordCount = json.getInt("blockCount");
            if (json.has("password")) {
                JSONArray passwordArray = json.getJSONArray("password");
                password = new byte[passwordArray.length()];
                for (int i = 0; i < passwordArray.length(); i++) {
                    // The cast keeps the low 8 bits: 255 becomes -1 and 256 becomes 0. A
                    // non-numeric element is reported as a parameter error.
                    password[i] = (byte) passwordArray.getInt(i);
                }
            }
            // tagEPC elements are cast to bytes the same way as password elements.
            if (json.has("tagEPC")) {
                JSONArray epcArray = json.getJSONArray("tagEPC");
                epcData = new byte[epcArray.length()];
                for (int i = 0; i < epcArray.length(); i++) {
                    epcData[i] = (byte) epcArray.getInt(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(apiName + ": 参数错误");
            // Returning here means the module is never called with partially parsed parameters.
            return;
        }
        try {
            // On a normal return nothing answers the callback; the outcome reaches the page only
            // as an onReadTag event.
            moduleController.moduleReadTag(bank, startAddr, wordCount, password, epcData);
        } catch (Exception e) {
            callbackContext.error(apiName + ": " + e.getMessage());
        }
    }

    /**
     * Same parsing pattern as moduleReadTag, with tagData as the bytes to write and no block
     * count.
     */
    public static void moduleWriteTag(final CallbackContext callbackContext, JSONArray args, final String apiName) {
        int bank = 0;
        int startAddr = 0;
        byte[] writeData = null;
        byte[] password = null;
        byte[] epcData = null;
        try {
            JSONObject json = args.getJSONObject(0);
            if (json.has("bank"))
                bank = json.getInt("bank");
            if (json.has("address"))
                startAddr = json.getInt("address");
            // Each number becomes one byte, so [18, 52] writes the bytes 0x12 0x34.
            if (json.has("tagData")) {
                JSONArray dataArray = json.getJSONArray("tagData");
                writeData = new byte[dataArray.length()];
                for (int i = 0; i < dataArray.length(); i++) {
                    writeData[i] = (byte) dataArray.getInt(i);
                }
            }
            if (json.has("password")) {
                JSONArray passwordArray = json.getJSONArray("password");
                password = new byte[passwordArray.length()];
                for (int i = 0; i < passwordArray.length(); i++) {
                    password[i] = (byte) passwordArray.getInt(i);
                }
            }
            if (json.has("tagEPC")) {
                JSONArray epcArray = json.getJSONArray("tagEPC");
                epcData = new byte[epcArray.length()];
                for (int i = 0; i < epcArray.length(); i++) {
                    epcData[i] = (byte) epcArray.getInt(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(apiName + ": 参数错误");
            return;
        }
        try {
            // Success is reported only through the onWriteTag event, with its isSuccess flag.
            moduleController.moduleWriteTag(bank, startAddr, writeData, password, epcData);
        } catch (Exception e) {
            callbackContext.error(apiName + ": " + e.getMessage());
        }
    }

    /**
     * The bank comes from the key memBank here, unlike the bank key used by read and write.
     */
    public static void moduleLockTag(final CallbackContext callbackContext, JSONArray args, final String apiName) {
        int bank = 0;
        int lockType = 0;
        byte[] password = null;
        byte[] epcData = null;
        try {
            JSONObject json = args.getJSONObject(0);
            if (json.has("memBank"))
                bank = json.getInt("memBank");
            if (json.has("lockType"))
                lockType = json.getInt("lockType");
            if (json.has("password")) {
                JSONArray passwordArray = json.getJSONArray("password");
                password = new byte[passwordArray.length()];
                for (int i = 0; i < passwordArray.length(); i++) {
                    password[i] = (byte) passwordArray.getInt(i);
                }
            }
            if (json.has("tagEPC")) {
                JSONArray epcArray = json.getJSONArray("tagEPC");
                epcData = new byte[epcArray.length()];
                for (int i = 0; i < epcArray.length(); i++) {
                    epcData[i] = (byte) epcArray.getInt(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(apiName + ": 参数错误");
            return;
        }
        try {
            // The outcome arrives as an onLockTag event.
            moduleController.moduleLockTag(bank, lockType, password, epcData);
        } catch (Exception e) {
            callbackContext.error(apiName + ": " + e.getMessage());
        }
    }

    /**
     * Both values default to 0 when absent; the result comes back as an onSetParameters event
     * rather than through the callback.
     */
    public static void moduleSetParameters(final CallbackContext callbackContext, JSONArray args, final String apiName) {
        int key = 0;
        int value = 0;
        try {
            JSONObject json = args.getJSONObject(0);
            if (json.has("paraKey"))
                key = json.getInt("paraKey");
            if (json.has("paraValue"))
                value = json.getInt("paraValue");
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(apiName + ": 参数错误");
            return;
        }
        try {
            moduleController.moduleSetParameters(key, value);
        } catch (Exception e) {
            callbackContext.error(apiName + ": " + e.getMessage());
        }
    }

    /**
     * Values are read as doubles and narrowed to float, so 1.5 becomes 1.5f. An absent key leaves
     * 0, and the minimum is not checked against the maximum.
     */
    public static void moduleSetRssiRange(final CallbackContext callbackContext, JSONArray args, final String apiName) {
        float minRssi = 0;
        float maxRssi = 0;
        try {
            JSONObject json = args.getJSONObject(0);
            if (json.has("rssiMin"))
                minRssi = (float) json.getDouble("rssiMin");
            if (json.has("rssiMax"))
                maxRssi = (float) json.getDouble("rssiMax");
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(apiName + ": 参数错误");
            return;
        }
        try {
            moduleController.moduleSetRssiRange(minRssi, maxRssi);
        } catch (Exception e) {
            callbackContext.error(apiName + ": " + e.getMessage());
        }
    }

    /**
     * Only requests the value; it arrives later as an onGetParameters event with paraKey and
     * paraValue.
     */
    public static void moduleGetParameters(final CallbackContext callbackContext, JSONArray args, final String apiName) {
        int key = 0;
        try {
            JSONObject json = args.getJSONObject(0);
            if (json.has("paraKey"))
                key = json.getInt("paraKey");
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(apiName + ": 参数错误");
            return;
        }
        try {
            moduleController.moduleGetParameters(key);
        } catch (Exception e) {
            callbackContext.error(apiName + "：" + e.getMessage());
        }
    }

    /**
     * org.json's getBoolean accepts true/false and the strings "true"/"false". An absent on_off
     * key leaves false, which turns the beep off.
     */
    public static void moduleSetBeep(final CallbackContext callbackContext, JSONArray args, final String apiName) {
        boolean beepOn = false;
        try {
            JSONObject json = args.getJSONObject(0);
            if (json.has("on_off"))
                beepOn = json.getBoolean("on_off");
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(apiName + ": 参数错误");
            return;
        }
        try {
            moduleController.moduleSetBeep(beepOn);
            // The callback succeeds as soon as the call returns; the listener also fires an
            // onSetBeep event afterwards.
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(apiName + ": " + e.getMessage());
        }
    }

    public static void moduleRefreshModule(final CallbackContext callbackContext, final String apiName) {
        try {
            // Success is reported as soon as moduleRefreshModule returns.
            moduleController.moduleRefreshModule();
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(apiName + ": " + e.getMessage());
        }
    }

    public static void moduleClose(final CallbackContext callbackContext, final String apiName) {
        try {
            // The static controller is not cleared, so later module* calls still go to this closed
            // instance until moduleGetInstance runs again.
            moduleController.close();
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(apiName + ": " + e.getMessage());
        }
    }
}
