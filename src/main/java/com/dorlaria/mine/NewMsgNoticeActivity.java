/*
 * Builds the new-message notification settings screen: a master switch plus voice and vibration
 * switches, all reporting to this activity's onCheckedChanged. checkState sets all three switches
 * at once and shows the voice and vibration rows and their dividers only while the master switch
 * is on. The activity sends no network requests, so its request handler registration is empty.
 */
package com.dorlaria.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;

public class NewMsgNoticeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    protected RelativeLayout          rlVoice;
    protected RelativeLayout          rlVibration;
    protected View                    dividerVoice;
    protected View                    dividerVibration;
    /**
     * Master switch; its value decides in checkState whether the voice and vibration rows are
     * shown.
     */
    protected Switch        swNewMsgNotice;
    protected Switch        swVoice;
    protected Switch         swVibration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newmsgnotice);
        initView();
        initData();
    }

    @Override
    protected void registerRequestHandler() {

    }

    protected void initView() {
        createCenterTitle(getString(R.string.setting_msg_notice));
        this.rlVoice = (RelativeLayout) findViewById(R.id.reallayout_newmsgnotice_voice);
        this.rlVibration = (RelativeLayout) findViewById(R.id.reallayout_newmsgnotice_vibration);
        this.dividerVoice = findViewById(R.id.divider_newmsgnotice_voice);
        this.dividerVibration = findViewById(R.id.divider_newmsgnotice_vibration);
        this.swNewMsgNotice = (Switch) findViewById(R.id.switch_newmsgnotice_newmsg_notice);
        this.swVoice = (Switch) findViewById(R.id.switch_newmsgnotice_voice);
        this.swVibration = (Switch) findViewById(R.id.switch_newmsgnotice_vibration);
    }

    protected void initData() {
        // Listeners are attached after initView has found the views. Any later setChecked that
        // changes a switch's state, including those in checkState, reaches onCheckedChanged.
        this.swNewMsgNotice.setOnCheckedChangeListener(this);
        this.swVoice.setOnCheckedChangeListener(this);
        this.swVibration.setOnCheckedChangeListener(this);
    }

    protected void checkState(boolean isNewMsgNoticeOpen, boolean isVoiceOpen, boolean isVibrationOpen) {
        swNewMsgNotice.setChecked(isNewMsgNoticeOpen);
        swVoice.setChecked(isVoiceOpen);
        swVibration.setChecked(isVibrationOpen);
        // Rows and dividers are hidden with GONE, so they give up their space instead of leaving
        // blank gaps.
        if (isNewMsgNoticeOpen) {
            this.rlVoice.setVisibility(View.VISIBLE);
            this.rlVibration.setVisibility(View.VISIBLE);
            this.dividerVoice.setVisibility(View.VISIBLE);
            this.dividerVibration.setVisibility(View.VISIBLE);
        } else {
            this.rlVoice.setVisibility(View.GONE);
            this.rlVibration.setVisibility(View.GONE);
            this.dividerVoice.setVisibility(View.GONE);
            this.dividerVibration.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
