/*
 * Lets the user edit one profile field of the MpUsers object passed in the intent, with the field
 * chosen by the "sigh" extra: name, nickname, signture or email. Each field gets a length cap and
 * a live remaining-character counter. The done menu item validates the text, writes it into user
 * and sends it as request 361 through VPClient. registerRequestHandler routes the reply to
 * updateUserInfoSuccess or updateUserInfoFail. A success sets isEditEnabled, so closing the page
 * returns RESULT_OK; initIntent must run before initView because initView reads sigh and user.
 */
package com.dorlaria.appshop.newui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.NetworkUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateUserInfoActivity extends BaseActivity implements TextWatcher {

	/**
	 * Received from the intent and changed in place by saveUpdateInfo, then sent whole as the
	 * request payload.
	 */
	protected MpUsers user;
	/**
	 * Chooses the edited field, compared ignoring case; it is only read when the "user" extra
	 * exists, and when empty initView sets up no filter, listener, text or title.
	 */
	private String sigh;
	private EditText user_info_ed;
	private TextView leftTv;
	/**
	 * Becomes true only after a successful save and stays true, so closeCurrentPage reports
	 * RESULT_OK even if a later save fails.
	 */
	protected boolean isEditEnabled = false;//编辑是否可用
	/**
	 * Shared by the length filter and the counter; an unrecognised non-empty sigh keeps the
	 * default of 6 for the counter but installs no filter.
	 */
	private int maxCount = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_update_layout);
		initIntent();
		initView();
	}

	protected void initIntent() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("user")) {
			user = (MpUsers) intent.getSerializableExtra("user");
			sigh = intent.getStringExtra("sigh");
		}
	}

	private void initView() {
		user_info_ed = (EditText) findViewById(R.id.user_info_ed);
		leftTv = (TextView) findViewById(R.id.left_tv);
		if(!TextUtils.isEmpty(sigh)){
			String title = "";
			String info = "";
			if("name".equalsIgnoreCase(sigh)){
				title =  getString(R.string.name);
				info = user.userName;
				maxCount = 20;
				user_info_ed.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxCount)});
				leftTv.setText(maxCount + getString(R.string.word_st));
			}else if("nickname".equalsIgnoreCase(sigh)){
				title =  getString(R.string.nickname);
				info = user.nickName;
				maxCount = 20;
				user_info_ed.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxCount)});
				leftTv.setText(maxCount + getString(R.string.word_st));
			}else if("signture".equalsIgnoreCase(sigh)){
				title =  getString(R.string.signture);
				info = user.signature;
				// Only this branch forces the counter visible; the other fields rely on the
				// layout's own visibility.
				leftTv.setVisibility(View.VISIBLE);
				maxCount = 20;
				user_info_ed.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxCount)});
				leftTv.setText(maxCount + getString(R.string.word_st));
			}else if("email".equalsIgnoreCase(sigh)){
				title =  getString(R.string.email);
				info = user.email;
				maxCount = 40;
				user_info_ed.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxCount)});
				leftTv.setText(maxCount + getString(R.string.word_st));
			}
			// The listener is attached before setText, so loading the existing value already
			// updates the counter, e.g. a 5-character nickname shows 15 left of 20.
			user_info_ed.addTextChangedListener(this);
			user_info_ed.setText(info);
			createCenterTitle(title);
		}
	}

	@Override
	protected void registerRequestHandler() {
		// 361 must match the id passed to VPClient.sendRequest, and the strings name the public
		// handler methods below, so they must be kept in step with those names.
		requestCompleteListener.put(361, "updateUserInfoSuccess");
		requestErrorListener.put(361, "updateUserInfoFail");
	}

	public void updateUserInfoSuccess(HashMap<String, Object> map) {
		hideMask();
		// Only an errCode of "S", in any case, counts as success; a null map or any other code
		// just removes the mask without a message.
		if (map != null && map.containsKey("errCode")) {
			if ("S".equalsIgnoreCase(String.valueOf(map.get("errCode")))) {
				toast(getString(R.string.update_user_info_success));
				isEditEnabled = true;
			}
		}
	}

	public void updateUserInfoFail(RequestErrorEvent event) {
		hideMask();
		if (event != null) {
			String errMsg = event.errMsg;
			if (event != null) {
				if (event.exception != null) {
					// A missing connection replaces the server text with the local no-network
					// message, and the new text is also written back into the event.
					if (event.exception instanceof NoConnectionError) {
						event.errMsg = getString(R.string.request_nonetwork);
						errMsg = event.errMsg;
					}
				}
			}
			// An empty error text falls back to the generic failure message.
			if (!TextUtils.isEmpty(errMsg)) {
				toast(errMsg);
			} else
				toast(getString(R.string.update_user_info_fail));

		} else
			toast(getString(R.string.update_user_info_fail));
	}

	@Override
	protected void closeCurrentPage() {
		super.closeCurrentPage();
		// The empty result intent only signals that at least one save succeeded during this visit.
		if(isEditEnabled){
			setResult(Activity.RESULT_OK, new Intent());
			finish();
		} else
			finish();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_more, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The shared menu_more item is relabelled as the done button.
		MenuItem moreItem = menu.findItem(R.id.item_more);
		if (moreItem != null) {
			moreItem.setTitle(R.string.done);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.item_more) {
			saveUpdateInfo();
		}
		return super.onOptionsItemSelected(item);
	}

	private void saveUpdateInfo() {
		// Without a network nothing is saved and the mask is not shown.
		boolean isNetConnected = NetworkUtils.checkNetAndTip(this,null);
		if(isNetConnected){
			if(user != null){
				String userStr = user_info_ed.getText().toString().trim();
				// The signature may be cleared to an empty string; every other field must be
				// non-empty after trimming.
				if(TextUtils.isEmpty(userStr) && !"signture".equalsIgnoreCase(sigh)){
					toast(getString(R.string.please_input_data));
					return;
				}
				if("name".equalsIgnoreCase(sigh)){
					user.userName = userStr;
				}
				else if("nickname".equalsIgnoreCase(sigh)){
					user.nickName = userStr;
				}
				else if("signture".equalsIgnoreCase(sigh)){
					user.signature = userStr;
				}
				else if("email".equalsIgnoreCase(sigh)){
					if(!TextUtils.isEmpty(userStr) && !regexData("^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}?$",userStr)){
						toast(getString(R.string.input_correct_email));
						return;
					}
					// The field is written into user before the request goes out, so the in-memory
					// object holds the new value whatever the reply.
					user.email = userStr;
				}
				// The mask stays up until one of the two handlers hides it.
				showMask("",getString(R.string.edit_personal_info));
				VPClient.sendRequest(361, new Object[] { "userInfo", user });
			}
		}
	}

	protected boolean regexData(String regex,String data){
		// The pattern is compiled on every call, and matches() requires the whole string to fit,
		// not just a part of it.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(data);
		return matcher.matches();
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int length = s.length();
		// Shows maxCount minus the current length, e.g. 20 - 7 gives 13; the filter keeps the
		// length from exceeding maxCount.
		if(length > -1)
		leftTv.setText((maxCount - length) + getString(R.string.word_st));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
