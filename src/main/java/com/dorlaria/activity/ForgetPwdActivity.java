/*
 * Lets a user reset a password: the account comes from a non-empty "account" intent extra or from
 * the account field, the send button asks the server for a verification code (request 326) and
 * starts a countdown that locks the button, and the confirm button checks the new password pair
 * and, when messaging is enabled, compares the typed code with the code kept from the send reply
 * before sending request 328. registerRequestHandler ties each request number to the success and
 * failure handlers below. The fields account, validateCode and timer are shared between the click
 * handler, the reply handlers and the countdown.
 */
package com.dorlaria.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.utils.VAppConfigManager;
import com.dorlaria.widget.ClearEditText;

import java.util.HashMap;

/**
 * 找回密码（输入账号和新密码）
 *
 */

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{

    protected EditText etAccount,etCode,etNewPwd,etNewPwdAgain;
    protected TextView btnSend;
    protected TextView btnSure;
    protected CountDownTimer timer;
    /**
     * Code taken from a successful send reply; it is reset to empty when the countdown ends, so a
     * code typed after expiry no longer matches.
     */
    protected String validateCode = "";

    protected RelativeLayout rlValidate;

    protected String account;
    /**
     * True only when the intent carried a non-empty account; the click handler then keeps that
     * value instead of rereading the field.
     */
    protected boolean isHasAccount = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        // The assignment inside the condition stores the extra in account even when it is empty,
        // but isHasAccount is set only for a non-empty value.
        if(getIntent().hasExtra("account") && !StringUtils.isNullOrEmpty(account = getIntent().getStringExtra("account"))){
            isHasAccount = true;
        }
        // initView must run after isHasAccount is decided, because it chooses which rows to show
        // from that flag.
        initView();
        computeBottomView();
        initNewUi();
    }

    protected void setContentView(){
        setContentView(R.layout.activity_forgetpwd_account);
    }

    protected void computeBottomView() {
        bottomView = findViewById(R.id.view_bottom);
        if (bottomView != null) {
            int height = getResources().getDisplayMetrics().heightPixels;
            // The bottom spacer takes 24% of the screen height, e.g. 1920 px gives 460.8, cast
            // down to 460.
            bottomView.getLayoutParams().height = (int)(height*0.24);
        }
    }

    View bottomView;

    public void initNewUi(){
        TextView textView = (TextView) findViewById(R.id.text_cancel);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void startTimer() {
        // The timer is built once and reused; CountDownTimer.start restarts it from the full
        // duration on each later send.
        if (timer == null) {
            timer = new CountDownTimer(Constant.VALIDATE_CODE_COUNT_TIME, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    btnSend.setEnabled(false);
                    btnSend.setClickable(false);
                    btnSend.setPressed(true);
                    // Shows the remaining whole seconds, e.g. 59400 ms left displays 59.
                    btnSend.setText(getString(R.string.get_validate_code_again, millisUntilFinished / 1000));
                }
                @Override
                public void onFinish() {
                    // Clearing the stored code on expiry makes any later confirm fail the code
                    // comparison until a new code is fetched.
                    validateCode = "";
                    btnSend.setEnabled(true);
                    btnSend.setClickable(true);
                    btnSend.setPressed(false);
                    btnSend.setText(getString(R.string.get_validate_code));
                }
            };
            timer.start();
        } else {
            timer.start();
        }
    }

    protected void initView() {
        etAccount = (EditText) findViewById(R.id.edit_forgetpwd_account);
        etCode = (EditText) findViewById(R.id.edit_forgetpwd_validate_code);
        etNewPwd = (EditText) findViewById(R.id.edit_forgetpwd_new_pwd);
        etNewPwdAgain = (EditText) findViewById(R.id.edit_forgetpwd_new_pwd_again);
        btnSend = (TextView) findViewById(R.id.btn_forgetpwd_send);
        btnSend.setOnClickListener(this);
        btnSure = (TextView) findViewById(R.id.btn_forgetpwd_sure);
        btnSure.setOnClickListener(this);
        // Keeps account in step with the field, including the prefilled text set below, since
        // setText also fires this watcher.
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                account = s.toString();
            }
        });

        // With a prefilled account the text is filled with the cursor at the end, and the compound
        // drawables are removed in a posted Runnable so it runs after the view has been laid out.
        if(isHasAccount) {
            final ClearEditText etTemp = (ClearEditText) etAccount;
            if (!TextUtils.isEmpty(account)) {
                etAccount.setText(account);
                etAccount.setSelection(account.length());
            }
            etTemp.post(new Runnable() {
                @Override
                public void run() {
                    etTemp.setCompoundDrawables(null, null, null, null);
                }
            });
        }else{
            // Without a prefilled account the account row is made visible so the user can type
            // one.
            findViewById(R.id.rl_account).setVisibility(View.VISIBLE);
        }

        rlValidate = (RelativeLayout)findViewById(R.id.rl_validate);
        // When messaging is disabled, the code row and the account row are both hidden, and the
        // confirm path skips the account and code checks.
        if(!VAppConfigManager.getInstance().isSendMessageEnable()){
            rlValidate.setVisibility(View.GONE);
            findViewById(R.id.rl_account).setVisibility(View.GONE);
        }
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.change_pwd));
    }

    @Override
    public void onClick(View v) {
        //点击发送
        if (v.getId() == R.id.btn_forgetpwd_send) {
            // The field is reread only when no account came from the intent.
            if(!isHasAccount) {
                account = etAccount.getText().toString().trim();
            }
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, getString(R.string.forgetpwd_account_input_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // The countdown starts before the request; the failure paths in the send handlers
            // cancel it and restore the button.
            startTimer();
            //发送请求
            Log.e("cxy", account);
            VPClient.sendRequest(326, new Object[]{"account", account});
        }
        //点击确定
        else if (v.getId() == R.id.btn_forgetpwd_sure) {
            // The account is required here only when messaging is enabled; otherwise request 328
            // carries whatever account was last set by the intent or the watcher.
            if(VAppConfigManager.getInstance().isSendMessageEnable()) {
                if (!isHasAccount) {
                    account = etAccount.getText().toString().trim();
                }
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(this, getString(R.string.forgetpwd_account_input_error), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            String pwd = etNewPwd.getText().toString().trim();
            if(TextUtils.isEmpty(pwd)){
                toast(getString(R.string.input_new_pwd));
                return;
            }

            String pwd2 = etNewPwdAgain.getText().toString().trim();
            // Both entries are trimmed before comparing, so "abc " and "abc" count as the same
            // password.
            if(!(pwd.equals(pwd2))){
                toast(getString(R.string.two_input_pwd_no_same));
                return;
            }
            if(VAppConfigManager.getInstance().isSendMessageEnable()) {
                String code = etCode.getText().toString();
                if (StringUtils.isNullOrEmpty(code)) {
                    Toast.makeText(this, getString(R.string.forgetpwd_validatecode_input_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                // An exact, case-sensitive match is required; because code is already known to be
                // non-empty, it can never match the empty validateCode held before a reply arrives
                // or after expiry.
                if (!code.equals(validateCode)) {
                    Toast.makeText(this, getString(R.string.forgetpwd_validatecode_input_error), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            VPClient.sendRequest(328, new Object[]{"account", account,"newPwd",pwd});
        }
    }

    /**
     * 根据账号修改密码失败
     * @param ev
     */
    public void changePasswordByAccountFail(RequestErrorEvent ev) {
        // A NoConnectionError replaces the message with the no-network text, and an empty message
        // falls back to the generic request error.
        hideMask();
        if (ev != null && ev.exception != null && (ev.exception instanceof NoConnectionError)) {
            ev.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
        }
        if (TextUtils.isEmpty(ev.errMsg)) {
            ev.errMsg = getString(R.string.request_error);
        }
        Toast.makeText(this, ev.errMsg, Toast.LENGTH_SHORT).show();

    }

    /**
     * 根据账号修改密码
     * @param map
     */
    public void changePasswordByAccountSuccess(HashMap<String, Object> map) {
        // errCode "S" (any case) means success and closes the screen; "E" shows the server's
        // errMsg or a generic one; a missing key becomes the string "null" through String.valueOf
        // and matches neither branch, so nothing is shown.
        hideMask();
        if (map != null && map.size() > 0) {
            String errCode = String.valueOf(map.get("errCode"));
            if (!TextUtils.isEmpty(errCode) && "S".equalsIgnoreCase(errCode)) {
                Toast.makeText(this, getString(R.string.forgetpwd_changepwd_success), Toast.LENGTH_SHORT).show();
                finish();
            } else if (!TextUtils.isEmpty(errCode) && "E".equalsIgnoreCase(errCode)) {
                String errMsg = (String) map.get("errMsg");
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getString(R.string.request_error);
                }
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据账号发送验证码失败
     */

    public void sendValidateCodeToAccountFail(RequestErrorEvent ev) {
        // Same message rules as the password failure, with a code-specific fallback, and the
        // countdown is stopped so the user can request again at once.
        hideMask();
        if (ev != null && ev.exception != null && (ev.exception instanceof NoConnectionError)) {
            ev.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
        }
        if (TextUtils.isEmpty(ev.errMsg)) {
            ev.errMsg = getString(R.string.forgetpwd_validatecode_error);
        }
        Toast.makeText(this, ev.errMsg, Toast.LENGTH_SHORT).show();
        if (timer != null) {
            timer.cancel();
            btnSend.setEnabled(true);
            btnSend.setClickable(true);
            btnSend.setPressed(false);
            btnSend.setText(getString(R.string.get_validate_code));
        }
    }

    /**
     * 根据账号发送验证码
     * @param map
     */
    public void sendValidateCodeToAccountSuccess(HashMap<String, Object> map) {
        hideMask();
        if (map != null && map.size() > 0) {
            String errCode = String.valueOf(map.get("errCode"));
            if (!TextUtils.isEmpty(errCode) && "S".equalsIgnoreCase(errCode)) {
                // A success reply without a non-empty validateCode is treated as a failure: the
                // user is told and the send button is unlocked.
                validateCode = map.containsKey("validateCode") ? (String) map.get("validateCode") : "";
                if (StringUtils.isNullOrEmpty(validateCode)) {
                    Toast.makeText(this, getString(R.string.forgetpwd_validatecode_error), Toast.LENGTH_SHORT).show();
                    if (timer != null) {
                        timer.cancel();
                        btnSend.setEnabled(true);
                        btnSend.setClickable(true);
                        btnSend.setPressed(false);
                        btnSend.setText(getString(R.string.get_validate_code));
                    }
                }
            } else if (!TextUtils.isEmpty(errCode) && "E".equalsIgnoreCase(errCode)) {
                // On an "E" reply the server message is shown and the countdown is cancelled so
                // another code can be requested.
                String errMsg = (String) map.get("errMsg");
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getString(R.string.request_error);
                }
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                if (timer != null) {
                    timer.cancel();
                    btnSend.setEnabled(true);
                    btnSend.setClickable(true);
                    btnSend.setPressed(false);
                    btnSend.setText(getString(R.string.get_validate_code));
                }
            }
        } else {
            // An empty or null reply also unlocks the send button.
            Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
            if (timer != null) {
                timer.cancel();
                btnSend.setEnabled(true);
                btnSend.setClickable(true);
                btnSend.setPressed(false);
                btnSend.setText(getString(R.string.get_validate_code));
            }
        }

    }

    @Override
    protected void registerRequestHandler() {
        // Each request number is tied to a success and a failure handler by method name, so
        // renaming any of these four methods breaks the link.
        requestCompleteListener.put(326, "sendValidateCodeToAccountSuccess");
        requestErrorListener.put(326, "sendValidateCodeToAccountFail");
        requestCompleteListener.put(328, "changePasswordByAccountSuccess");
        requestErrorListener.put(328, "changePasswordByAccountFail");
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating btnSend after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

}
