/*
 * Records, per user code, whether fingerprint unlock is enabled, and drives the hardware checks
 * and fingerprint authentication. The enabled codes are kept as a JSON array of strings in shared
 * preferences under KEY_LCOK_FP. lock and unlock reload that array, change it and write it back,
 * while isLocked parses it only when the userCodeList field is null and otherwise reuses it.
 * callFingerPrint runs availability checks in a fixed order before starting authentication and
 * forwards each outcome to the caller's listener. The static cancellationSignal links the running
 * authentication to cancel(), and init lazily fetches the system services whenever a hardware
 * method needs them.
 */
package com.dorlaria.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.app.VPClient;

import java.util.ArrayList;
import java.util.List;

public class FingerprintLockUtil {
    public final static String KEY_LCOK_FP = "KEY_LCOK_FINGERPRINT";
    /**
     * Created lazily on the first getInstance call. The constructor is public as well, so other
     * instances can exist, each with its own cached list.
     */
    private static FingerprintLockUtil instance;
    private FingerprintManagerCompat managerCompat;
    private KeyguardManager keyguardManager;
    public static CancellationSignal cancellationSignal;
    /**
     * Cache of the stored user codes. isLocked fills it only while it is null, so it reflects the
     * last load or change made through this instance.
     */
    private List<String> userCodeList;
    /**
     * 单例
     */
    public static FingerprintLockUtil getInstance() {
        if (instance == null)
            instance = new FingerprintLockUtil();
        return instance;
    }

    public FingerprintLockUtil() {
        init();
    }

    /**
     * 初始化
     */
    public void init(){
        checkFingerprintPermission(VPClient.getInstance().getApplicationContext());
        if (managerCompat == null)
            managerCompat = FingerprintManagerCompat.from(VPClient.getInstance().getApplicationContext());
        if (keyguardManager == null)
            keyguardManager = (KeyguardManager) VPClient.getInstance().getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
    }
    /**
     * 指纹是否开启
     * @param userCode 用户编码
     * @return true 开启了
     * */
    public boolean isLocked(String userCode){
        if (TextUtils.isEmpty(userCode)) {
            return false;
        }
        String locks = SharedPreferencesUtils.getString(KEY_LCOK_FP, "");
        boolean isLocked = false;
        if (locks != null && !locks.equals("")) {
            if (userCodeList == null) {
                userCodeList = new ArrayList<>();
                userCodeList = (List<String>) new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(locks, new TypeToken<List<String>>() {}.getType());
            }
            if (userCodeList == null || userCodeList.size() == 0) {
                return isLocked;
            } else {
                for (int i = 0; i < userCodeList.size(); i++) {
                    String userCodeTmp = userCodeList.get(i);
                    if (userCodeTmp != null && userCodeTmp.equals(userCode)) {
                        isLocked = true;
                        break;
                    }
                }
            }
        }
        return isLocked;
    }

    /**
     * Adds userCode to the stored list unless it is already there, then writes the list back as
     * JSON. Returns true for any non-empty code, whether newly added or already present, and false
     * for an empty one. When nothing is stored yet, the code goes into the currently cached list,
     * or into a new one if none is cached.
     */
    public boolean lock(String userCode) {
        if (TextUtils.isEmpty(userCode)) {
            return false;
        }
        String locks = SharedPreferencesUtils.getString(KEY_LCOK_FP, "");
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        boolean isLocked = false;
        if (locks != null && locks.length() > 0) {
            userCodeList = (List<String>) gson.fromJson(locks, new TypeToken<List<String>>() {}.getType());
            if (userCodeList == null) {
                userCodeList = new ArrayList<>();
            }
            if (userCodeList == null || userCodeList.size() == 0) {

            } else {
                for (int i = 0; i < userCodeList.size(); i++) {
                    String userCodeTmp = userCodeList.get(i);
                    if (userCodeTmp != null && userCodeTmp.equals(userCode)) {
                        isLocked = true;
                        break;
                    }
                }
            }
        }
        if (!isLocked) {
            if (userCodeList == null) {
                userCodeList = new ArrayList<>();
            }
            userCodeList.add(userCode);
            SharedPreferencesUtils.setString(KEY_LCOK_FP, gson.toJson(userCodeList));
            isLocked = true;
        }
        return isLocked;
    }

    /**
     * When the code is found, removes the first entry equal to userCode and writes the remaining
     * list back. An empty code, or one not in the list, leaves preferences untouched.
     */
    public boolean unlock(String userCode) {
        if (TextUtils.isEmpty(userCode)) {
            return false;
        }
        String locks = SharedPreferencesUtils.getString(KEY_LCOK_FP, "");
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        boolean isLocked = false;
        if (locks != null && locks.length() > 0) {
            userCodeList = (List<String>) gson.fromJson(locks, new TypeToken<List<String>>() {
            }.getType());
            if (userCodeList == null) {
                userCodeList = new ArrayList<>();
            }
            if (userCodeList == null || userCodeList.size() == 0) {

            } else {
                for (int i = 0; i < userCodeList.size(); i++) {
                    String userCodeTmp = userCodeList.get(i);
                    if (userCodeTmp != null && userCodeTmp.equals(userCode)) {
                        isLocked = true;
                        break;
                    }
                }
            }
        }
        if (isLocked) {
            if (userCodeList != null) {
                userCodeList.remove(userCode);
                SharedPreferencesUtils.setString(KEY_LCOK_FP, gson.toJson(userCodeList));
            }
        }
        return false;
    }

    /**
     * 判断android版本及指纹权限
     */
    public boolean checkFingerprintPermission(Context context) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 是否支持指纹硬件
     */
    public boolean isSupportFingerprint() {
        init();
        return checkFingerprintPermission(VPClient.getInstance().getApplicationContext()) && managerCompat.isHardwareDetected();
    }

    /**
     * 判断是否开启指纹
     */
    public boolean isOpenFingerprint() {
        init();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (keyguardManager.isKeyguardSecure()) {
                return managerCompat.hasEnrolledFingerprints();
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
    /**
     * Receives the outcome of callFingerPrint. That is either one of the three setup failures, or
     * a start notification followed by the forwarded authentication callbacks, plus cancel when
     * the signal is cancelled.
     */
    public interface OnCallBackListenr {
        void onSupportFailed();

        void onInsecurity();

        void onEnrollFailed();

        void onAuthenticationStart();

        void onAuthenticationError(int errMsgId, CharSequence errString);

        void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result);

        void onAuthenticationFailed();

        void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

        void cancel();
    }

    /**
     * 调用指纹识别
     */
    public void callFingerPrint(final OnCallBackListenr listener) {
        if (!checkFingerprintPermission(VPClient.getInstance().getApplicationContext())) {
            return;
        }
        init();
        if (!managerCompat.isHardwareDetected()) {
            if (listener != null)
                listener.onSupportFailed();
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!keyguardManager.isKeyguardSecure()) {
                if (listener != null)
                    listener.onInsecurity();
                return;
            }
        }
        if (!managerCompat.hasEnrolledFingerprints()) {
            if (listener != null)
                listener.onEnrollFailed();
            return;
        }
        if (listener != null)
            listener.onAuthenticationStart();
        // Each call replaces the static signal with a fresh one, so cancel() reaches only the most
        // recent authentication.
        cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                if (listener != null)
                    listener.cancel();

            }
        });
        // No crypto object and flags 0 are passed, so the result carries no cipher bound to the
        // match. The null handler leaves callback threading to the framework default.
        managerCompat.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                if (listener != null)
                    listener.onAuthenticationError(errMsgId, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                if (listener != null)
                    listener.onAuthenticationHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                if (listener != null)
                    listener.onAuthenticationSucceeded(result);
            }

            @Override
            public void onAuthenticationFailed() {
                if (listener != null)
                    listener.onAuthenticationFailed();
            }

        },null);
    }
    /**
     * 取消监听
     */
    public void cancel() {
        if (cancellationSignal != null)
            cancellationSignal.cancel();
    }
}
