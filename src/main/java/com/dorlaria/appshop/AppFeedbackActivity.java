/*
 * Lets the user report a problem with one app. First it loads the possible causes with request 142
 * and shows them as selectable tags; if they fail to load, the screen closes. On submit, it checks
 * the text length and requires at least one tag, then sends an MpSysIssueReports through request
 * 143. A reply with errCode "S" closes the screen. A live counter shows how many characters are
 * left.
 */
package com.dorlaria.appshop;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpLookupCodes;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpSysIssueReports;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.TagGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** APP反馈 */
public class AppFeedbackActivity extends BaseActivity implements TextWatcher {
	private long appId;
	private Button btn_submit;
	private TagGroup tag_group;
	private EditText edt_issue;
	/**
	 * Used both for the submit-time length check and for the remaining-characters counter.
	 */
	private final int maxTextLength = 140;
	private TextView left_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appId = getIntent().getLongExtra("appId", 0l);
		setContentView(R.layout.activity_app_feedback);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tag_group = (TagGroup) findViewById(R.id.tag_group);
		edt_issue = (EditText) findViewById(R.id.edt_issue);
		left_tv = (TextView) findViewById(R.id.left_tv);
		btn_submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				saveFeedback();
			}
		});
		queryCause();
		createCenterTitle(getString(R.string.app_feedback_title_str));
		edt_issue.addTextChangedListener(this);
	}

	private void queryCause() {
		VPClient.sendRequest(142, "appId", appId);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void saveFeedback() {
		String source = null;
		if(!StringUtils.isNullOrEmpty(edt_issue.getText())) {
			source = edt_issue.getText().toString();
		}
		if (source != null && source.length() > maxTextLength) {
			toast(String.format(getString(R.string.shop_feedback_cause_required_error),maxTextLength));
			return;
		}
		List<String> selectedTags = tag_group.getSelectedTags();
		if(selectedTags == null || selectedTags.size() == 0){
			toast(getString(R.string.shop_feedback_cause_required));
			return;
		} 
		MpSysIssueReports issue = new MpSysIssueReports();
		issue.reportBy = VPClient.getUserId();
		issue.reportDesc = source;
		issue.moduleType = "APP";
		issue.appId = appId;
		if(selectedTags != null){
			StringBuffer value = new StringBuffer();
			int len = selectedTags.size();
			for(int i=0; i<len; i++) {
				if(i > 0) {
					value.append(";");
				}
				value.append(selectedTags.get(i));
			}
			issue.reportTypes = value.toString();
		}
		this.showMask(getString(R.string.app_name), getString(R.string.shop_feedback_saving_tip));
		VPClient.sendRequest(143, "issue", issue);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void registerRequestHandler() {
		// The strings must match the handler method names below.
		requestCompleteListener.put(142, "afterQueryCause");
		requestErrorListener.put(142, "onQueryCauseError");
		requestCompleteListener.put(143, "afterSaveFeedback");
		requestErrorListener.put(143, "onSaveFeedbackError");
	}
	
	@SuppressWarnings("unchecked")
	public void afterQueryCause(HashMap<String, Object> data) {
		if(data != null && data.containsKey("causes")){
			List<MpLookupCodes> causes = (List<MpLookupCodes>) data.get("causes");
			if(causes == null || causes.size() == 0){
				toast(getString(R.string.shop_feedback_cause_load_error));
				finish();
			} else {
				List<String> tags = new ArrayList<String>();
				int len = causes.size();
				for(int i=0; i<len; i++){
					tags.add(causes.get(i).lookupName);
				}
				tag_group.setTags(tags);
			}
		} else {
			toast(getString(R.string.shop_feedback_cause_load_error));
			finish();
		}
	}
	
	public void onQueryCauseError(RequestErrorEvent error){
		toast(getString(R.string.shop_feedback_cause_load_error));
		finish();
	}
	
	/**
	 * Success is errCode "S" compared without case. Any other value, or no errCode key, shows a
	 * failure toast and keeps the screen open so the user can retry.
	 */
	public void afterSaveFeedback(HashMap<String, Object> data){
		hideMask();
		if(data != null && data.containsKey("errCode")){
			if("S".equalsIgnoreCase((String)data.get("errCode"))){
				toast(getString(R.string.shop_feedback_save_ok));
				finish();
			} else {
				toast(getString(R.string.shop_feedback_save_fail));
			}
		} else {
			toast(getString(R.string.shop_feedback_save_fail));
		}
	}
	
	public void onSaveFeedbackError(RequestErrorEvent error){
		hideMask();
		toast(getString(R.string.shop_feedback_save_fail));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int length = s.length();
		if(length>-1){
			left_tv.setText(maxTextLength-length+getString(R.string.word_st));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public boolean handlePushMsg(List<MpMsgHis> msg) {
		return false;
	}

}
