/*
 * Exposes the receive side to Cordova. execute maps startReceive to opening the chosen device
 * through the BluetHelper singleton and registering this plugin as the receive delegate, and maps
 * stopReceive to closing the connection. Incoming bytes arrive in onReceivedData on the
 * connection's receiving thread. They are decoded, optionally cut at a separator and passed to the
 * page's window.onBluetPluginReceivedData function on the UI thread. The separator from the last
 * startReceive is kept in mSepStr, which that callback reads.
 */
package com.dorlaria.bluetoothPrint;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class BluetPlugin extends CordovaPlugin implements BluetConn.OnReceivedDataDelegate {
    public static final String PLUGIN_ACTION_START_RECEIVE = "startReceive";
    public static final String PLUGIN_ACTION_STOP_RECEIVE = "stopReceive";

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
        if (action.equals(PLUGIN_ACTION_START_RECEIVE)) {
            startReceive(cordova.getActivity(), data, callbackContext, false);
        } else if (action.equals(PLUGIN_ACTION_STOP_RECEIVE)) {
            stopReceive(cordova.getActivity(), data, callbackContext, false);
        } else {
            // Returning false tells Cordova the action is not handled.
            return false;
        }

        return true;
    }

    /**
     * Persists between calls, so a startReceive without sepStr keeps the previous separator.
     */
    private String mSepStr = "";

    /// <summary>
    /// 开始持续从蓝牙外部设备接收数据
    /// </summary>
    /// <param name="context"></param>
    /// <param name="data"></param>
    /// <param name="callbackContext"></param>
    /// <param name="invoked">是否是重复重试调用</param>
    public void startReceive(Context context, JSONArray data, CallbackContext callbackContext, boolean invoked) {
        try {
            // A missing first argument throws a JSONException, which the general catch reports as
            // an error.
            JSONObject jsonObject = data.getJSONObject(0);
            if(jsonObject.has("sepStr")) {
                mSepStr = jsonObject.getString("sepStr");
            }

            BluetHelper helper = BluetHelper.GetInstance(context);
            if(!helper.CheckDeviceState()) {
                // The helper has already shown a dialog explaining the failure, so the error
                // message is empty.
                callbackContext.error("");
                return;
            }

            helper.StartReceived(this);
            // The device was loaded and cached by CheckDeviceState just above.
            BluetDevice device = BluetHelper.GetInstance(cordova.getActivity()).GetCurrentDevice();
            if(device != null) this.saveLastDeviceInfo(device.address, device.uuid);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            callbackContext.success();
        } catch(IOException ex) {
            ex.printStackTrace();
            // Only a message containing "broken pipe", in any case, leads to a retry: Reset closes
            // the stale connection and the call repeats with invoked true, so there is at most one
            // retry.
            if(!invoked && ex.getMessage() != null && ex.getMessage().toLowerCase().indexOf("broken pipe") >= 0) {
                BluetHelper.Reset();
                startReceive(context, data, callbackContext, true);
            } else {
                callbackContext.error("启动蓝牙监听失败：" + ex.getMessage());
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            if(!invoked && ex.getMessage() != null && ex.getMessage().toLowerCase().indexOf("broken pipe") >= 0) {
                BluetHelper.Reset();
                startReceive(context, data, callbackContext, true);
            } else {
                callbackContext.error("启动蓝牙监听失败：" + ex.getMessage());
            }
        }
    }

    public void stopReceive(Context context, JSONArray data, CallbackContext callbackContext, boolean invoked) {
        try {
            // Reset clears the receive flag and closes the streams; success is reported whether or
            // not the close worked.
            BluetHelper.Reset();
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
        callbackContext.success();
    }

    @Override
    public void onReceivedData(final byte[] data) {
        final byte[] tmpData = new byte[data.length];
        System.arraycopy(data, 0, tmpData, 0, data.length);
        // Decodes with the platform default charset. Each call carries the bytes of one read, up
        // to 1024, so a message split across reads arrives in pieces.
        String retStr = new String(tmpData);
        // With a non-empty sepStr, only the text before the first sepStr is kept. For example,
        // with "=", "123=ok" gives "123" and "=ok" gives "".
        if(!mSepStr.isEmpty()) {
            //只获取分隔符前面的消息内容
            String[] strArr = retStr.split(Pattern.quote(mSepStr));
            if(strArr.length>0) {
                retStr = strArr[0];
            }
        }


        // 作为转义后的JS字符串字面量传入
        final String s = "window.onBluetPluginReceivedData(" + JSONObject.quote(retStr) + ");";
        // WebView calls must run on the UI thread, and this method runs on the receiving thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + s);
            }
        });
    }


    private static final String FILE_NAME = "bluet_info";

    /**
     * Kept in its own bluet_info file, apart from BluetHelper's printer_settings; apply writes in
     * the background.
     */
    private void saveLastDeviceInfo(String address, String uuid) {
        SharedPreferences sharedPreferences= this.cordova.getActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("address", address);
        editor.putString("uuid", uuid);
        //提交修改
        try {
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
