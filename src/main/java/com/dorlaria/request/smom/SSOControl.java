/*
 * Performs single sign-on by sending a token and a small device description to the user-service
 * Authorize call, then turning the reply into an MpUsers under "user". queryUserByToken builds the
 * device info through getUserDeviceInfo and getAppVersionName. Both use the Android context held
 * by ContextHelper, which RequestEntryPoint stores from a "context" parameter.
 */
package com.dorlaria.request.smom;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contentprovider.ContextHelper;
import com.dorlaria.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *单点登录
 */
public class SSOControl
{

    /**
     * Needs "token" in the map. Unlike MainControl, it always generates a fresh stamp and ignores
     * any caller "stamp".
     */
    public static void queryUserByToken(int what, final Object requestFlag, final HashMap<String, Object> parameters) throws JSONException
    {

        ApiCallback callback = new ApiCallback()
        {
            @Override
            public HashMap<String, Object> Callback(JSONObject json)
            {
                try
                {
                    HashMap<String, Object> result = new HashMap<>();
                    if (json != null)
                    {
                        MpUsers user = new MpUsers();
                        JSONObject res = json.getJSONObject("Result");
                        String userId = res.getString("UserId");
                        // A numeric UserId sent in exponent form reads as a string such as
                        // "1.23456789E8"; re-reading it with getLong gives the plain "123456789".
                        if (userId.contains("E")) {
                            userId = String.valueOf(res.getLong("UserId"));
                        }
                        user.userId = userId;
                        user.userName = res.getString("UserName");
                        user.userCode = res.getString("UserCode");
                        // A missing or JSON-null InvOrg is stored as Long.MIN_VALUE instead of a
                        // real id.
                        if (!res.isNull("InvOrg")) {
                            user.orgId = res.getLong("InvOrg");
                        } else {
                            user.orgId = Long.MIN_VALUE;
                        }
                        result.put("user", user);
                    }
                    return result;
                } catch (Exception e)
                {
                    LogUtils.error(e);
                }

                return null;
            }
        };
        String stamp = MainControl.GenStamp();
        String url = ApiControl.initUrl("");
        JSONObject param = ApiControl.initRequest("UserServiceController", "Authorize", parameters.get("token").toString(), getUserDeviceInfo(ContextHelper.getInstance().getContext(), ContextHelper.getInstance().getContext().getPackageName()));

        ApiControl.Invoke(what, requestFlag, url, param, stamp, callback);
    }

    private static UserLoginInfo getUserDeviceInfo(Context context, String packageName)
    {
        // Only two fields are filled: SystemVersion gets this app's version name, and
        // OperatingSystem gets the Android release string; the rest stay null. A failure is
        // logged, and the partly filled object is still returned.
        UserLoginInfo deviceInfo = new UserLoginInfo();
        try
        {

            deviceInfo.SystemVersion = getAppVersionName(context, packageName);
            deviceInfo.OperatingSystem = Build.VERSION.RELEASE;

        } catch (Exception e)
        {
            LogUtils.e("getUserDeviceInfo", e.getMessage());
        }

        return deviceInfo;
    }

    private static String getAppVersionName(Context context, String packageName)
    {
        // Starts empty and is reset to empty when the package lookup fails or has no version name,
        // so the result is never null.
        String versionName = "";
        try
        {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            versionName = pinfo.versionName;
            if(TextUtils.isEmpty(versionName)){
                versionName = "";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return versionName;
    }
}
