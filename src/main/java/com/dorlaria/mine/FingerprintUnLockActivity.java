/*
 * Shows a fingerprint prompt with the user's avatar and finishes with RESULT_OK once a fingerprint
 * matches. In the default unlock mode, back sends the user to the home screen, and a forgot link
 * opens a login screen whose RESULT_OK also unlocks. In clear mode, used when turning the lock
 * off, the forgot link is hidden and back simply finishes. Authentication runs through
 * FingerprintLockUtil, guarded by isCallFingerPrint so only one call is active. It is stopped in
 * onStop, restarted in onRestart, and retried after a lockout delay.
 */
package com.dorlaria.mine;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.utils.ApkInfoUtil;
import com.dorlaria.utils.CtxUtils;
import com.dorlaria.utils.FingerprintLockUtil;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.StringUtils;

/**
 * 指纹解锁会话
 */

public class FingerprintUnLockActivity extends BaseActivity {

    private ImageView imgAvatar;
    /**
     * Request code for the login screen started from the forgot link.
     */
    protected int REQUEST_CODE_UNLOCK = 1;
    protected String userCode = "";
    /**
     * True while an authentication call is active. The cancel callback, a lockout and onStop clear
     * it so the next start is allowed.
     */
    protected boolean isCallFingerPrint = false;
    protected int unlockType = TYPE_UNLOCK;
    public static final int TYPE_UNLOCK = 1;
    public static final int TYPE_CLEARCLOCK = 2;
    protected Toast mToast = null;
    protected Handler toastHander = null;
    protected Handler authHander = null;
    /**
     * Seconds shown in the lockout message and used for the retry delay.
     */
    protected int lockSec = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fingerprint_unlock);
        bindView();
        initIntent();
        mToast = new Toast(this);
        mToast.setDuration(Toast.LENGTH_SHORT);
        toastHander = new Handler();
        authHander = new Handler();
        // When this ApkInfoUtil device check is true, the wait becomes 60 seconds.
        if (ApkInfoUtil.isMeizu()) {
            lockSec = 60;
        }
        startFingerprintAuthentication();
    }

    protected void bindView() {
        imgAvatar = (ImageView) findViewById(R.id.img_fingerprint_unlock_head);
        if (VPClient.getInstance().getCurrentUser() != null) {
            userCode = VPClient.getInstance().getCurrentUser().userCode;
            ImageLoaderUtils.loadAvatar(this, imgAvatar, VPClient.getInstance().getCurrentUser().avatar);
        }
        findViewById(R.id.text_gesture_unlock_forgetpwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toLogin();
            }
        });
    }

    protected void initIntent() {
        // A missing "type" extra means an ordinary unlock.
        unlockType = getIntent().getIntExtra("type", TYPE_UNLOCK);
        if (unlockType == TYPE_CLEARCLOCK) {
            findViewById(R.id.text_gesture_unlock_forgetpwd).setVisibility(View.INVISIBLE);
        }
    }

    protected void startFingerprintAuthentication() {
        if (isCallFingerPrint) {
            return;
        }
        isCallFingerPrint = true;
        FingerprintLockUtil.getInstance().callFingerPrint(new FingerprintLockUtil.OnCallBackListenr() {
            @Override
            public void onAuthenticationStart() {

            }

            @Override
            public void onEnrollFailed() {

            }

            @Override
            public void onInsecurity() {

            }

            @Override
            public void onSupportFailed() {

            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // Cancellation, lockout and codes above 10 are not shown as raw text; lockout gets
                // its own message below.
                if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED
                        && errMsgId != FingerprintManager.FINGERPRINT_ERROR_LOCKOUT && errMsgId <= 10) {
                    toastShowMsg("" + errString.toString());
                }
                if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    toastShowMsg(String.format(getString(R.string.toast_fingerprint_unloack_more_error), lockSec));
                    FingerprintLockUtil.getInstance().cancel();
                    isCallFingerPrint = false;

                    authHander.removeCallbacks(authRunnable);
                    // Retries once the lockout should be over, after lockSec + 1 seconds: 30 gives
                    // 31000 ms and 60 gives 61000 ms. Any pending retry is removed first, so only
                    // one is queued.
                    authHander.postDelayed(authRunnable, (lockSec + 1) * 1000);
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                // Help code 5 and codes above 10 are not shown.
                if (helpMsgId != 5 && helpMsgId <= 10) {
                    toastShowMsg("" + helpString.toString());
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                toastShowMsg(getString(R.string.toast_fingerprint_unloack_error));
            }

            @Override
            public void cancel() {
                isCallFingerPrint = false;
            }
        });
    }

    /**
     * Prefers the ACTION_LOGIN_USER screen and falls back to ACTION_LOGIN; if neither resolves,
     * only a toast is shown.
     */
    protected void toLogin() {
        //判断是否有登录界面
        if (CtxUtils.isIntentExisting(this, ActionConstans.ACTION_LOGIN_USER)) {
            toLoginUserActivity();
        } else if (CtxUtils.isIntentExisting(this, ActionConstans.ACTION_LOGIN)) {
            toLoginActivity();
        } else {
            Toast.makeText(this, ActionConstans.ACTION_LOGIN + "is not exist", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops listening while the screen is hidden and drops any pending lockout retry;
        // onRestart starts listening again.
        FingerprintLockUtil.getInstance().cancel();
        if (authHander != null && authRunnable != null) {
            authHander.removeCallbacks(authRunnable);
        }
        isCallFingerPrint = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startFingerprintAuthentication();
    }

    @Override
    public void onBackPressed() {
        // In unlock mode the prompt cannot be skipped: the home screen is opened and
        // RESULT_CANCELED is returned. In clear mode the screen just finishes, and the settings
        // screen sees a result other than RESULT_OK.
        if (unlockType != TYPE_CLEARCLOCK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            FingerprintUnLockActivity.this.startActivity(intent);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    protected void toLoginActivity() {
        Intent intent = new Intent();
        intent.setAction(ActionConstans.ACTION_LOGIN);
        // Both login routes pass isUnlockGesture as true and wait for the result in
        // onActivityResult.
        intent.putExtra("isUnlockGesture", true);
        startActivityForResult(intent, REQUEST_CODE_UNLOCK);
    }

    protected void toLoginUserActivity() {
        Intent intent = new Intent();
        intent.setAction(ActionConstans.ACTION_LOGIN_USER);
        intent.putExtra("isUnlockGesture", true);
        startActivityForResult(intent, REQUEST_CODE_UNLOCK);
    }

    /**
     * Replaces any visible toast with the new message and cancels it after 1500 ms, so quick
     * bursts of errors do not queue up. Null or empty messages are ignored.
     */
    protected void toastShowMsg(String msg) {
        if (StringUtils.isNullOrEmpty(msg))
            return;
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        mToast.show();
        if (toastHander != null) {
            toastHander.removeCallbacks(runnable);
            toastHander.postDelayed(runnable, 1500);
        }
    }


    protected Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mToast != null)
                mToast.cancel();
        }
    };

    protected Runnable authRunnable = new Runnable() {
        @Override
        public void run() {
            startFingerprintAuthentication();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login from the forgot link counts as an unlock.
        if (requestCode == REQUEST_CODE_UNLOCK && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void registerRequestHandler() {

    }
}
