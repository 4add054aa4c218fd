/*
 * Bridges JavaScript calls from the Cordova web view to serial ports. execute matches the action
 * name and hands off to one of four handlers. Each handler reads its options from the first
 * element of args, checks them and delegates to the shared SerialPortSmomHelper singleton. Replies
 * go back through the CallbackContext as success or error strings, and the port list goes back as
 * a JSON array string. Open passes this plugin's webView so the helper can push received data into
 * the page, and send checks that the path was opened first, so open must come before send for a
 * given path.
 */
package com.dorlaria.sie.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public class SerialPortPlugin extends CordovaPlugin {

    /**
     * Action names sent from the JS side; matching in execute uses equals, so they are
     * case-sensitive.
     */
    public static final String PLUGIN_ACTION_GETALLPATH = "getAllPath";
    public static final String PLUGIN_ACTION_OPEN = "open";
    public static final String PLUGIN_ACTION_CLOSE = "close";
    public static final String PLUGIN_ACTION_SEND = "send";

    /**
     * Returns false only for an unknown action. Each known action returns true here and reports
     * its real outcome through the callback instead.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (action.equals(PLUGIN_ACTION_GETALLPATH)) {
            getAllPath(cordova.getActivity(), callbackContext);
        } else if (action.equals(PLUGIN_ACTION_OPEN)) {
            openSerialPort(cordova.getActivity(), args, callbackContext);
        } else if (action.equals(PLUGIN_ACTION_CLOSE)) {
            closeSerialPort(cordova.getActivity(), args, callbackContext);
        }else if (action.equals(PLUGIN_ACTION_SEND)) {
            send(cordova.getActivity(), args, callbackContext);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 获取所有串口地址
     */
    public void getAllPath(Context context, CallbackContext callbackContext) {
        // Gson serialises the path array into a JSON string such as ["/dev/ttyS0","/dev/ttyS1"],
        // which the page must parse itself.
        String[] paths = SerialPortSmomHelper.GetInstance(context).getAllPath();
        callbackContext.success(new Gson().toJson(paths));
    }

    /**
     * 打开串口
     */
    public void openSerialPort(Context context, JSONArray args, CallbackContext callbackContext) {
        try {
            // getJSONObject(0) throws when args is empty or its first element is not an object;
            // the catch below turns that into an error callback.
            JSONObject jsonObject = args.getJSONObject(0);
            // A missing "path" key and an empty string both end in the same error before any port
            // is touched.
            String path = jsonObject.has("path") ? jsonObject.getString("path") : "";
            if (TextUtils.isEmpty(path)) {
                callbackContext.error("参数path不能为空");
                return;
            }
            // Defaults are 9600 baud, 8 data bits, parity 'N' and 1 stop bit, each replaced only
            // when its key is present; {"path":"/dev/ttyS1","baudRate":115200} therefore opens at
            // 115200 8N1.
            int baudRate = 9600;
            baudRate = jsonObject.has("baudRate") ? jsonObject.getInt("baudRate") : baudRate;
            int dataBits = 8;
            dataBits = jsonObject.has("dataBits") ? jsonObject.getInt("dataBits") : dataBits;
            char pairityt = 'N';
            // Only the first character of checkBits is kept, so "Even" becomes 'E'; an empty
            // string leaves 'N'.
            if (jsonObject.has("checkBits")) {
                String s = jsonObject.getString("checkBits");
                if (s.length() > 0) {
                    pairityt = s.charAt(0);
                }
            }
            int stopBits = 1;
            stopBits = jsonObject.has("stopBits") ? jsonObject.getInt("stopBits") : stopBits;

            // webView is the plugin's own web view; the helper keeps it to call
            // window.onSerialPortPluginReceivedData when data arrives.
            boolean flag = SerialPortSmomHelper.GetInstance(context).openSerialPort(path, baudRate, dataBits, pairityt, stopBits, webView);
            // The helper also returns true when the path is already open, so a repeated open
            // succeeds without reopening the device.
            if (flag) {
                callbackContext.success("打开串口: " + path + "成功");
            } else {
                callbackContext.error("打开串口: " + path + "失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("打开串口失败：" + e.getMessage());
        }
    }

    /**
     * 关闭串口
     */
    public void closeSerialPort(Context context, JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = args.getJSONObject(0);
            String path = "";
            if (jsonObject.has("path")) {
                path = jsonObject.getString("path");
            }
            if (TextUtils.isEmpty(path)) {
                callbackContext.error("参数path不能为空");
                return;
            }

            // The helper ignores paths it does not know, so closing a never-opened path still
            // reports success.
            SerialPortSmomHelper.GetInstance(context).closeSerialPort(path);
            callbackContext.success("关闭串口: " + path + "成功");
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("关闭串口失败：" + e.getMessage());
        }
    }

    /**
     * 发送指令
     */
    public void send(Context context, JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = args.getJSONObject(0);

            String path = "";
            if (jsonObject.has("path")) {
                path = jsonObject.getString("path");
            }
            if (TextUtils.isEmpty(path)) {
                callbackContext.error("参数path不能为空");
                return;
            }
            String text = "";
            if (jsonObject.has("text")) {
                text = jsonObject.getString("text");
            }
            if (TextUtils.isEmpty(text)) {
                callbackContext.error("请输入发送命令" + "(" + path + ")!");
                return;
            }
            // Odd-length text is refused: "A1B" (3 characters) fails, while "A1B2" passes. The
            // text is otherwise handed to the helper unchanged.
            if ((text.length() % 2) == 1) {
                callbackContext.error("命令错误" + text + "(" + path + ")!");
                return;
            }
            // Checking here gives the caller a specific "not opened" message; sendText repeats the
            // check and would only return false.
            if (!SerialPortSmomHelper.GetInstance(context).isOpened(path)) {
                callbackContext.error("端口: " + path + "未打开!");
                return;
            }
            // True means the helper queued the text on the library's command queue, not that the
            // bytes reached the device.
            boolean flag = SerialPortSmomHelper.GetInstance(context).sendText(path, text);
            if (flag) {
                callbackContext.success("发送指令成功");
            } else {
                callbackContext.error("发送指令失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("发送指令失败：" + e.getMessage());
        }
    }
}
