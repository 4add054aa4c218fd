package com.dorlaria.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;

public class BanNoticeActivity extends BaseActivity {
    protected View dividerInfo;
    protected RelativeLayout rlInfo;
    protected TextView tvInfo;
    protected TextView tvstatus;
    protected String status = "N";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bannotice);
        initView();
        initData();
    }

    private void initView() {
        createCenterTitle(getString(R.string.setting_msg_bannotice));

        dividerInfo = findViewById(R.id.divider_bannotice_info);
        rlInfo = (RelativeLayout) findViewById(R.id.reallayout_bannotice_info);
        tvInfo = (TextView) findViewById(R.id.text_bannotice_info);
        tvstatus = (TextView) findViewById(R.id.text_bannotice_status);

        findViewById(R.id.reallayout_bannotice_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettingDialog();
            }
        });
    }

    protected void initData() {
        checkstatus(status);
    }

    /**
     * The parameter hides the field, so the empty-to-N default here changes only this call's copy,
     * not the stored status.
     */
    protected void checkstatus(String status) {
        if (TextUtils.isEmpty(status)) {
            status = "N";
        }
        if (status.equalsIgnoreCase("Y")) {
            tvstatus.setText(getString(R.string.setting_bannotice_status_open));
            rlInfo.setVisibility(View.GONE);
            dividerInfo.setVisibility(View.GONE);
        } else if (status.equalsIgnoreCase("I")) {
            tvstatus.setText(getString(R.string.setting_bannotice_status_open));
            rlInfo.setVisibility(View.VISIBLE);
            dividerInfo.setVisibility(View.VISIBLE);
            tvInfo.setText(getString(R.string.setting_bannotice_info_interval));
        } else if (status.equalsIgnoreCase("N")) {
            tvstatus.setText(getString(R.string.setting_bannotice_status_close));
            rlInfo.setVisibility(View.GONE);
            dividerInfo.setVisibility(View.GONE);
        }
        savestatus(status);
    }

    @Override
    protected void registerRequestHandler() {

    }

    protected void showSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_bannotice_info_title));
        builder.setItems(getResources().getStringArray(R.array.setting_bannotice), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                disposeReslut(which);
            }
        });
        AlertDialog dialog = builder.create();
        // The dialog can be dismissed with back or an outside tap, in which case no item is chosen
        // and the status stays as it was.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Index order follows the setting_bannotice array: 0 gives Y, 1 gives I, 2 gives N; any other
     * index keeps the current status and applies it again.
     */
    protected void disposeReslut(int which) {
        switch (which) {
            case 0:
                status = "Y";
                break;
            case 1:
                status = "I";
                break;
            case 2:
                status = "N";
                break;
            default:
                break;
        }
        checkstatus(status);
    }

    protected void savestatus(String status) {
        if (TextUtils.isEmpty(status)) {
            return;
        }
    }
}
