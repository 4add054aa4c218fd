/*
 * Shows whether the gesture lock is on and sends the user to the screens that set, change, check
 * or reset the pattern. onClick starts GestureLockEditActivity2 or GestureLockResetActivity with
 * distinct request codes, and onActivityResult acts only on RESULT_OK, switching the lock flag
 * through LockUtil and updating the switch. Turning the lock on also requests a long token through
 * request 14, which getLongTokenSuccess stores, and turning it off clears that token.
 */
package com.dorlaria.mine.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.LockUtil;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.widget.PublicDialog;

import java.util.HashMap;

/**
 * 手势设置界面
 */
public class GestureSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Distinct request codes let onActivityResult tell which screen returned.
     */
    private static final int OPEN_GESTURE = 45;
    private static final int CLOSE_GESTURE = 55;
    private static final int MODIFY_GESTURE = 65;
    private static final int RESET_GESTURE = 75;

    private LinearLayout llEnableGestureLock;
    private Switch switchEnableLock;
    private TextView tvEditLock;
    private TextView tvResetLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_setting);

        createCenterTitle(getString(R.string.title_gesture_unlock));
        llEnableGestureLock = (LinearLayout) findViewById(R.id.ll_enable_lock);
        switchEnableLock = (Switch) findViewById(R.id.switch_enable_lock);
        tvEditLock = (TextView) findViewById(R.id.tv_edit_gesture_lock);
        tvResetLock = (TextView) findViewById(R.id.tv_reset_gesture_lock);

        llEnableGestureLock.setOnClickListener(this);
        tvEditLock.setOnClickListener(this);
        tvResetLock.setOnClickListener(this);
        // The switch only displays state; taps go to the row, and the switch changes only after
        // LockUtil reports success.
        switchEnableLock.setClickable(false);

        MpUsers mpUsers = VPClient.getInstance().getCurrentUser();
        // Only ever checked here; otherwise it keeps the layout's initial state.
        if (mpUsers.enableGesture)
            switchEnableLock.setChecked(true);
    }

    @Override
    protected void registerRequestHandler() {
        // Ties request 14 to the two methods below by their names.
        requestCompleteListener.put(14, "getLongTokenSuccess");
        requestErrorListener.put(14, "getLongTokenFail");
    }

    public void getLongTokenSuccess(HashMap<String, Object> data) {
        String longToken = (String) data.get("longToken");
        VPClient.getInstance().setLongToken(longToken);
    }

    public void getLongTokenFail(RequestErrorEvent event) {
        // Only a missing connection is logged; no failure is shown to the user, and the lock stays
        // enabled either way.
        if (event != null && event.exception instanceof NoConnectionError) {
            event.errMsg = getString(R.string.request_nonetwork);
            LogUtils.error((NoConnectionError) event.exception);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_enable_lock) {
            //开启手势密码解锁了
            if (switchEnableLock.isChecked()) {
                // Turning the lock off first requires drawing the current pattern; the flag itself
                // changes in onActivityResult.
                toActivity(GestureLockEditActivity2.class, CLOSE_GESTURE, "isCloseLock", true);
            }
            else {//手势密码未开启
                MpUsers mpUsers = VPClient.getInstance().getCurrentUser();
                //未设置手势密码,需要先去设置手势密码
                if (TextUtils.isEmpty(mpUsers.getDecryptGesturePwd())) {
                    gotoFirstSetting();
                }
                else {//已经设置手势密码了,则去开启手势密码功能
                    boolean success = LockUtil.setEnableGestureLock(true);
                    if (success) {
                        switchEnableLock.setChecked(true);
                        toast(getString(R.string.res05));
                        //获取长效token
                        getLongToken();
                    } else {
                        toast(getString(R.string.res06));
                    }
                }
            }
        }
        //修改锁了
        else if (v.getId() == R.id.tv_edit_gesture_lock) {
            MpUsers mpUsers = VPClient.getInstance().getCurrentUser();
            if (TextUtils.isEmpty(mpUsers.getDecryptGesturePwd())) {
                gotoFirstSetting();
            }
            else {
                // Update mode asks for the current pattern before the new one.
                toActivity(GestureLockEditActivity2.class, MODIFY_GESTURE, "isUpdatePwd", true);
            }

        }
        //重置手势密码
        else if (v.getId() == R.id.tv_reset_gesture_lock) {
            // Reset asks for the account password rather than a gesture.
            toActivity(GestureLockResetActivity.class, RESET_GESTURE);
        }
    }

    private void gotoFirstSetting() {
        PublicDialog publicDialog = new PublicDialog(this);
        publicDialog.setTitle(getString(R.string.res07));
        publicDialog.setContent(getString(R.string.res08));
        publicDialog.setLeftButton(getString(R.string.dialog_cancel));
        publicDialog.setRightButton(getString(R.string.res09));
        publicDialog.setRightButtonClick(new PublicDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the right button gets a listener here.
                toActivity(GestureLockEditActivity2.class, OPEN_GESTURE, "isFirstSetting", true);
            }
        });
        publicDialog.showDialog();
    }


    /**
     * 获取长效token
     */
    private void getLongToken() {
        VPClient.sendRequest(14, new Object[]{"context", this});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or backed-out screens change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CLOSE_GESTURE) {//关闭手势密码时
            boolean success = LockUtil.setEnableGestureLock(false);
            if (success) {
                switchEnableLock.setChecked(false);
                toast(getString(R.string.res10));
                VPClient.getInstance().setLongToken("");
            } else {
                toast(getString(R.string.res11));
            }
        }
        else if (requestCode == OPEN_GESTURE) {
            boolean success = LockUtil.setEnableGestureLock(true);
            if (success) {
                switchEnableLock.setChecked(true);
                toast(getString(R.string.res12));
                //获取长效token
                getLongToken();
            } else {
                toast(getString(R.string.res13));
            }
        }
        else if (requestCode == MODIFY_GESTURE) {
            // The edit screen has already saved the new pattern, so only the toast remains.
            toast(getString(R.string.res14));
        }
        else if (requestCode == RESET_GESTURE) {
            // Reset turns the lock off while the pattern is still set (the flag can't change
            // without one), then clears the pattern. The switch is unchecked either way.
            LockUtil.setEnableGestureLock(false);
            LockUtil.saveGesturePwd("");
            VPClient.getInstance().setLongToken("");
            switchEnableLock.setChecked(false);
            toast(getString(R.string.res15));
        }
    }
}
