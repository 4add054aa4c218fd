/*
 * Exposes phone features to the web page through Cordova. execute matches the action name, reads
 * the first argument where needed, and calls one handler. The handlers start a dial or call
 * screen, send text messages, check whether a package is installed, or report device, network and
 * Wi-Fi details. Every handler that replies uses the callbackContext field, which execute
 * overwrites on each call, so replies go to the most recent caller. Replies are JSON objects,
 * except sendSMS, which replies with an empty string, and callTel, which sends no reply.
 */
package com.dorlaria.appshop.plugin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.utils.NetworkUtils;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端手机综合插件<br>
 * Action:takeTel(拨打电话) sendSMS(发送短信) appInstallDoubt(查询应用程序是否安装)
 */
public class DevicePlugin extends CordovaPlugin {
    /**
     * The first three action names are matched case-sensitively with equals, and the last four
     * with equalsIgnoreCase.
     */
    public static final String PLUGIN_ACTION_GET_TAKE_TEL= "takeTel";
    public static final String PLUGIN_ACTION_GET_SEND_SMS= "sendSMS";
    public static final String PLUGIN_ACTION_APP_IS_INSTALL="appInstallDoubt";
    public static final String PLUGIN_ACTION_GET_DEVICE_INFO= "checkPhoneInfo";
    public static final String PLUGIN_ACTION_CHECK_NET_STATUS= "checkNetStatus";
    public static final String PLUGIN_ACTION_CHECK_WIFI_INFO= "WifiInfo";
    public static final String PLUGIN_ACTION_CHECK_IS_OPEN_WIFI= "isOpenWifi";

    /**
     * Callback of the latest execute call; the handlers read this field instead of taking the
     * callback as a parameter.
     */
    CallbackContext callbackContext = null;

    @Override
    public boolean execute(final String action, final CordovaArgs args, CallbackContext callbackContext) {
        try {
            // Must be set before dispatch, because the handlers read the field rather than the
            // argument.
            this.callbackContext=callbackContext;
            if(action.equals(PLUGIN_ACTION_GET_TAKE_TEL)){
                // A missing or non-object first argument throws JSONException, which is caught
                // below and makes execute return false.
                JSONObject tmp=args.getJSONObject(0);
                if(tmp==null){
                    // Returning true without sending a result leaves the page's callback
                    // unanswered.
                    return true;
                }
                String tel=tmp.getString("telNo");
                // callType is optional: DIAL, in any case, opens the dialer with the number filled
                // in; any other value, or no key at all, places the call directly.
                boolean isDial=tmp.has("callType")&&"DIAL".equalsIgnoreCase(tmp.getString("callType"));
                callTel(isDial, tel);
            }else if(action.equals(PLUGIN_ACTION_GET_SEND_SMS)){
                JSONObject tmp=args.getJSONObject(0);
                if(tmp==null){
                    return true;
                }
                // tel must be a JSON array of numbers; if the key is absent the call throws and
                // execute returns false.
                JSONArray tels=tmp.getJSONArray("tel");
                String content=null;
                if(tmp.has("content")){
                    content=tmp.getString("content");
                }
                // content takes priority over title; if neither key is present, nothing is sent
                // and no reply is made.
                if(content==null&&tmp.has("title")){
                    content=tmp.getString("title");
                }
                if(content!=null){
                    sendSms(tels, content);
                }
            }else if(action.equals(PLUGIN_ACTION_APP_IS_INSTALL)) {
                JSONObject tmp = args.getJSONObject(0);
                if (tmp == null) {
                    return true;
                }
                String appName=null;
                if (tmp.has("appName")) {
                    appName = tmp.getString("appName");
                }
                // A missing or blank appName skips the check, so the page gets no reply.
                if (appName!=null&&appName.trim().length()>0) {
                    checkAppInstall(appName);
                }
            }else if(action.equalsIgnoreCase(PLUGIN_ACTION_GET_DEVICE_INFO)){
                getDeviceInfo();
            }else if(action.equalsIgnoreCase(PLUGIN_ACTION_CHECK_NET_STATUS)){
                getNetStatus();
            }else if(action.equalsIgnoreCase(PLUGIN_ACTION_CHECK_WIFI_INFO)){
                getNetWifiInfo();
            }else if(action.equalsIgnoreCase(PLUGIN_ACTION_CHECK_IS_OPEN_WIFI)){
                isOpenWifi();
            }else{
                // Returning false makes Cordova report the action as invalid to the page.
                return false;
            }

            return true;
        } catch (JSONException e) {
            return false;
        }
    }
    /**
     * 判断某个Android应用程序是否安装
     */
    public void checkAppInstall(String pckName){
        boolean hasPackage=false;
        // A local MpAppHisV row with a matching PACKAGE_NAME counts as installed; only when there
        // is none is the PackageManager asked, and NameNotFoundException leaves the result false.
        MpAppHisV mpAppHisV=(MpAppHisV)DAOUtils.queryDataSimple4First(MpAppHisV.class,"PACKAGE_NAME",pckName);
        if(mpAppHisV==null){
            //本地记录中没有，再检查系统已安装的应用
            try {
                PackageInfo dd = cordova.getActivity().getPackageManager().getPackageInfo(pckName, 0);
                if(dd!=null){
                    hasPackage =true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            hasPackage=true;
        }

        try {
            JSONObject json = new JSONObject();
            // state is 1 when the package is found and 2 when it is not; for example, an unknown
            // name yields {"state":2}.
            json.put("state", hasPackage?1:2);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
            callbackContext.sendPluginResult(pluginResult);
            callbackContext.success(json);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void callTel(boolean isDial,String tel){
        // No reply is sent for calls. ACTION_CALL needs the CALL_PHONE permission, while
        // ACTION_DIAL only shows the number.
        Intent intent = new Intent(isDial?Intent.ACTION_DIAL:Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + tel);
        intent.setData(data);
        cordova.getActivity().startActivity(intent);
    }

    public void sendSms(JSONArray  tels,String content)throws JSONException{
        int len=tels.length();
        int i =0;
        SmsManager smsManager = SmsManager.getDefault();
        // One broadcast PendingIntent wrapping an empty Intent serves as the sent-notice for every
        // part and every recipient.
        PendingIntent pi = PendingIntent.getBroadcast(cordova.getActivity(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        for(;i<len;i++){
            // Text longer than 70 characters is split by divideMessage and each part is sent to
            // each number in turn; at exactly 70 characters it goes as one message.
            if(content.length()>70){
                ArrayList<String> msgs=smsManager.divideMessage(content);
                for(String msg : msgs){
                    smsManager.sendTextMessage(tels.getString(i), null, msg, pi, null);
                }
            }else{
                smsManager.sendTextMessage(tels.getString(i), null, content, pi, null);
            }
        }
        // The reply comes only after every number has been handed to SmsManager, and its payload
        // is an empty string.
        PluginResult pr=new PluginResult(PluginResult.Status.OK,"");
        callbackContext.sendPluginResult(pr);
        callbackContext.success("");
    }

    /**
     *   获取设备信息
     */
    public void getDeviceInfo(){
        try {
            // getDeviceId needs phone-state permission; any exception it throws, such as
            // SecurityException, leads to the error reply below.
            String uuid = ((TelephonyManager) cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("uuid", uuid);
            // osVersion is the SDK level as a string and sysVersion the same level as an int.
            deviceInfo.put("osVersion", Build.VERSION.SDK);
            deviceInfo.put("osName", "ANDROID");
            deviceInfo.put("sysVersion", Build.VERSION.SDK_INT);
            deviceInfo.put("phoneModel", Build.MODEL);
            deviceInfo.put("phoneVendor",Build.MANUFACTURER);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, deviceInfo);
            callbackContext.sendPluginResult(pluginResult);
            callbackContext.success(deviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("get device info error");
        }
    }

    /**
     *   获取网络状态
     */
    public void getNetStatus(){
        try {
            JSONObject netInfo = new JSONObject();
            // NetworkUtils.checkNet alone decides Y or N, so a Y result lacks the type names when
            // there is no active NetworkInfo.
            boolean isConn=NetworkUtils.checkNet(cordova.getActivity());
            if(isConn){
                netInfo.put("netStatus","Y");
                ConnectivityManager connectivityManager = (ConnectivityManager) cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if(info!=null){
                    info.getType();
                    // netTypeName holds a name such as WIFI or MOBILE; netSubtypeName holds the
                    // mobile subtype name.
                    netInfo.put("netTypeName", info.getTypeName());
                    netInfo.put("netSubtypeName", info.getSubtypeName());
                }
            }else{
                netInfo.put("netStatus","N");
            }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, netInfo);
            callbackContext.sendPluginResult(pluginResult);
            callbackContext.success(netInfo);
        } catch (Exception e) {
            // On an exception it is only logged and no reply reaches the page.
            e.printStackTrace();
        }
    }

    /**
     *   获取当前wifi的SSID和mac地址
     */
    public void getNetWifiInfo(){
        try {
            JSONObject netInfo = new JSONObject();
            // Without a Wi-Fi connection, or when either SSID or MAC comes back empty, the SSID
            // key carries a message text instead of a name and the MAC key is left out.
            if(NetworkUtils.checkWifiNet(cordova.getActivity())){
                String ssid=NetworkUtils.getWifiName(cordova.getActivity());
                String macAddress=NetworkUtils.getWifiMacAddress(cordova.getActivity());
                if(TextUtils.isEmpty(ssid)||TextUtils.isEmpty(macAddress)){
                    netInfo.put("SSID","can't get WiFi info ");
                }else{
                    netInfo.put("SSID", ssid);
                    netInfo.put("MAC", macAddress);
                }
            }else{
                netInfo.put("SSID","NO WIFI CONNECT");
            }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, netInfo);
            callbackContext.sendPluginResult(pluginResult);
            callbackContext.success(netInfo);
        } catch (Exception e) {
            e.printStackTrace();
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, "get WiFi info error");
            callbackContext.sendPluginResult(pluginResult);
            callbackContext.error("get WiFi info error");
        }
    }
    /**
     *   判断wifi是否已连接或正在连接
     */
    public void isOpenWifi(){
        try {
            JSONObject netInfo = new JSONObject();
            ConnectivityManager cm = (ConnectivityManager) cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null NetworkInfo throws here and is answered with the error reply.
            NetworkInfo.State state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            // CONNECTING also counts as open, so the flag is already true while the network is
            // still joining.
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                netInfo.put("isOpenWifi",true);
            }else{
                netInfo.put("isOpenWifi",false);
            }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, netInfo);
            callbackContext.sendPluginResult(pluginResult);
            callbackContext.success(netInfo);
        } catch (Exception e) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, "get WiFi info error");
            callbackContext.sendPluginResult(pluginResult);
            callbackContext.error("get WiFi info error");
        }
    }
}
