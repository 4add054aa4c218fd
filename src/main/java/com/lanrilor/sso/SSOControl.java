/*
 * Asks a remote service to authorize an SSO token and turns the reply into a user record.
 * queryUserByToken reads the token and an Android Context from the caller's map and collects the
 * app version and OS release into a UserLoginInfo. It then passes a request, a stamp and a parsing
 * callback to ApiControl.Invoke together with the caller's return code and reference. The callback
 * builds an MpUsers from the reply's "Result" object and returns it under the "user" key.
 */
package com.lanrilor.sso;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.smom.ApiCallback;
import com.dorlaria.request.smom.ApiControl;
import com.dorlaria.request.smom.MainControl;
import com.dorlaria.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SSOControl {
    public void queryUserByToken(final int iReturnCode, final Object reference, HashMap<String, Object> paramsMap) throws JSONException {
        // The callback returns an empty map when results is null, and null when any field read
        // fails.
        ApiCallback callback = new ApiCallback() {
            @Override
            public HashMap<String, Object> Callback(JSONObject results) {
                try {
                    HashMap<String, Object> resultsMap = new HashMap<>();
                    if (results != null) {
                        MpUsers mpUsers = new MpUsers();
                        // A missing "Result", "UserId", "UserName" or "UserCode" throws
                        // JSONException, which ends up in the catch below.
                        JSONObject result = results.getJSONObject("Result");
                        mpUsers.userId = result.getString("UserId");
                        mpUsers.userName = result.getString("UserName");
                        mpUsers.userCode = result.getString("UserCode");
                        if (!result.isNull("InvOrg")) {
                            mpUsers.orgId = result.getLong("InvOrg");
                        } else {
                            // Long.MIN_VALUE marks an absent or null "InvOrg", so callers can tell
                            // it apart from a real org id.
                            mpUsers.orgId = Long.MIN_VALUE;
                        }
                        resultsMap.put("user", mpUsers);
                    }
                    return resultsMap;
                } catch (Exception e) {
                    LogUtils.error(e);
                    return null;
                }
            }
        };
        String stamp = MainControl.GenStamp();
        // Throws NullPointerException if the map has no "token" entry, and ClassCastException
        // below if "context" is not a Context.
        String token = paramsMap.get("token").toString();
        Context context = (Context) paramsMap.get("context");
        String packageName = context.getPackageName();
        UserLoginInfo userLoginInfo = getUserDeviceInfo(context, packageName);
        ApiControl.Invoke(iReturnCode, reference, ApiControl.initUrl(""), ApiControl.initRequest("UserServiceController", "Authorize", token, userLoginInfo), stamp, callback);
    }

    /**
     * Only SystemVersion and OperatingSystem are filled; a failure is logged and the partly filled
     * object is still returned.
     */
    private UserLoginInfo getUserDeviceInfo(Context context, String packageName) {
        UserLoginInfo userLoginInfo = new UserLoginInfo();
        try {
            userLoginInfo.SystemVersion = getAppVersionName(context, packageName);
            userLoginInfo.OperatingSystem = Build.VERSION.RELEASE;
        } catch (Exception e) {
            LogUtils.e("getUserDeviceInfo", e.getMessage());
        }
        return userLoginInfo;
    }

    /**
     * Returns "" when the package lookup throws or the version name is null or empty, so callers
     * never get null.
     */
    private String getAppVersionName(Context context, String packageName) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (TextUtils.isEmpty(versionName)) {
            return "";
        }
        return versionName;
    }
}
