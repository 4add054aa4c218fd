/*
 * Takes a JSON string holding a "token" field and hands that token, with the Context, to
 * SSOControl.queryUserByToken using return code 13 and no reference. Null or empty input is logged
 * and ignored. Parse or request errors are caught and logged, so nothing is thrown to the caller.
 */
package com.lanrilor.sso;

import android.content.Context;
import android.text.TextUtils;

import com.dorlaria.sso.UserService;
import com.dorlaria.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class TCLSSO implements UserService {
    @Override
    public void queryUserByToken(String ssoInfo, Context context) {
        if (TextUtils.isEmpty(ssoInfo)) {
            LogUtils.i("queryUserByToken", "sso input is empty.");
            return;
        }
        try {
            LogUtils.i("sso input received.");
            SSOControl ssoControl = new SSOControl();
            JSONObject json = new JSONObject(ssoInfo);
            // Throws JSONException when "token" is missing, which the catch below turns into a log
            // entry.
            String token = json.getString("token");
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("token", token);
            paramsMap.put("context", context);
            ssoControl.queryUserByToken(13, null, paramsMap);
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }
}
