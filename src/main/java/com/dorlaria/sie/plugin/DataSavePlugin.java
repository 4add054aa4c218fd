/*
 * Cordova plugin that lets page script store, read and delete text records keyed by a data id
 * through DataSaveUtil, and read a fixed set of user settings from VPClient. execute keeps the
 * incoming CallbackContext in a shared field and dispatches on the action name to one private
 * handler. Each handler reads its parameters from the first element of args and replies through
 * that field, either directly or through setCallbackContextDataInfo and setCallbackData. All
 * handlers run synchronously inside execute, so each reply goes to the context of the call that
 * triggered it.
 */
package com.dorlaria.sie.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.dorlaria.app.VPClient;
import com.dorlaria.sie.bean.MpPluginV;
import com.dorlaria.sie.utils.DataSaveUtil;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSavePlugin extends CordovaPlugin {
    public static final String PLUGIN_ACTION_DATA_ACTION = "saveData";
    public static final String PLUGIN_ACTION_DATA_ACTION_CLEAR = "cleanData";
    public static final String PLUGIN_ACTION_DATA_ACTION_GET = "getData";
    /**
     * Holds the context of the latest execute call; every handler replies through this field
     * instead of taking the context as a parameter.
     */
    public CallbackContext callbackContext = null;
    public static final String PLUGIN_ACTION_DATA_ACTION_GET_ALL = "getDataAll";

    public static final String PLUGIN_ACTION_DATA_ACTION_GET_SETTING = "getUserSettings";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Set before dispatch so that the handlers below, which read the field, reply to this
        // call.
        this.callbackContext=callbackContext;
        try {
            // Action names match case-insensitively. An unknown action returns false, and so does
            // any exception, including a missing "dataId" or "content" key.
            if (action.equalsIgnoreCase(PLUGIN_ACTION_DATA_ACTION)) {
                saveHtmlData(args);
            } else if (action.equalsIgnoreCase(PLUGIN_ACTION_DATA_ACTION_GET)) {
                getHtmlSavedata(args);
            } else if (action.equalsIgnoreCase(PLUGIN_ACTION_DATA_ACTION_CLEAR)) {
                clearDatas(args);
            } else if (action.equalsIgnoreCase(PLUGIN_ACTION_DATA_ACTION_GET_ALL)) {
                getAllData();
            } else if (action.equalsIgnoreCase(PLUGIN_ACTION_DATA_ACTION_GET_SETTING)) {
                getUserSettings();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
        return true;
    }
    /**
     * Builds one JSON object from four VPClient user settings, the current default route and the
     * stored language, which falls back to "zh-CN" when none is stored, and replies OK with it.
     * Any exception is caught here: ERROR is sent with the message and logged, and execute still
     * returns true.
     */
    private void getUserSettings() {
        try {
            JSONObject data = new JSONObject();
            data.put("configUrl", VPClient.getInstance().getUserSetting("SMOM_REQUEST_CONFIG_URL"));
            data.put("serverUrl",  VPClient.getInstance().getUserSetting("SMOM_REQUEST_SERVER_URL"));
            data.put("printerName",VPClient.getInstance().getUserSetting("SMOM_USER_PRINTER_NAME"));
            data.put("authorization",VPClient.getInstance().getUserSetting("SMOM_REQUEST_AUTHORIZATION"));
            data.put("appDefaultRoute", VPClient.currentAppDefaultRoute);
			data.put("language",SharedPreferencesUtils.getString("USER_LANGUAGE","zh-CN"));
            // sendPluginResult without keepCallback finishes the callback, so this OK result is
            // what the page receives and the success call after it does not replace it.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, data);
            callbackContext.sendPluginResult(pluginResult);
            callbackContext.success(data);

        }catch (Exception e){
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR);
                    callbackContext.sendPluginResult(pluginResult);
                   callbackContext.error(e.getMessage());
                    Log.e("kecai", e.getMessage());
        }

        }

    /**
     * Reads every stored record and, when at least one exists, replies OK with {msg, state "1",
     * list: [{dataId, content}, ...]}. A null or empty list replies ERROR "empty". An exception
     * thrown before a reply is only logged, and then no reply is sent.
     */
    private void getAllData() {
        try {
            List<MpPluginV> list = DataSaveUtil.getAllData();
            JSONObject result = new JSONObject();
            if (list != null && list.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (MpPluginV data : list) {
                    JSONObject item = new JSONObject();
                    item.put("dataId", data.dataId);
                    item.put("content", data.content);
                    jsonArray.put(item);
                }
                result.put("msg", "成功");
                result.put("state", "1");
                result.put("list", jsonArray);
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                callbackContext.sendPluginResult(pluginResult);
                callbackContext.success(result);
            } else {
                setCallbackContextDataInfo(PluginResult.Status.ERROR,"empty");
            }
        }catch (Exception e){
            Log.e("kecai", e.getMessage());
        }
    }

    /**
     * Stores content under dataId, both taken from the first argument object. A missing key makes
     * getString throw, which execute turns into false. An empty value replies ERROR "params
     * empty". A successful save sends no reply, and neither does a null or empty args.
     */
    private void saveHtmlData(JSONArray args) throws JSONException {
        if (args != null && args.length() > 0) {
            JSONObject params = args.getJSONObject(0);
            String dataId = params.getString("dataId");
            String content = params.getString("content");
            if (TextUtils.isEmpty(dataId) || TextUtils.isEmpty(content)) {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "params empty");
                callbackContext.sendPluginResult(result);
                callbackContext.error("params empty");
                return;
            } else {
                DataSaveUtil.saveHtmlReturnData(dataId, content);
            }
        }
    }

    //获取单个或多个由H5生成的数据
    private void getHtmlSavedata(JSONArray args) throws Exception {
        // Only args[0] is read; an empty args makes getJSONObject throw, and execute returns
        // false.
        JSONObject params = args.getJSONObject(0);
        String dataId = params.getString("dataId");
        List<String> data = null;
        // A dataId of "0" fetches every record, and any other non-empty id fetches the records for
        // that id. An empty id leaves data null, which setCallbackData reports as "empty".
        if (!TextUtils.isEmpty(dataId) && !dataId.equalsIgnoreCase("0")) {
            data = DataSaveUtil.getHtmlReturnDataById(dataId);
        } else if (dataId.equalsIgnoreCase("0")) {
            data = DataSaveUtil.getHtmlReturnData();
        }
        setCallbackData(data);
    }

    //按 dataId 删除数据
    private void clearDatas(JSONArray args) throws Exception {
        JSONObject params = args.getJSONObject(0);
        String dataId = params.getString("dataId");
        // An empty dataId deletes nothing and sends no reply; otherwise the records for that id
        // are deleted and OK "OK" is sent.
        if (!TextUtils.isEmpty(dataId)) {
            DataSaveUtil.deleteDataById(dataId);
            setCallbackContextDataInfo(PluginResult.Status.OK, "OK");
        }
    }

    //返回状态信息
    private void setCallbackContextDataInfo(PluginResult.Status mStatus, String info) {
        // The status passed in decides what the page gets, because this send finishes the callback
        // and the error call after it does not replace it. getAllData and setCallbackData pass
        // ERROR, and clearDatas passes OK.
        PluginResult result = new PluginResult(mStatus, info);
        callbackContext.sendPluginResult(result);
        callbackContext.error(info);
    }

    //返回回调的数据
    private void setCallbackData(List<String> data) throws Exception {
        JSONObject result = new JSONObject();
        if (data != null && data.size() > 0) {
            // The list is stored as its toString() text rather than as a JSON array. For example,
            // the entries a and b become the single string "[a, b]".
            result.put("params", data.toString());
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
            callbackContext.sendPluginResult(pluginResult);
            callbackContext.error(result);
        } else {
           setCallbackContextDataInfo(PluginResult.Status.ERROR,"empty");
        }
    }
}
