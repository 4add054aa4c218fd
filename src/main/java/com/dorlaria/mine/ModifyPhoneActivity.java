/*
 * Lets the signed-in user change their phone number in two steps. The send button checks the new
 * number, starts a resend countdown and asks ContactRequestUtil for a verification code, which the
 * success callback stores in validateCode. The confirm button compares the typed code with that
 * stored code on the device, then sends request 162 with the number saved at send time. The
 * success handler checks errCode, posts a ContactEvent on EventBus, rewrites the cached phone
 * fields in the local ORMLite tables and closes the screen. newPhone, validateCode and timer are
 * the state these steps share.
 */
package com.dorlaria.mine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.j256.ormlite.dao.Dao;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.ContactEvent;
import com.dorlaria.beans.gen.MpEmployeePositionV;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.contact.utils.ContactRequestUtil;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改手机号
 */
public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText   etNewPhone;
    private EditText   etValidateCode;
    private TextView   btnSend;
    private TextView   btnSure;
    /**
     * Number the code was last requested for. It is set only on a valid send tap and is what
     * modifyMobile submits, so edits to the field after sending are not used.
     */
    private String     newPhone;
    /**
     * Code returned by the server for the last send. It stays null until a request succeeds, and
     * while it is null the confirm step is blocked.
     */
    private String     validateCode;
    /**
     * Created on the first send and reused after that; calling start() on the same instance
     * restarts the countdown from its full duration.
     */
    private CountDownTimer timer;
    /**
     * Looked up lazily in updateLocal and kept for later calls.
     */
    private Dao<MpUsers, Integer> mpUsersDao;
    private Dao<MpEmployeePositionV, Integer> mpEmployeePositionVDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        initView();
    }

    private void initView() {
        etNewPhone = (EditText) findViewById(R.id.et_new_phone);
        etValidateCode = (EditText) findViewById(R.id.et_validate_code);
        btnSend = (TextView) findViewById(R.id.btn_send);
        btnSure = (TextView) findViewById(R.id.btn_sure);
        btnSend.setOnClickListener(this);
        btnSure.setOnClickListener(this);
    }

    private void startTimer() {
        if (timer == null) {
            // Ticks once per second. While it runs, the send button is disabled, so no further
            // code can be requested until onFinish enables it again.
            timer = new CountDownTimer(Constant.VALIDATE_CODE_COUNT_TIME, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    btnSend.setEnabled(false);
                    btnSend.setClickable(false);
                    btnSend.setPressed(true);
                    // Integer division drops the fraction, so 59800 ms left shows as 59.
                    btnSend.setText(getString(R.string.get_validate_code_again, millisUntilFinished / 1000));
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
        } else {
            timer.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons do nothing when the network check fails.
        if (!NetworkUtils.checkNetAndTip(this, "")) {
            return;
        }
        if (v.getId() == R.id.btn_send) {
            String newPhoneStr = etNewPhone.getText().toString().trim();
            if (TextUtils.isEmpty(newPhoneStr)) {
                toast(getString(R.string.input_new_phone));
                return;
            }
            // Only the length is checked, so any 11-character entry passes, while 10 or 12
            // characters are rejected.
            if (newPhoneStr.length() != 11) {
                toast(getString(R.string.input_correct_phone));
                return;
            }
            this.newPhone = newPhoneStr;
            // The countdown starts before the reply arrives, so repeated taps are blocked while
            // the request is pending.
            startTimer();
            ContactRequestUtil.getValidateCode(2,
                    ModifyPhoneActivity.this, newPhoneStr,
                    new ContactRequestUtil.onValidateCodeListener() {
                        @Override
                        public void onSuccess(String validateCode) {
                            setValidateCode(validateCode);
                            toast(getString(R.string.get_validate_code_success));
                        }

                        @Override
                        public void onFail(String msg) {
                            // Cancel stops further ticks, and calling onFinish directly restores
                            // the button at once instead of waiting for the countdown to end.
                            timer.cancel();
                            timer.onFinish();
                            toast(getString(R.string.get_validate_code_fail));
                        }
                    });

        } else if (v.getId() == R.id.btn_sure) {
            String validateCode = etValidateCode.getText().toString().trim();
            // The stored server code is checked first, so a user who never received a code sees
            // the get-code tip rather than an input error.
            if (TextUtils.isEmpty(this.validateCode)) {
                toast(getString(R.string.get_validate_code_tip));
                return;
            }
            if (TextUtils.isEmpty(validateCode)) {
                toast(getString(R.string.input_validate_code));
                return;
            }
            // The trimmed input is compared with the stored code exactly and case-sensitively; the
            // server is not asked to verify the code.
            if (!validateCode.equals(this.validateCode)){
                toast(getString(R.string.input_validate_correct_code));
                return;
            }
            modifyMobile();
        }
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    private void modifyMobile() {
        showMask("", getString(R.string.update_phone));
        // Request 162 carries only the user id and the new number. The result comes back through
        // the handlers named in registerRequestHandler.
        VPClient.sendRequest(162, new Object[]{
                "userId", VPClient.getUserId(),
                "newTel", this.newPhone});
    }

    public void modifyMobileSuccess(HashMap<String, Object> response) {
        hideMask();
        if (response != null && response.containsKey("errCode")) {
            // String.valueOf allows a non-string errCode to be compared, and equalsIgnoreCase
            // accepts 's' as well as 'S'.
            if ("S".equalsIgnoreCase(String.valueOf(response.get("errCode")))) {
                toast(getString(R.string.update_phone_success));
                EventBus.getDefault().post(new ContactEvent(Constant.EVENT_BUS_CODE_UPDATE_PHONE, this.newPhone));
                //本地已下载的手机号更新掉
                updateLocal(this.newPhone);
                // finish runs even when the local update failed, because updateLocal swallows its
                // exceptions.
                finish();
            } else if (response.containsKey("errMsg")) {
                // Any errCode other than S shows the server's errMsg when one is present, and the
                // generic failure text otherwise.
                toast(response.get("errMsg").toString());
            } else {
                toast(getString(R.string.update_phone_fail));
            }
        } else {
            toast(getString(R.string.update_phone_fail));
        }
    }

    /**
     * Writes the new number into telNo of the cached MpUsers rows and otel of the
     * MpEmployeePositionV rows whose USER_ID is the current user, updating matching rows one by
     * one. Any lookup or update exception is printed and swallowed.
     */
    private void updateLocal(String phone) {
        try {
            if (mpUsersDao == null) {
                mpUsersDao = VPClient.getDao(MpUsers.class);
            }
            List<MpUsers> query1 = mpUsersDao.queryForEq("USER_ID", VPClient.getUserId());
            if (query1!= null && query1.size() > 0) {
                for (MpUsers mpUsers : query1) {
                    mpUsers.telNo = phone;
                    mpUsersDao.update(mpUsers);
                }
            }
            if (mpEmployeePositionVDao == null) {
                mpEmployeePositionVDao = VPClient.getDao(MpEmployeePositionV.class);
                List<MpEmployeePositionV> query2 = mpEmployeePositionVDao.queryForEq("USER_ID", VPClient.getUserId());
                if (query2 != null && query2.size() > 0) {
                    for (MpEmployeePositionV mpEmployeePositionV : query2) {
                        mpEmployeePositionV.otel = phone;
                        mpEmployeePositionVDao.update(mpEmployeePositionV);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void modifyMobileFail(RequestErrorEvent event) {
        hideMask();
        // Only a NoConnectionError gets a specific message. Every other error, and a null event,
        // falls through to the generic failure toast.
        if (event != null && event.exception != null && event.exception instanceof NoConnectionError) {
            event.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
            toast(event.errMsg);
            return;
        }
        toast(getString(R.string.update_phone_fail));
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks that would otherwise keep updating the button after the screen is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void registerRequestHandler() {
        // These strings match the handler method names above, so renaming a handler means changing
        // its string here too.
        requestCompleteListener.put(162, "modifyMobileSuccess");
        requestErrorListener.put(162, "modifyMobileFail");
    }
}
