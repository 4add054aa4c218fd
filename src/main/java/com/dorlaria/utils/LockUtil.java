/*
 * Reads and changes the current user's gesture-lock settings on the MpUsers object held by
 * VPClient, saving each change through VPClient.saveUser. A remember-password flag is kept in
 * shared preferences instead. The gesture setters return false when there is no current user, when
 * their check on the gesture password fails, or when saving throws, which is logged first.
 */
package com.dorlaria.utils;

import android.text.TextUtils;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUsers;

public class LockUtil {
    public static final String KEY_PWD = "****************";
    public static final String RMEMEBER_PWD = "RMEMEBER_PWD";


    /**
     * Returns "-1" as the marker for no current user or no stored gesture password.
     */
    public static String getGesturePwd() {
        MpUsers user = VPClient.getInstance().getCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.getDecryptGesturePwd())) {
            return user.getDecryptGesturePwd();
        } else {
            return "-1";
        }
    }

    public static boolean saveGesturePwd(String pwd) {
        MpUsers user = VPClient.getInstance().getCurrentUser();
        if (user == null)
            return false;
        // Written through the encrypting setter, while reads use getDecryptGesturePwd.
        user.setEncryptGesturePwd(pwd);
        try {
            VPClient.getInstance().saveUser(user);
            return true;
        } catch (Exception e) {
            LogUtils.error(e);
            return false;
        }
    }

    /**
     * 设置是否使用过有手势密码
     *
     * @param enable
     */
    public static boolean setEnableGestureLock(boolean enable) {
        MpUsers user = VPClient.getInstance().getCurrentUser();
        // Turning the lock on or off is only allowed once a gesture password is set.
        if (user == null || TextUtils.isEmpty(user.getDecryptGesturePwd()))//如果设置错误就错误处理
            return false;

        user.enableGesture = enable;
        try {
            VPClient.getInstance().saveUser(user);
            return true;
        } catch (Exception e) {
            LogUtils.error(e);
            return false;
        }
    }
    /**
     * 设置是否在安全验证的时候显示提示弹窗
     *
     * @param dis
     */
    public static boolean setDisableGestureTips(boolean dis) {
        MpUsers user = VPClient.getInstance().getCurrentUser();
        // The flag is only changed when the user has no gesture password. With one set, this
        // returns false without saving.
        if (user == null || !TextUtils.isEmpty(user.getDecryptGesturePwd()))//如果设置错误就错误处理
            return false;

        user.disableTips = dis;
        try {
            VPClient.getInstance().saveUser(user);
            // After saving locally, the user is also sent with request code 361 under "userInfo".
            // A throw from either step returns false.
            VPClient.sendRequest(361, "userInfo", user);
            return true;
        } catch (Exception e) {
            LogUtils.error(e);
            return false;
        }
    }

    /**
     * Saves a user the caller has already changed. Failures are only logged.
     */
    public static void updateErrorInfo(MpUsers user) {
        try {
            VPClient.getInstance().saveUser(user);
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    public static void setEnableRememberPwd(boolean enable) {
        SharedPreferencesUtils.setBoolean(RMEMEBER_PWD,enable);
    }

    /**
     * Defaults to false when the flag was never stored.
     */
    public static boolean getEnableRememberPwd() {
        return SharedPreferencesUtils.getBoolean(RMEMEBER_PWD,false);
    }

}
