/*
 * Splash screen that picks the next screen and opens it after a delay. onPostCreate creates and
 * initializes the SIEVPClient singleton, registers with EventBus, chooses the default login class
 * from the saved account and calls checkPermission. intoActivity, an override of the base class
 * hook, may swap in the gesture unlock screen through doGestureLock and then posts the runnable
 * 1500 ms later. The runnable calls intoActivity when isIntoActivity is false; otherwise it starts
 * nextActivity and finishes. onStop cancels the pending runnable and onRestart posts it again, so
 * navigation pauses while the app is in the background.
 */
package com.dorlaria.sie.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.renlero.vchatplus.smom.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.dorlaria.activity.AbstractWelcomeActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.smom.LoginControl;
import com.dorlaria.sie.app.SIEVPClient;
import com.dorlaria.sie.utils.LanguageSettins;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import org.apache.cordova.engine.VPlusWebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.x5engine.X5WebViewEngine;

/**
 * <pre>
 *     desc   : 启动页
 * </pre>
 */
public class WelcomeActivity extends AbstractWelcomeActivity {

    /**
     * Target that the runnable starts. onPostCreate seeds it with defaultLoginClz, and
     * intoActivity assigns it again.
     */
    Class nextActivity;
    /**
     * Filled by initDefaultLoginClass. doGestureLock may replace it with the gesture screen, and
     * every fallback branch in intoActivity uses it.
     */
    Class defaultLoginClz;

    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper and
     * the runnable runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Delay in milliseconds between intoActivity and the runnable firing.
     */
    long delayTime = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        LoginControl.updateConfiguration(this, LanguageSettins.getLanguageCode(this));

        // onCreate already runs on the UI thread, so runOnUiThread runs the X5 init at once
        // instead of queuing it.
        if (VPlusWebViewEngine.gIsNeedX5Core){
            // 在UI线程初始化X5内核
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    X5WebViewEngine.InitX5(getApplicationContext());
                }
            });
        }
    }

    @Override
    public void intoActivity() {
        // Runs first so that, when it switches defaultLoginClz to the gesture screen, the
        // assignments below pick up that class.
        doGestureLock();
        // 判断是否之前有使用过app
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "")) &&
                !TextUtils.isEmpty("")) {
            final String userId = SharedPreferencesUtils.getString("LAST_USER_ID", "0");
            if (userId != null && userId != "" && userId != "0") {
                try {
                    MpUsers users = VPClient.getInstance().getCurrentUser();
                    if (users != null) {
                        CrashReport.setUserId(users.userId + "(" + users.userName + ")");
                        VPClient.getInstance().getLoginManager().initDefaultLoginData(users);
                        nextActivity = MainActivity.class;
                    } else {
                        nextActivity = defaultLoginClz;
                    }
                } catch (Exception e) {
                    nextActivity = defaultLoginClz;
                    e.printStackTrace();
                }
            } else {
                nextActivity = defaultLoginClz;
            }
        } else {
            nextActivity = defaultLoginClz;
        }
        // The runnable starts nextActivity if isIntoActivity is set; otherwise it calls
        // intoActivity again, which posts it once more.
        handler.postDelayed(runnable, delayTime);
    }

    @Override
    protected void onStop() {
        // Without this, the delayed runnable could open the next screen while the splash is
        // stopped.
        handler.removeCallbacks(runnable);
        super.onStop();
    }

    /**
     * handler.post has no delay, so on return the runnable runs on the next message-loop pass
     * instead of waiting another 1500 ms.
     */
    @Override
    protected void onRestart() {
        // 返回前台则重新启动计时器
        handler.post(runnable);
        super.onRestart();
    }

    /**
     * An empty or missing LAST_USER_ACCOUNT selects LoginActivity. Any saved account selects
     * LoginUserActivity.
     */
    private void initDefaultLoginClass(){
        String account = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
        if (StringUtils.isNullOrEmpty(account)){
            defaultLoginClz = LoginActivity.class;
        }
        else {
            defaultLoginClz = LoginUserActivity.class;
        }
    }

    /**
     * Switches defaultLoginClz to GestureUnlockActivity2 only when all of these hold: a long token
     * exists, LAST_USER_ID is set and not "0", a current user exists, gestures are enabled and the
     * decrypted gesture password is non-empty. Any failed check returns and leaves the class as it
     * was.
     */
    private void doGestureLock() {
        String longToken = VPClient.getInstance().getLongToken();
        if (TextUtils.isEmpty(longToken)) {
            // 未登陆过，不需要手势解锁页面
           return;
        }

        final String userId = SharedPreferencesUtils.getString("LAST_USER_ID", "0");
        if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
            return;
        }
        MpUsers users = VPClient.getInstance().getCurrentUser();
        if (users == null) {
            return;
        }
        boolean enableGesture = users.enableGesture;
        String gestureLockPwd = users.getDecryptGesturePwd();
        if (enableGesture && !TextUtils.isEmpty(gestureLockPwd)) {
            defaultLoginClz = GestureUnlockActivity2.class;
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 尚未进入则先执行跳转判断
            if (!isIntoActivity) {
                intoActivity();
            } else {
                // 如果进入了就跳出
                startActivity(new Intent(WelcomeActivity.this, nextActivity));
                // finish removes the splash from the back stack, so Back on the next screen does
                // not return here.
                finish();
            }
        }
    };

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 初始化SIEClient;
        SIEVPClient.setInstance(new SIEVPClient());
        // Creating the client here means its constructor's static values and the URLs set in init
        // are in place before any login screen starts.
        SIEVPClient.getInstance().init(WelcomeActivity.this);
        // Paired with unregister in onDestroy. EventBus throws if the same subscriber registers
        // twice.
        EventBus.getDefault().register(this);

        initDefaultLoginClass();
        // Gives the runnable a target even if intoActivity never reassigns nextActivity.
        nextActivity = defaultLoginClz;
        checkPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Overlay permission exists only from API 23. onResume runs on every return, so the
        // settings page for this package opens again each time until the permission is granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            if(!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
    }
}
