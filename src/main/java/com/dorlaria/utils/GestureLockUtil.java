package com.dorlaria.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.mine.GestureUnLockActivity;
import com.dorlaria.mine.settings.GestureSettingActivity;

/**
 * Gesture lock of a user, kept on the signed-in user's record (see LockUtil): the encrypted
 * pattern and whether the lock is on.
 */
public class GestureLockUtil {

    private static GestureLockUtil instance;

    public static synchronized GestureLockUtil getInstance() {
        if (instance == null) {
            instance = new GestureLockUtil();
        }
        return instance;
    }

    /**
     * The current user's record when it belongs to userCode.
     */
    private MpUsers getUser(String userCode) {
        MpUsers user = VPClient.getInstance().getCurrentUser();
        if (user == null || TextUtils.isEmpty(userCode) || !userCode.equals(user.userCode)) {
            return null;
        }
        return user;
    }

    public String getLockPwd(String userCode) {
        MpUsers user = getUser(userCode);
        return user == null ? "" : user.getDecryptGesturePwd();
    }

    public boolean isLocked(String userCode) {
        MpUsers user = getUser(userCode);
        return user != null && user.enableGesture && !TextUtils.isEmpty(user.getDecryptGesturePwd());
    }

    /**
     * Removes the pattern and turns the lock off.
     */
    public void clearLockPwd(String userCode) {
        MpUsers user = getUser(userCode);
        if (user == null) {
            return;
        }
        user.setEncryptGesturePwd("");
        user.enableGesture = false;
        LockUtil.updateErrorInfo(user);
    }

    /**
     * Opens the unlock screen when the user's lock is on.
     */
    public void checkLock2Activity(Activity activity, String userCode) {
        if (isLocked(userCode)) {
            activity.startActivity(new Intent(activity, GestureUnLockActivity.class));
        }
    }

    /**
     * A user who has set no pattern yet (and has not turned the gesture tips off) is taken to the gesture lock
     * settings to set one.
     */
    public void checkFirstSetGestureLock(Activity activity, String userCode) {
        MpUsers user = getUser(userCode);
        if (user == null || user.disableTips || !TextUtils.isEmpty(user.getDecryptGesturePwd())) {
            return;
        }
        activity.startActivity(new Intent(activity, GestureSettingActivity.class));
    }
}
