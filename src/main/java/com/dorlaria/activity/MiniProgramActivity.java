/*
 * Lets the user pick a mini-program build type (release, test or preview) with three toggle
 * buttons, then open a WeChat mini program by its entered id and page path. Taps on the three type
 * buttons restyle them and set miniprogramType. The open button checks that WeChat is installed
 * and that the id is not empty, then sends a WXLaunchMiniProgram request carrying that type.
 */
package com.dorlaria.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dorlaria.R;
import com.dorlaria.utils.AlertUtils;
import com.dorlaria.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名:MiniProgramActivity.java
 * @功能描述:打开小程序的Activity
 */
public class MiniProgramActivity extends BaseActivity implements View.OnClickListener {
    protected EditText etId;
    protected EditText etPath;
    protected TextView tvRelease;
    protected TextView tvTest;
    protected TextView tvPreview;
    protected TextView tvOpen;
    /**
     * Build type sent with the launch request: 0 for release, 1 for test, 2 for preview, as set by
     * miniprogramTypeOnClick. It starts at 0, so release is used if no type button is ever tapped.
     */
    protected int miniprogramType = 0;
    /**
     * Holds only the three type buttons, so the highlight loop in miniprogramTypeOnClick never
     * restyles the open button.
     */
    protected List<TextView> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_program);

        initView();
    }

    @Override
    protected void registerRequestHandler() {

    }

    protected void initView() {
        etId = (EditText) findViewById(R.id.et_id);
        etPath = (EditText) findViewById(R.id.et_path);
        tvRelease = (TextView) findViewById(R.id.tv_release);
        tvTest = (TextView) findViewById(R.id.tv_test);
        tvPreview = (TextView) findViewById(R.id.tv_preview);
        tvOpen = (TextView) findViewById(R.id.tv_open);

        tvRelease.setOnClickListener(this);
        tvTest.setOnClickListener(this);
        tvPreview.setOnClickListener(this);
        tvOpen.setOnClickListener(this);

        list.add(tvRelease);
        list.add(tvTest);
        list.add(tvPreview);
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.miniprogram_demo));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the three type buttons share one handler, and the open button
        // starts the launch.
        if (v.getId() == R.id.tv_test
                || v.getId() == R.id.tv_release
                || v.getId() == R.id.tv_preview) {
            miniprogramTypeOnClick(v.getId());
        } else if (v.getId() == R.id.tv_open) {
            openMiniProgram();
        }
    }

    protected void openMiniProgram() {
        // Without WeChat installed nothing is sent; the user only sees a confirm dialog that
        // closes when tapped.
        if(!CheckUtils.isWeixinAvilible(this)) {
            AlertUtils.alertDialogWithConfirm(this, getString(R.string.no_install_weixin_tip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return;
        }
        String id = etId.getText().toString().trim();
        // The id is trimmed first, so input made only of spaces also counts as empty and stops the
        // launch with a toast.
        if(TextUtils.isEmpty(id)) {
            toast(getString(R.string.input_original_id));
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = id;  // 填小程序原始id
        req.path = etPath.getText().toString().trim();  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = miniprogramType;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }


    /**
     * Highlights the tapped button (white text on the title colour) and resets the other two to
     * title-coloured text on a transparent background, then maps the id to a build type. For
     * example, tapping tv_test sets 1. An id other than the three leaves miniprogramType
     * unchanged.
     */
    protected void miniprogramTypeOnClick(int viewId) {
        for (TextView tv : list) {
            if(tv.getId() == viewId){
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setBackgroundResource(R.color.title_background);
            }else {
                tv.setTextColor(getResources().getColor(R.color.title_background));
                tv.setBackgroundResource(R.color.transparent);
            }
        }
        if (viewId == R.id.tv_release) {
            miniprogramType = 0;
        } else if (viewId == R.id.tv_test) {
            miniprogramType = 1;
        } else if (viewId == R.id.tv_preview) {
            miniprogramType = 2;
        }
    }
}
