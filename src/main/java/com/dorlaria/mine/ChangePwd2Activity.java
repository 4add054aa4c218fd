/*
 * Lets a signed-in user change the password: the confirm button checks the three fields,
 * changePassword shows a mask and sends request 17 with the user id, both passwords and a stamp,
 * and one of the two handlers registered for that id hides the mask and reports the outcome. On
 * success the new password is read back from its field, encrypted and stored under userPwd in
 * shared preferences. Touches outside the focused text field also close the soft keyboard.
 */
package com.dorlaria.mine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.EncryptUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.HashMap;

public class ChangePwd2Activity extends BaseActivity implements View.OnClickListener {
	
	protected EditText etOldPwd;
	protected EditText etNewPwd;
	protected EditText etNewPwdAgain;
	protected TextView btnSure;
	/* 响应消息唯一标识码 */
	private String stamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd2);
		initView();
	}
	
	
	protected void initView() {
		etOldPwd=(EditText)findViewById(R.id.et_old_pwd);
		etNewPwd=(EditText)findViewById(R.id.et_new_pwd);
		etNewPwdAgain=(EditText)findViewById(R.id.et_new_pwd_again);
		btnSure=(TextView)findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(this);
	}

	@Override
	protected void createCenterTitle() {
		super.createCenterTitle(getString(R.string.change_pwd));
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_sure){
			String oldPwd=etOldPwd.getText().toString().trim();
			if(TextUtils.isEmpty(oldPwd)){
				toast(getString(R.string.input_old_pwd));
				return;
			}
			String newPwd=etNewPwd.getText().toString().trim();
			if(TextUtils.isEmpty(newPwd)){
				toast(getString(R.string.input_new_pwd));
				return;
			}
			String newPwdAgain=etNewPwdAgain.getText().toString().trim();
			// Both entries are trimmed before comparing, so trailing spaces do not cause a
			// mismatch.
			if(!newPwd.equals(newPwdAgain)){
				toast(getString(R.string.two_input_pwd_no_same));
				return;
			}
			changePassword(oldPwd,newPwd);
		}
	}
	
	
	protected void changePassword(String oldPwd,String newPwd){
		showMask("", getString(R.string.change_pwd));
		// The stamp joins the class name, a random number from 0 to 99 and the current time in
		// milliseconds, e.g. ChangePwd2Activity42 followed by the millisecond digits.
		stamp = ChangePwd2Activity.class.getSimpleName() + (int)(Math.random() * 100) + System.currentTimeMillis();
		VPClient.sendRequest(17, 
				"id",VPClient.getUserId(),
				"oldPwd",oldPwd,
				"newPwd",newPwd,
				"stamp",stamp);
	}

	public void changePasswordSuccess(HashMap<String, Object> map) {
		hideMask();
		boolean success = false;
		if (map != null && map.size() > 0) {
			success = (Boolean) map.get("Success");
		}
		// The message key follows the result: successMsg on success, errMsg otherwise.
		String tips = String.valueOf(map != null ? map.get(success?"successMsg":"errMsg") : null);
		if (success) {
			// The new password is read again from the field because changePassword keeps no copy
			// of it.
			String newPwd=etNewPwd.getText().toString().trim();
			try {
				// An encryption or storage failure is only logged; the success toast is still
				// shown.
				SharedPreferencesUtils.setString("userPwd",EncryptUtils.getInstance().encrypt(newPwd));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (tips!=null && tips != "null" && !TextUtils.isEmpty(tips)) {
				Toast.makeText(ChangePwd2Activity.this, tips, Toast.LENGTH_SHORT).show();
			}else{
				toast(getString(R.string.change_pwd_success));
			}
		} else {
			// 修改密码失败
			if (tips!=null && tips != "null" && !TextUtils.isEmpty(tips)) {
				Toast.makeText(ChangePwd2Activity.this, tips, Toast.LENGTH_SHORT).show();
			}else{
				toast(getString(R.string.change_pwd_fail));
			}
		}
	}
	
	public void changePasswordFail(RequestErrorEvent event) {
		hideMask();
		if (event != null && event.exception instanceof NoConnectionError) {
			event.errMsg = getString(R.string.request_nonetwork);
		}
		// A null event is replaced with a new one carrying the change-failed text, and an empty or
		// blank message also falls back to that text.
		if (event == null) {
			event = new RequestErrorEvent();
			event.errMsg = getString(R.string.change_pwd_fail);
		}
		if (event.errMsg == null || event.errMsg.trim().length() == 0) {
			event.errMsg = getString(R.string.change_pwd_fail);
		}
		Toast.makeText(ChangePwd2Activity.this, event.errMsg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void registerRequestHandler() {
		// Request 17 is tied to the handler methods by their names as strings, so a renamed
		// handler must be renamed here too.
		requestCompleteListener.put(17, "changePasswordSuccess");
		requestErrorListener.put(17, "changePasswordFail");
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Focus is taken before the event is passed on, so the check applies only when an EditText
		// already had focus as the touch arrived.
		View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        if (v != null && v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen position into the field's parent coordinates; e.g. a field
            // with left 20 drawn at screen x 50 and touched at raw x 40 gives x = 40 + 20 - 50 =
            // 10, which is left of 20, so the touch counts as outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];
            // The keyboard is hidden only when the finger lifts, and only when that point falls
            // outside the field's bounds.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())
                ) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
	}

}
