/*
 * Decides whether a key is under a gesture or fingerprint lock and sends the user to the matching
 * unlock screen. isLocked queries both lock utilities and caches the answers in two fields that
 * toLockedActivity then reads, so isLocked must run first for the same key, as checkLock2Activity
 * does. Gesture takes precedence over fingerprint. When only a fingerprint lock applies but the
 * device lacks or has not enabled fingerprint, a login screen is opened instead. The shared
 * instance is obtained from VPClient's app manager, not built here.
 */
package com.dorlaria.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorlaria.app.VPClient;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.mine.FingerprintUnLockActivity;
import com.dorlaria.mine.GestureUnLockActivity;
import com.dorlaria.utils.CtxUtils;
import com.dorlaria.utils.FingerprintLockUtil;
import com.dorlaria.utils.GestureLockUtil;
import com.dorlaria.utils.StringUtils;

/**
 * 描述：app锁管理
 * <p>
 *
 */

public class AppLockManager {
    /**
     * Volatile so the double-checked lazy set in getInstance publishes the reference to other
     * threads.
     */
    private static volatile AppLockManager appLockManager;

    /**
     * Set by the latest isLocked call and shared by every caller of the single instance.
     */
    private boolean isGestureLock = false;
    private boolean isFingerprintLock = false;

    public static AppLockManager getInstance() {
        if (appLockManager == null) {
            synchronized (AppLockManager.class) {
                if (appLockManager == null) {
                    appLockManager = VPClient.getInstance().getVAppManager().getAppLockManager();
                }
            }
        }
        return appLockManager;
    }

    public boolean isLocked(String key) {
        // A null or empty key counts as unlocked and leaves both cached flags as they were.
        if (StringUtils.isNullOrEmpty(key)) {
            return false;

        }
        isGestureLock = GestureLockUtil.getInstance().isLocked(key);
        isFingerprintLock = FingerprintLockUtil.getInstance().isLocked(key);
        // Both utilities are always queried, so both flags are refreshed; the result is true if
        // either lock applies.
        return isGestureLock ? true : isFingerprintLock;
    }

    public void toLockedActivity(Context context) {
        if (isGestureLock) {
            context.startActivity(new Intent(context, GestureUnLockActivity.class));
            return;
        }
        if (isFingerprintLock) {
            if (FingerprintLockUtil.getInstance().isSupportFingerprint()
                    && FingerprintLockUtil.getInstance().isOpenFingerprint()) {
                Intent intent1 = new Intent(context, FingerprintUnLockActivity.class);
                intent1.putExtra("type", FingerprintUnLockActivity.TYPE_UNLOCK);
                context.startActivity(intent1);
            } else {
                toLogin(context);
            }
        }
    }

    public void checkLock2Activity(Activity context, String key) {
        if (!TextUtils.isEmpty(key) && context != null) {
            if (isLocked(key)) {
                toLockedActivity(context);
            }
        }
    }

    /**
     * Prefers the user login action, then the generic one, and shows a toast when neither
     * resolves.
     */
    protected void toLogin(Context context) {
        if (CtxUtils.isIntentExisting(context, ActionConstans.ACTION_LOGIN_USER)) {
            toLoginUserActivity(context);
        } else if (CtxUtils.isIntentExisting(context, ActionConstans.ACTION_LOGIN)) {
            toLoginActivity(context);
        } else {
            Toast.makeText(context, ActionConstans.ACTION_LOGIN + "is not exist", Toast.LENGTH_SHORT).show();
        }
    }

    protected void toLoginActivity(Context context) {
        Intent intent = new Intent();
        intent.setAction(ActionConstans.ACTION_LOGIN);
        intent.putExtra("isUnlockGesture", true);
        context.startActivity(intent);
    }

    protected void toLoginUserActivity(Context context) {
        Intent intent = new Intent();
        intent.setAction(ActionConstans.ACTION_LOGIN_USER);
        intent.putExtra("isUnlockGesture", true);
        context.startActivity(intent);
    }

    /**
     * Removes both lock kinds for the key but does not reset the cached flags.
     */
    public void clearLock(String key) {
        GestureLockUtil.getInstance().clearLockPwd(key);
        FingerprintLockUtil.getInstance().unlock(key);
    }
}
