/*
 * An unlock screen that accepts the user's stored gesture pattern or, when the current user has
 * fingerprint unlock enabled, a fingerprint; either success sets RESULT_OK and finishes. onCreate
 * runs initView before initIntent, so the fingerprint check uses the userCode that initView read
 * from the current user. The isCallFingerPrint flag keeps one fingerprint scan running at a time:
 * onStop cancels the scan and clears the flag, and onRestart or the delayed authRunnable start it
 * again. The forgot-password link opens a login screen, and a successful login also ends the lock.
 */
package com.dorlaria.mine;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.utils.ApkInfoUtil;
import com.dorlaria.utils.AppLockUtils;
import com.dorlaria.utils.CtxUtils;
import com.dorlaria.utils.FingerprintLockUtil;
import com.dorlaria.utils.GestureLockUtil;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.GestureLockView;
import com.dorlaria.widget.XCRoundRectImageView;

public class GestureUnLockActivity extends BaseActivity {
    /**
     * Tip text color, used for both the success and the failure message.
     */
    protected String colorTip = "#959BB4";
    /**
     * Request code for the login screen, matched again in onActivityResult.
     */
    protected int REQUEST_CODE_UNLOCK = 1;
    /**
     * Stays empty if there is no current user, and the gesture and fingerprint lookups are then
     * keyed by the empty string.
     */
    protected String userCode = "";
    private XCRoundRectImageView avatarImage;
    private GestureLockView gestureLockView;
    private TextView textview;
    private Animation animation;
    private boolean isFingerprint = false;
    /**
     * True while a fingerprint scan is active; it is cleared on cancel, on lockout and in onStop.
     */
    protected boolean isCallFingerPrint = false;
    protected Toast mToast = null;
    /**
     * Created only when fingerprint unlock is on; toastShowMsg skips the auto-dismiss when it is
     * null.
     */
    protected Handler toastHander = null;
    protected Handler authHander = null;
    /**
     * Seconds shown in the lockout message and used to time the retry; set to 60 on Meizu devices.
     */
    protected int lockSec = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gesture_unlock);
        // Must come before initIntent, which reads userCode.
        initView();
        initIntent();
    }

    @Override
    protected void registerRequestHandler() {
    }

    protected void initIntent() {
        // Re-evaluated on every call, including from onNewIntent.
        isFingerprint = FingerprintLockUtil.getInstance().isLocked(userCode);
        if (isFingerprint) {
            mToast = new Toast(this);
            mToast.setDuration(Toast.LENGTH_SHORT);
            // Handlers are created once and reused, so callbacks posted earlier can still be
            // removed.
            if (toastHander == null) {
                toastHander = new Handler();
            }
            if (authHander == null) {
                authHander = new Handler();
            }
            if (ApkInfoUtil.isMeizu()) {
                lockSec = 60;
            }
            // Does nothing if a scan is already running.
            startFingerprintAuthentication();
        }
    }

    public void initView() {
        String imgUrl = "";
        MpUsers mpUsers = VPClient.getInstance().getCurrentUser();
        if (mpUsers != null) {
            imgUrl = mpUsers.avatar;
            userCode = mpUsers.userCode;
        }
        avatarImage = (XCRoundRectImageView) findViewById(R.id.img_gesture_unlock_avatar);
        ImageLoaderUtils.loadAvatar(this, avatarImage, imgUrl);
        gestureLockView = (GestureLockView) findViewById(R.id.lockview_gesture_unlock);
        textview = (TextView) findViewById(R.id.text_gesture_unlock_tip);
        // Shake for the failure tip: slides between -20 and 20 px in 50 ms steps, reversing
        // direction, three passes in all (one run plus two repeats), about 150 ms.
        animation = new TranslateAnimation(-20, 20, 0, 0);
        animation.setDuration(50);
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);
        findViewById(R.id.text_gesture_unlock_forgetpwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLogin();
            }
        });
        // The view compares each drawn gesture with this stored pattern for userCode.
        String pwd = GestureLockUtil.getInstance().getLockPwd(userCode);
        showUnLockView(pwd);
    }

    protected void toLoginActivity() {
        Intent intent = new Intent();
        intent.setAction(ActionConstans.ACTION_LOGIN);
        intent.putExtra("isUnlockGesture", true);
        // The login result comes back to onActivityResult under REQUEST_CODE_UNLOCK.
        startActivityForResult(intent, REQUEST_CODE_UNLOCK);
    }

    protected void toLoginUserActivity() {
        Intent intent = new Intent();
        intent.setAction(ActionConstans.ACTION_LOGIN_USER);
        intent.putExtra("isUnlockGesture", true);
        startActivityForResult(intent, REQUEST_CODE_UNLOCK);
    }

    private void showUnLockView(String pwd) {
        gestureLockView.setKey(pwd);
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String key) {
                // On failure the screen stays open, and this code sets no limit on retries.
                if (success) {
                    textview.setTextColor(Color.parseColor(colorTip));
                    textview.setVisibility(View.VISIBLE);
                    textview.setText(getString(R.string.setting_gestureunlock_success));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    textview.setTextColor(Color.parseColor(colorTip));
                    textview.setVisibility(View.VISIBLE);
                    textview.setText(getString(R.string.setting_gestureunlock_fail));
                    textview.startAnimation(animation);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of the locked content, and result code 123 keeps it
        // apart from RESULT_OK.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
        setResult(123);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result leaves the lock screen open.
        if (requestCode == REQUEST_CODE_UNLOCK && resultCode == RESULT_OK) {
            String lastAccount = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");//最后一次登录的用户编号
            // The stored gesture is cleared only when both codes are non-empty and match without
            // regard to case; the screen still finishes with RESULT_OK either way.
            if (!StringUtils.isNullOrEmpty(lastAccount) && !StringUtils.isNullOrEmpty(userCode) && userCode.equalsIgnoreCase(lastAccount)) {
                GestureLockUtil.getInstance().clearLockPwd(userCode);
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The foreground flag is set 500 ms after creation rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLockUtils.isCurrentRunningForeground = true;
            }

        }, 500);
    }

    // fingerPrint Start
    protected void startFingerprintAuthentication() {
        // Starts a scan only if none is running and fingerprint unlock is enabled for this user.
        if (!isCallFingerPrint && isFingerprint) {
            isCallFingerPrint = true;
            FingerprintLockUtil.getInstance().callFingerPrint(new FingerprintLockUtil.OnCallBackListenr() {
                @Override
                public void onInsecurity() {

                }

                @Override
                public void onAuthenticationStart() {

                }

                @Override
                public void onEnrollFailed() {

                }

                @Override
                public void onSupportFailed() {

                }

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    // System errors are shown only for codes up to 10, other than canceled and
                    // lockout; a cancel gives no message.
                    if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED
                            && errMsgId != FingerprintManager.FINGERPRINT_ERROR_LOCKOUT && errMsgId <= 10) {
                        toastShowMsg("" + errString.toString());//指纹识别出现系统错误
                    }
                    if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                        toastShowMsg(String.format(getString(R.string.toast_fingerprint_unloack_more_error), lockSec));
                        // On lockout the scan is stopped and a retry is scheduled one second past
                        // the stated wait, for example (30 + 1) * 1000 = 31000 ms; removing the
                        // old callback first keeps only one retry pending.
                        FingerprintLockUtil.getInstance().cancel();
                        isCallFingerPrint = false;
                        authHander.removeCallbacks(authRunnable);
                        authHander.postDelayed(authRunnable, (lockSec + 1) * 1000);

                    }
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    // The too-fast hint and codes above 10 are not shown.
                    if (helpMsgId != FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST && helpMsgId <= 10) {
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
                    // A non-matching finger only shows a toast; isCallFingerPrint stays set.
                    toastShowMsg(getString(R.string.toast_fingerprint_unloack_error));//指纹识别失败
                }

                @Override
                public void cancel() {
                    // Clearing the flag lets onRestart or authRunnable start a new scan.
                    isCallFingerPrint = false;
                }

            });
        }
    }


    //fingerPrint End


    protected void toLogin() {
        // Prefers the ACTION_LOGIN_USER screen, falls back to ACTION_LOGIN, and only shows a toast
        // if neither can be resolved.
        if (CtxUtils.isIntentExisting(this, ActionConstans.ACTION_LOGIN_USER)) {
            toLoginUserActivity();
        } else if (CtxUtils.isIntentExisting(this, ActionConstans.ACTION_LOGIN)) {
            toLoginActivity();
        } else {
            Toast.makeText(this, ActionConstans.ACTION_LOGIN + "is not exist", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // initView is not rerun here, so userCode and the gesture key stay as read in onCreate.
        initIntent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops scanning while the screen is hidden and drops any pending retry; onRestart starts
        // scanning again.
        FingerprintLockUtil.getInstance().cancel();
        isCallFingerPrint = false;
        if (authHander != null && authRunnable != null) {
            authHander.removeCallbacks(authRunnable);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startFingerprintAuthentication();
    }

    protected void toastShowMsg(String msg) {
        // Null or empty messages are ignored.
        if (StringUtils.isNullOrEmpty(msg)) {
            return;
        }
        if (mToast != null) {
            // Cancelling the previous toast makes a new message replace it instead of queuing
            // behind it.
            mToast.cancel();
        }
        mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        mToast.show();

        if (toastHander != null) {
            toastHander.removeCallbacks(runnable);
            // Restarting the 1500 ms timer on each message means the dismiss delay counts from the
            // latest one.
            toastHander.postDelayed(runnable, 1500);
        }
    }

    /**
     * Dismisses the current toast; toastShowMsg posts it after each message.
     */
    protected Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mToast != null) {
                mToast.cancel();
            }
        }
    };

    /**
     * Retry posted after a lockout; it takes effect only if no scan is running by then.
     */
    protected Runnable authRunnable = new Runnable() {
        @Override
        public void run() {
            startFingerprintAuthentication();
        }
    };
}
