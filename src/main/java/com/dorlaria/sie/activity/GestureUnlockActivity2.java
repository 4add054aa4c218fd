/*
 * Shows a gesture lock screen for the current user and, when the pattern is right, logs in again
 * with the saved password. Failed tries are counted on the current user and stored through
 * LockUtil. After five failures in a row, any gesture is refused until 300 seconds have passed
 * since the last error. The login is sent as request 1 through VPClient.sendRequest, and its
 * answers come back to loginSuccess or loginFail as set in registerRequestHandler. A random stamp
 * ties each answer to the request this screen sent.
 */
package com.dorlaria.sie.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.renlero.vchatplus.smom.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.EncryptUtils;
import com.dorlaria.utils.LockUtil;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.widget.GestureLockView;

import java.util.HashMap;

public class GestureUnlockActivity2 extends BaseActivity{
	
	private GestureLockView gestureLockView;
	private TextView tvTips;
	
	protected String colorTip = "#FFFFFF";
	
	/**
	 * Used only by toLoginActivity as the request code for startActivityForResult.
	 */
	protected int REQUEST_CODE_UNLOCK = 1;

	private Animation animation;
	private TextView tvUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gesture_unlock2);
		initView();
	}
	
	public void initView() {
		gestureLockView = (GestureLockView) findViewById(com.lanrilor.sso.tcl.R.id.lockview_gesture_unlock);
		tvTips = (TextView) findViewById(com.lanrilor.sso.tcl.R.id.text_gesture_unlock_tip);
		tvUser =  findViewById(R.id.tv_user_name);
		tvUser.setText(VPClient.getInstance().getCurrentUser().userName);
		// Shake effect for the tip text: it slides from -20 to 20 px over 50 ms and plays three
		// times, reversing each time.
		animation = new TranslateAnimation(-20, 20, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(2);
		animation.setRepeatMode(Animation.REVERSE);
		// The forgot-password link opens the user login screen and closes this one, so Back does
		// not return here.
		findViewById(com.lanrilor.sso.tcl.R.id.text_gesture_unlock_forgetpwd).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toLoginUserActivity();
				finish();
			}
		});
		// The stored gesture password becomes the view's key, and the view reports each finished
		// gesture to the listener below.
		initUnLockView(LockUtil.getGesturePwd());
	}
	
	protected void toLoginActivity() {
		Intent intent = new Intent();
		intent.setAction(ActionConstans.ACTION_LOGIN);
		intent.putExtra("isUnlockGesture", true);
		this.startActivityForResult(intent, REQUEST_CODE_UNLOCK);
	}
	
	protected void toLoginUserActivity(){
		Intent intent = new Intent();
		intent.setAction(ActionConstans.ACTION_LOGIN_USER);
		this.startActivity(intent);
	}
	
	private void initUnLockView(final String key) {
		gestureLockView.setKey(key);
		gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
			@Override
			public void OnGestureFinish(boolean success, String password) {
				//超过5次错误，显示等待时间
				MpUsers currentUser = VPClient.getInstance().getCurrentUser();
				// Seconds since the last wrong gesture. For example, an error 120 s ago gives
				// passTime 120, so the wait message shows 180.
				long passTime = (System.currentTimeMillis() - currentUser.lastErrorTime)/1000;
				// The lockout ends 300 s after the last error. The counter is reset and saved so
				// the check below sees zero.
				if(passTime >= 300&& currentUser.continueErrorTimes!=0){
					currentUser.continueErrorTimes = 0;
					LockUtil.updateErrorInfo(currentUser);
				}
				// While locked out, even a correct gesture is ignored and only the remaining wait
				// is shown.
				if(currentUser.continueErrorTimes >= 5){
					String tips = String.format(getString(R.string.res24), (300 - passTime));
					tvTips.setTextColor(Color.parseColor(colorTip));
					tvTips.setVisibility(View.VISIBLE);
					tvTips.setText(tips);
					tvTips.startAnimation(animation);
					return;
				}
				if (success) {
					tvTips.setTextColor(Color.parseColor(colorTip));
					tvTips.setVisibility(View.VISIBLE);
					tvTips.setText(getString(com.lanrilor.sso.tcl.R.string.setting_gestureunlock_success));
					String pwd = "";
					// The saved password is stored encrypted and is decrypted before it is sent.
					// Any exception is only printed.
					try {
						pwd = SharedPreferencesUtils.getString("userPwd", "");
						pwd = EncryptUtils.getInstance().decrypt(pwd);
					} catch (Exception e) {
						e.printStackTrace();
					}
				    // Class name, a number from 0 to 99 and the current millis, compared in
				    // loginSuccess to skip answers to other requests.
				    stamp = "GestureUnlockActivity2" + (int) (Math.random() * 100) + System.currentTimeMillis();
					VPClient.sendRequest(1, new Object[] { "userCode", currentUser.userCode, "pwd", pwd, "stamp", stamp, "context", GestureUnlockActivity2.this });
				} else {
					// Each failure restarts the 300 s window from now.
					currentUser.lastErrorTime = System.currentTimeMillis();
					currentUser.continueErrorTimes +=1;
					LockUtil.updateErrorInfo(currentUser);
					String tips = String.format(getString(R.string.res25), currentUser.continueErrorTimes);
					tvTips.setTextColor(Color.parseColor(colorTip));
					tvTips.setVisibility(View.VISIBLE);
					tvTips.setText(tips);
					tvTips.startAnimation(animation);
					
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
		setResult(123);
		finish();
	}
	
	@Override
	protected void registerRequestHandler() {
		// Names the methods that receive the success and error answers for request id 1.
		requestCompleteListener.put(1, "loginSuccess");
		requestErrorListener.put(1, "loginFail");
	}

	private String stamp;

	public void loginSuccess(HashMap<String, Object> result) {
		String lastStamp = (String) result.get("stamp"); //忽略不是本页面发出的请求的响应
		if (!stamp.equalsIgnoreCase(lastStamp)) {
			return;
		}
		hideMask();
		// The login manager decides whether the answer counts as a good login. If not, the error
		// is shown as a toast.
		if (VPClient.getInstance().getLoginManager().loginSuccess(result)) {
			//vplus content provider 初始化
			InitContentProvider(result);
			// Long.MIN_VALUE means no organisation id yet. In that case the screen stays open
			// instead of opening MainActivity.
			if(VPClient.getInstance().getCurrentUser().orgId != Long.MIN_VALUE){
				//已获取到组织机构时进入MainActivity
				toMainActivity();
			}
		} else {
			// Shows the answer's errMsg when one is present. Otherwise it shows the generic
			// failure text.
			if(result != null && result.size() > 0) {
				String msg = String.valueOf(result.get("errMsg"));
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.res26, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, R.string.res26, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void loginFail(RequestErrorEvent event) {
		hideMask();
		// A Volley no-connection error is shown as the no-network text. A null event or a blank
		// message falls back to the generic failure text.
		if (event != null && event.exception instanceof NoConnectionError) {
			event.errMsg = getString(com.lanrilor.sso.tcl.R.string.request_nonetwork);
		}
		if (event == null) {
			event = new RequestErrorEvent();
			event.errMsg = getString(R.string.res26);
		}
		if (event.errMsg == null || event.errMsg.trim().length() == 0) {
			event.errMsg = getString(R.string.res26);
		}
		Toast.makeText(GestureUnlockActivity2.this, event.errMsg, Toast.LENGTH_SHORT).show();
	}
	
	private void toMainActivity(){
		toActivity(MainActivity.class, 0, "isLoginEnter", true,"isUnlockGesture",false,"pwdLogin",false);
		// Closing this screen keeps it off the back stack once the main screen is open.
		finish();
	}
	
	/**
	 * Copies user name, id, org id, ticket and language into the platform context, and also gives
	 * the ticket to VPClient. It does nothing when the answer has no "user".
	 */
	private void InitContentProvider(HashMap<String, Object> result) {
		MpUsers mpUser = ((MpUsers) result.get("user"));
		if (mpUser == null) {
			return;
		}
		insertPlatformContext("loginName", mpUser.userName);
		insertPlatformContext("userId", String.valueOf(mpUser.userId));
		insertPlatformContext("groupId", String.valueOf(mpUser.orgId));// 组织机构id
		String ticket = result.get("Ticket").toString();
		VPClient.getInstance().setTicket(ticket);
		insertPlatformContext("Ticket", ticket);
		// The language defaults to "zh-CN" when none is saved.
		insertPlatformContext("language", SharedPreferencesUtils.getString("USER_LANGUAGE", "zh-CN"));
	}
}
