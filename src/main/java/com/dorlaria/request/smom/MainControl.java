/*
 * Builds remote calls for app-catalogue, business-unit, device and long-token requests and hands
 * each one to ApiControl.Invoke. Each call carries the request code, the caller's flag, a target
 * address, a JSON request body and a stamp. Each public method reads its inputs from the caller's
 * parameter map and uses the caller's "stamp" if present, or makes one with GenStamp. Query
 * methods also supply an ApiCallback that turns the response's "Result" value into a result map.
 * The callbacks share getAppFromJson to build MpAppHisV entries; on a null response they return an
 * empty map, and on a parsing error they log it and return null.
 */
package com.dorlaria.request.smom;

import android.text.TextUtils;
import android.util.Log;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpAppTypes;
import com.dorlaria.beans.smom.InvOrg;
import com.dorlaria.beans.smom.UserDevice;
import com.dorlaria.contentprovider.ContextHelper;
import com.dorlaria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainControl {

    /**
     * Requests the app categories for "userId", which must be present: a missing key makes
     * toString throw NullPointerException before anything is sent.
     */
    public static void queryAppCategary(int what, final Object requestFlag, final HashMap<String, Object> parameters) throws JSONException {

        ApiCallback callback = new ApiCallback() {
            @Override
            public HashMap<String, Object> Callback(JSONObject json) {
                try {
                    HashMap<String, Object> result = new HashMap<>();
                    if (json != null) {
                        // getJSONArray throws if "Result" is missing or is not an array, and the
                        // catch below turns that into a null result.
                        JSONArray arr = json.getJSONArray("Result");
                        ArrayList<MpAppTypes> apps = new ArrayList<>();
                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {

                                JSONObject obj = arr.getJSONObject(i);
                                MpAppTypes app = new MpAppTypes();
                                // Each element needs Name, Id and Sort; one missing key fails the
                                // whole list, not just that entry, because the catch sits outside
                                // the loop.
                                app.typeName = (obj.getString("Name"));
                                app.appTypeId = (obj.getLong("Id"));
                                app.seqNo = (obj.getInt("Sort"));
                                apps.add(app);
                            }
                        }
                        // "tags" is put even when the list is empty, so callers can rely on the
                        // key whenever the response was not null.
                        result.put("tags", apps);
                        result.put("moduleType", "SHOP");
                    }
                    return result;
                } catch (Exception e) {
                    LogUtils.error(e);
                }

                return null;
            }
        };
        // A caller-supplied "stamp" wins; otherwise GenStamp makes one. Every request method below
        // repeats this pattern.
        String stamp;
        if (parameters.containsKey("stamp")) {
            stamp = parameters.get("stamp").toString();
        } else {
            stamp = GenStamp();
        }
        Log.d("GetAPP", "AppsMenuController.GetAppCategorys - stamp:" + stamp);
        String userId = parameters.get("userId").toString();
        String address = ApiControl.initUrl("");
        JSONObject param = ApiControl.initRequest("AppsMenuController", "GetAppCategorys", userId);
        ApiControl.Invoke(what, requestFlag, address, param, stamp, callback);
    }

    /**
     * Lists the apps in one category; both "appTypeId" and "userId" are required, and they are
     * sent in that order as the two call arguments.
     */
    public static void queryShopAppList(int what, final Object requestFlag, final HashMap<String, Object> parameters) throws JSONException {
        ApiCallback callback = new ApiCallback() {
            @Override
            public HashMap<String, Object> Callback(JSONObject json) {
                try {
                    HashMap<String, Object> result = new HashMap<>();
                    if (json != null) {
                        JSONArray arr = json.getJSONArray("Result");
                        ArrayList<MpAppHisV> apps = new ArrayList<>();

                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {

                                JSONObject obj = arr.getJSONObject(i);
                                MpAppHisV app = getAppFromJson(obj);
                                apps.add(app);
                            }
                        }
                        // Unlike queryAppCategary, "apps" is left out when the list is empty, so a
                        // category with no apps yields a map without that key.
                        if (apps.size() > 0) {
                            result.put("apps", apps);
                        }
                    }
                    return result;
                } catch (Exception e) {
                    LogUtils.error(e);
                }

                return null;
            }
        };
        String typeId = parameters.get("appTypeId").toString();
        String userId = parameters.get("userId").toString();

        String stamp;
        if (parameters.containsKey("stamp")) {
            stamp = parameters.get("stamp").toString();
        } else {
            stamp = GenStamp();
        }
        Log.d("GetAPP", "AppsMenuController.GetAppsByCategoryId - stamp:" + stamp + " typeId:" + typeId + "  userId:" + userId);
        String address = ApiControl.initUrl("");
        JSONObject param = ApiControl.initRequest("AppsMenuController", "GetAppsByCategoryId", typeId, userId);
        ApiControl.Invoke(what, requestFlag, address, param, stamp, callback);
    }

    /**
     * Fetches one app by "appId" and returns it under "app", built by getAppFromJson, so the same
     * field rules apply as for category listings.
     */
    public static void queryAppById(int what, final Object requestFlag, final HashMap<String, Object> parameters) throws JSONException {

        ApiCallback callback = new ApiCallback() {
            @Override
            public HashMap<String, Object> Callback(JSONObject json) {
                try {
                    HashMap<String, Object> result = new HashMap<>();
                    if (json != null) {

                        // Here "Result" must be a single object, not an array.
                        JSONObject obj = json.getJSONObject("Result");
                        MpAppHisV app = getAppFromJson(obj);
                        result.put("app", app);
                        result.put("moduleType", "SHOP");
                    }
                    return result;
                } catch (Exception e) {
                    LogUtils.error(e);
                }

                return null;
            }
        };
        String id = parameters.get("appId").toString();
        String stamp;
        if (parameters.containsKey("stamp")) {
            stamp = parameters.get("stamp").toString();
        } else {
            stamp = GenStamp();
        }
        String address = ApiControl.initUrl("");
        JSONObject param = ApiControl.initRequest("AppsMenuController", "GetAppById", id);
        ApiControl.Invoke(what, requestFlag, address, param, stamp, callback);
    }

    /**
     * 根据id获取最新版本
     *
     * @param what
     * @param parameters
     * @throws JSONException
     */
    public static void queryAppsByIds(int what, final Object requestFlag, HashMap<String, Object> parameters)
            throws JSONException {
        // Looks up the latest version of several apps; "Ids" is passed through as one string
        // argument, so its format is whatever the caller built. The callback fills only the name,
        // the two ids and the version, not the full set that getAppFromJson reads.
        ApiCallback callback = new ApiCallback() {
            @Override
            public HashMap<String, Object> Callback(JSONObject json) {
                try {
                    HashMap<String, Object> result = new HashMap<>();
                    if (json != null) {
                        JSONArray arr = json.getJSONArray("Result");
                        ArrayList<MpAppHisV> apps = new ArrayList<>();
                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                MpAppHisV app = new MpAppHisV();
                                if (obj != null) {
                                    app.appName = obj.getString("appName");
                                    app.appId = (obj.getLong("appId"));
                                    app.appHisId = (obj.getLong("appHisId"));
                                    // lastHisId starts out equal to appHisId, as in
                                    // getAppFromJson.
                                    app.lastHisId = (app.appHisId);
                                    app.versionName = (obj.getString("version"));
                                }
                                apps.add(app);
                            }
                        }
                        if (apps.size() > 0) {
                            result.put("apps", apps);
                            // This path uses the key "module", not "moduleType" as the other
                            // callbacks do.
                            result.put("module", "SHOP");
                        }
                    }
                    return result;
                } catch (Exception e) {
                    LogUtils.error(e);
                }

                return null;
            }
        };
        String ids = parameters.get("Ids").toString();
        String stamp;
        if (parameters.containsKey("stamp")) {
            stamp = parameters.get("stamp").toString();
        } else {
            stamp = GenStamp();
        }
        String address = ApiControl.initUrl("");
        JSONObject param = ApiControl.initRequest("AppsMenuController", "GetAppsByIds", ids);
        ApiControl.Invoke(what, requestFlag, address, param, stamp, callback);
    }

    /**
     * Maps one app JSON object to MpAppHisV. Keys are read with getString and getLong, so any
     * missing one throws JSONException to the calling callback, which then returns null. A null
     * object yields an MpAppHisV with default fields.
     */
    private static MpAppHisV getAppFromJson(JSONObject obj) throws JSONException {
        MpAppHisV app = new MpAppHisV();
        if (obj != null) {
            app.appName = obj.getString("appName");
            app.appLogo = obj.getString("appLogo");
            app.appId = (obj.getLong("appId"));
            // Delete permission, score and module type are fixed values here, not read from the
            // response.
            app.allowDelete = "Y";
            app.appScore = 5L;
            app.moduleType = "SHOP";
            // The download URL is the client's configured base URL with appFilePath appended
            // as-is; for example, base "srv/" and path "a.zip" give "srv/a.zip".
            app.appUrl = VPClient.getInstance().getConfigUrl() + obj.getString("appFilePath");
            app.packageName = obj.getString("target");
            app.platforms = obj.getString("platform");
            app.appDesc = obj.getString("appDesc");
            app.appHisId = (obj.getLong("appHisId"));
            app.lastHisId = (app.appHisId);
            app.versionName = (obj.getString("version"));
            // orgId comes from the platform context's "groupId", not from the response. A missing
            // or non-numeric value makes Long.parseLong throw NumberFormatException, which fails
            // the whole callback.
            app.orgId = Long.parseLong(ContextHelper.getInstance().getPlatformContextByKey("groupId"));

            String mainActivity = obj.getString("mainActivity");
            // An empty mainActivity falls back to "index.html"; it is stored in attribute1, with
            // appTypeId in attribute2.
            if (TextUtils.isEmpty(mainActivity)) {
                mainActivity = "index.html";
            }
            app.attribute1 = mainActivity;
            app.attribute2 = obj.getString("appTypeId");
            app.appType = obj.getString("appType");
        }
        return app;
    }

    //获取用户的事业部
    public static void queryUserInvOrg(int what, final Object requestFlag, HashMap<String, Object> parameters)
            throws JSONException {
        // Gets the business units available to "userId". Each entry's Id and Code are read as
        // ints, so a non-numeric value fails the whole list.
        ApiCallback callback = new ApiCallback() {
            @Override
            public HashMap<String, Object> Callback(JSONObject json) {
                try {
                    HashMap<String, Object> result = new HashMap<>();
                    if (json != null) {
                        JSONArray arr = json.getJSONArray("Result");
                        if (arr != null && arr.length() > 0) {
                            ArrayList<InvOrg> invList = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                InvOrg org = new InvOrg();
                                org.InvOrgId = (obj.getInt("Id"));
                                org.InvOrgCode = (obj.getInt("Code"));
                                org.InvOrgName = (obj.getString("Name"));
                                invList.add(org);
                            }
                            // "orgList" is only put when the array has entries, so an empty result
                            // gives an empty map.
                            result.put("orgList", invList);
                        }
                    }
                    return result;
                } catch (Exception e) {
                    LogUtils.error(e);
                }

                return null;
            }
        };
        String user = parameters.get("userId").toString();
        String stamp;
        if (parameters.containsKey("stamp")) {
            stamp = parameters.get("stamp").toString();
        } else {
            stamp = GenStamp();
        }
        String address = ApiControl.initUrl("");
        JSONObject param = ApiControl.initRequest("InvOrgController", "getinvorguser", user);
        ApiControl.Invoke(what, requestFlag, address, param, stamp, callback);
    }

    //切换用户事业部
    public static void changeUserInvOrg(int what, final Object requestFlag, HashMap<String, Object> parameters)
            throws JSONException {
        // Switches the user's business unit to "invOrgId"; both keys are required. No callback is
        // passed, so this layer parses no reply.
        String user = parameters.get("userId").toString();
        String invId = parameters.get("invOrgId").toString();
        String stamp;
        if (parameters.containsKey("stamp")) {
            stamp = parameters.get("stamp").toString();
        } else {
            stamp = GenStamp();
        }
        String address = ApiControl.initUrl("");
        JSONObject param = ApiControl.initRequest("UserController", "changeinvorg", user, invId);
        ApiControl.Invoke(what, requestFlag, address, param, stamp, null);
    }

    //保存用户设备信息
    public static void saveUserDevice(int what, Object requestFlag, HashMap<String, Object> parameters)
            throws JSONException {
        // Records the device id against the user: "userId", "userCode" and "deviceId" are packed
        // into one UserDevice, which is sent as the single call argument with no callback.
        String userId = parameters.get("userId").toString();
        String userCode = parameters.get("userCode").toString();
        String clientId = parameters.get("deviceId").toString();
        String stamp;
        if (parameters.containsKey("stamp")) {
            stamp = parameters.get("stamp").toString();
        } else {
            stamp = GenStamp();
        }
        UserDevice ud = new UserDevice();
        ud.UserId = userId;
        ud.UserCode = userCode;
        ud.DeviceId = clientId;

        String address = ApiControl.initUrl("");
        JSONObject param = ApiControl.initRequest("UserDeviceController", "SaveUserDevice", ud);
        ApiControl.Invoke(what, requestFlag, address, param, stamp, null);
    }

    public static void getLongToken(int what, Object requestFlag, HashMap<String, Object> parameters) throws JSONException {

        // The ticket held by VPClient is preferred; only when it is null or empty is the stored
        // platform-context "Ticket" used.
        String temTicket = VPClient.getInstance().getTicket();
        String ticket;
        if (TextUtils.isEmpty(temTicket)) {
            ticket = ContextHelper.getInstance().getPlatformContextByKey("Ticket");
        } else {
            ticket = temTicket;
        }

        String stamp;
        if (parameters.containsKey("stamp")) {
            stamp = parameters.get("stamp").toString();
        } else {
            stamp = GenStamp();
        }
        // The long token is the plain string in "Result" and is returned under "longToken".
        ApiCallback callback = new ApiCallback() {
            @Override
            public HashMap<String, Object> Callback(JSONObject json) {
                try {
                    HashMap<String, Object> result = new HashMap<>();
                    // A null response gives an empty map, as in the other callbacks.
                    if (json != null) {
                        String longToken = json.getString("Result");
                        result.put("longToken", longToken);
                    }
                    return result;
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.error(e);
                }
                return null;
            }
        };
        String address = ApiControl.initUrl("");
        JSONObject param = ApiControl.initRequest("AppSecurtiyController", "GenerateLongToken", ticket);
        ApiControl.Invoke(what, requestFlag, address, param, stamp, callback);
    }

    //当前毫秒时间后接一个5位随机数
    public static String GenStamp() {
        // The result is the millisecond clock followed by a number from 10000 to 89999.
        // nextInt(80000) gives 0..79999, and adding 10000 keeps the suffix at exactly five digits:
        // random 0 gives 10000, and random 79999 gives 89999.
        int x;
        Random random = new Random();
        x = random.nextInt(80000);
        x = x + 10000;
        return Long.toString(System.currentTimeMillis()) + Integer.toString(x);
    }

    //获取所有的应用
    private static ArrayList<MpAppHisV> getAllApps(JSONObject jsonObject) {
        // Walks the category tree. Entries with IsModule true become apps via getAppFromJson;
        // other entries are expanded by a direct InvokeWithResult call for their children and a
        // recursive walk of that reply. Returns null when the response is null, lacks a true
        // "Success", or any step throws.
        try {
            ArrayList<MpAppHisV> allApps = null;
            if (jsonObject != null && ApiControl.isNotNull(jsonObject, "Success") && jsonObject.getBoolean("Success")) {
                JSONArray typeArr = jsonObject.getJSONArray("Result");
                allApps = new ArrayList<>();

                if (typeArr != null && typeArr.length() > 0) {//获取所有的应用分类
                    for (int i = 0; i < typeArr.length(); i++) {
                        JSONObject type = typeArr.getJSONObject(i);

                        if (!type.getBoolean("IsModule")) {//非模块，去获取它下面的
                            String typeId = type.optString("Id");
                            JSONObject tmpObj = ApiControl.InvokeWithResult(ApiControl.initUrl(""), ApiControl.initRequest("AppMenuController", "GetAppMenusByParentId", typeId));
                            ArrayList<MpAppHisV> tmpAllApps = getAllApps(tmpObj);
                            allApps.addAll(tmpAllApps);
                        } else {
                            MpAppHisV app = getAppFromJson(type);
                            allApps.add(app);

                        }
                    }
                }

            }
            return allApps;
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return null;
    }
}
