/*
 * Lets the user set a new password in two steps: request a verification code for a phone number
 * and enter it, then type the new password twice. The code returned through ContactRequestUtil is
 * kept in validateCode and compared with the typed code before the password section is shown. When
 * VAppConfigManager disables message sending, the code step is hidden and the password section
 * shows at once. The password is sent as request 161, and its reply reaches changePasswordSuccess
 * or changePasswordFail through the names registered in registerRequestHandler. A successful
 * change logs the user out, clears the saved password and opens the login screen.
 */
package com.dorlaria.mine;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.igexin.sdk.PushManager;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.LogoutEvent;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.contact.utils.ContactRequestUtil;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.CtxUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.VAppConfigManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    protected EditText etPhone;
    protected EditText etValidateCode;
    protected EditText etNewPwd;
    protected EditText etNewPwdAgain;
    protected TextView btnSend;
    protected TextView btnNext;
    protected TextView btnSure;
    /**
     * Code returned by the server. It stays null until a code request succeeds, so the next step
     * is refused before then.
     */
    protected String validateCode;
    /**
     * Created once by startTimer and reused for later sends; cancelled in onDestroy.
     */
    protected CountDownTimer timer;
    protected String phone;
    protected LinearLayout llValidateCode;
    protected LinearLayout llChangePwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        // An optional "phone" extra from the caller; initView uses it to fill and lock the phone
        // field.
        phone = getIntent().getStringExtra("phone");

        initView();
    }

    /**
     * Counts down Constant.VALIDATE_CODE_COUNT_TIME milliseconds in one-second ticks, keeping the
     * send button disabled until onFinish restores it. The timer is built on first use and started
     * on each call.
     */
    protected void startTimer() {
        if (timer == null)
            timer = new CountDownTimer(Constant.VALIDATE_CODE_COUNT_TIME, 1000) {
                @Override
                public void onTick(long l) {
                    btnSend.setEnabled(false);
                    btnSend.setClickable(false);
                    btnSend.setPressed(true);
                    // Shows whole seconds left. l is the remaining time in milliseconds, so 45300
                    // shows 45 because integer division drops the fraction.
                    btnSend.setText(getString(R.string.get_validate_code_again, l / 1000));
                }

                @Override
                public void onFinish() {
                    btnSend.setEnabled(true);
                    btnSend.setClickable(true);
                    btnSend.setPressed(false);
                    btnSend.setText(getString(R.string.get_validate_code));
                }
            };

        timer.start();
    }

    protected void initView() {
        llValidateCode = findViewById(R.id.ll_validate_code);
        llChangePwd = findViewById(R.id.ll_change_pwd);
        etPhone = findViewById(R.id.et_phone);
        etValidateCode = findViewById(R.id.et_validate_code);
        etNewPwd = findViewById(R.id.et_new_pwd);
        etNewPwdAgain = findViewById(R.id.et_new_pwd_again);
        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        btnSure = findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(this);

        // A phone given by the caller is fixed, so the code is always requested for that number.
        if (!TextUtils.isEmpty(phone)) {
            etPhone.setText(phone);
            etPhone.setEnabled(false);
            etPhone.setFocusable(false);
        }

        // With message sending off there is no code to check, so the user goes straight to the
        // password section.
        if (!VAppConfigManager.getInstance().isSendMessageEnable()) {
            llValidateCode.setVisibility(View.GONE);
            llChangePwd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.change_pwd));
    }

    @Override
    public void onClick(View v) {
        // The trimmed phone must be non-empty and exactly 11 characters long; otherwise a hint is
        // shown and nothing is sent.
        if (v.getId() == R.id.btn_send) {
            String phone = etPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                toast(getString(R.string.input_phone));
                return;
            } else if (phone.length() != 11) {
                toast(getString(R.string.input_correct_phone));
                return;
            }
            // The countdown starts before the request returns, so repeated taps are blocked while
            // it is pending. onFail undoes this.
            startTimer();
            ContactRequestUtil.getValidateCode(1, this, phone, new ContactRequestUtil.onValidateCodeListener() {
                @Override
                public void onSuccess(String validateCode) {
                    setValidateCode(validateCode);
                    toast(getString(R.string.get_validate_code_success));
                }

                @Override
                public void onFail(String msg) {
                    if (timer != null) {
                        timer.cancel();
                        // cancel alone does not run onFinish, so it is called directly to
                        // re-enable the send button and reset its label.
                        timer.onFinish();
                    }
                    toast(getString(R.string.get_validate_code_fail));
                }
            });
        } else if (v.getId() == R.id.btn_next) {
            String code = etValidateCode.getText().toString().trim();
            // A missing server code is reported before an empty or wrong typed code. The
            // comparison is exact and case-sensitive, after trimming the input.
            if (TextUtils.isEmpty(validateCode)) {
                toast(getString(R.string.get_validate_code_tip));
            } else if (TextUtils.isEmpty(code)) {
                toast(getString(R.string.input_validate_code));
            } else if (!code.equals(validateCode)) {
                toast(getString(R.string.input_validate_correct_code));
            } else {
                llValidateCode.setVisibility(View.GONE);
                llChangePwd.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.btn_sure) {
            String pwd = etNewPwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                toast(getString(R.string.input_new_pwd));
            } else {
                // Both entries are trimmed before comparing, so surrounding spaces are neither
                // saved nor counted as a mismatch.
                String again = etNewPwdAgain.getText().toString().trim();
                if (!pwd.equals(again)) {
                    toast(getString(R.string.two_input_pwd_no_same));
                } else {
                    changePassword(pwd);
                }
            }
        }
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    protected void changePassword(String pwd) {
        // The mask stays up until changePasswordSuccess or changePasswordFail hides it when
        // request 161 completes.
        showMask("", getString(R.string.change_pwd));
        VPClient.sendRequest(161, new Object[]{"userId", VPClient.getUserId(), "newPwd", pwd});
    }

    public void changePasswordSuccess(HashMap<String, Object> result) {
        hideMask();
        // Anything other than an errCode of "S", in either case, counts as failure. String.valueOf
        // lets a non-string code be compared; for example, a null value becomes "null" and fails.
        if (result == null || !result.containsKey("errCode")) {
            toast(getString(R.string.change_pwd_fail));
        } else {
            if ("S".equalsIgnoreCase(String.valueOf(result.get("errCode")))) {
                toast(getString(R.string.change_pwd_success));
                // RESULT_OK is set before logout, which finishes this screen when a login screen
                // can be opened.
                setResult(RESULT_OK);
                logout(true);
            } else {
                toast(getString(R.string.change_pwd_fail));
            }
        }

    }

    public void changePasswordFail(RequestErrorEvent errorEvent) {
        hideMask();
        if (errorEvent != null && errorEvent.exception != null) {
            // Only a missing connection gets its own message, which is stored back into the event.
            // Every other error falls through to the generic failure toast.
            if (errorEvent.exception instanceof NoConnectionError) {
                errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
                toast(errorEvent.errMsg);
                return;
            }
        }
        toast(getString(R.string.change_pwd_fail));
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer update the button after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void registerRequestHandler() {
        // These strings must match the handler method names in this class.
        requestCompleteListener.put(161, "changePasswordSuccess");
        requestErrorListener.put(161, "changePasswordFail");
    }

    /**
     * Tears down the session in a fixed order: announce the logout on EventBus, drop the current
     * user and data manager, clear the chat client, turn off push, reset the file path and remove
     * all notifications. With isClearUserPwd the saved "userPwd" is overwritten.
     */
    protected void logout(boolean isClearUserPwd) {
        //注销
        LogoutEvent event = new LogoutEvent();
        EventBus.getDefault().post(event);

        VPClient.getInstance().setCurrentUser(null);
        VPClient.getInstance().setDaoManager(null);

        VPIMClient.getInstance().clear();
        PushManager.getInstance().turnOffPush(VPClient.getInstance().getApplicationContext());
        VPClient.getInstance().initFilePath(null);

        NotificationManager notificationManager = (NotificationManager) VPClient.getInstance().getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        if (isClearUserPwd) {
            SharedPreferencesUtils.setString("userPwd", "");
        }
        // If no activity answers ACTION_LOGIN, this screen stays open and only a toast is shown.
        if (CtxUtils.isIntentExisting(this, ActionConstans.ACTION_LOGIN)) {
            Intent intent = new Intent();
            intent.setAction(ActionConstans.ACTION_LOGIN);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, ActionConstans.ACTION_LOGIN + "is not exist", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the keyboard when a touch ends outside the focused EditText. The event is dispatched
     * normally first, so taps on other views still work.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        View v = getCurrentFocus();

        boolean ret = super.dispatchTouchEvent(event);

        //点击的是输入框区域，保留点击EditText的事件
        if (v != null && v instanceof EditText) {

            View view = getCurrentFocus();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Converts the raw screen point into the view's parent coordinates so it can be
            // compared with getLeft, getRight, getTop and getBottom. For example, with left 20,
            // on-screen x 40 and raw x 100, x is 100 + 20 - 40 = 80, which is inside when getRight
            // is greater than 80.
            float x = event.getRawX() + view.getLeft() - location[0];
            float y = event.getRawY() + view.getTop() - location[1];
            if (event.getAction() == MotionEvent.ACTION_UP && (x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y > view.getBottom())) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }

        }
        return ret;
    }
}
