/*
 * Shows the app's name with its version and the WebView kernel version, and holds a hidden H5
 * debug panel with a URL field and open and close buttons. Tapping the version text five times
 * stores IS_DEBUG_H5 as true and reveals the panel. The open button saves the entered URL as
 * DEBUG_H5_URL, and the close button hides the panel and stores false; both values are user
 * settings read again in onCreate. Separately, initQRcode sends request 363, and its success
 * handler draws a QR code of the latest app URL into imgQrcode.
 */
package com.dorlaria.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.chat.manager.QrCodeManager;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.DeviceUtils;

import java.util.HashMap;

import org.apache.cordova.engine.VPlusWebViewEngine;

public class AboutActivity extends BaseActivity {

    protected TextView tvVersion;
    protected TextView tv_kernel_version;//WebView内核版本
    protected ImageView imgQrcode;

    /**
     * Counts taps on the version text since the activity was created or the close button last
     * reset it; the fifth tap unlocks the debug panel.
     */
    private int clickCount = 0;
    private EditText etUrl;
    private Button btnOpenDebug;
    private Button btnCloseDebug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        createCenterTitle(String.format(getString(R.string.setting_about), getString(R.string.app_name)));

        tvVersion = (TextView) findViewById(R.id.tv_about_version);
        tvVersion.setText(getString(R.string.app_name)+" "+DeviceUtils.getVersionName());

        tv_kernel_version = (TextView) findViewById(R.id.tv_kernel_version);
        // An empty or null kernel version from the web view engine shows an error label instead of
        // a blank version.
        if (TextUtils.isEmpty(VPlusWebViewEngine.gKernelVersion)){
        	tv_kernel_version.setText("kernel version: get error");
        } else {
            tv_kernel_version.setText("kernel version: "+VPlusWebViewEngine.gKernelVersion);
        }
        // Returning false takes no action on a long press and leaves the event unconsumed.
        tvVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        etUrl = (EditText) findViewById(R.id.et_url);
        btnOpenDebug = (Button) findViewById(R.id.btn_open_debug);
        btnCloseDebug = (Button) findViewById(R.id.btn_close_debug);

        // Only the exact stored value "true" shows the URL field and both buttons; any other value
        // hides all three.
        boolean isDebug = VPClient.getInstance().getUserSetting("IS_DEBUG_H5").equals("true");
        etUrl.setVisibility(isDebug ? View.VISIBLE : View.GONE);
        btnOpenDebug.setVisibility(isDebug ? View.VISIBLE : View.GONE);
        btnCloseDebug.setVisibility(isDebug ? View.VISIBLE : View.GONE);

        // The saved URL is filled in even while the panel is hidden, so it is already there when
        // the panel is unlocked.
        String debugUrl = VPClient.getInstance().getUserSetting("DEBUG_H5_URL");
        etUrl.setText(debugUrl);
        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                // The check is >= rather than ==, so the fifth tap and every later one repeat the
                // same writes; e.g. taps 5, 6 and 7 each store IS_DEBUG_H5 as true and show the
                // three views again.
                if(clickCount>=5){
                    VPClient.getInstance().setUserSetting("IS_DEBUG_H5","true");
                    etUrl.setVisibility(View.VISIBLE);
                    btnOpenDebug.setVisibility(View.VISIBLE);
                    btnCloseDebug.setVisibility(View.VISIBLE);
                }
            }
        });
        btnOpenDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a whitespace-only entry count as empty, which shows the prompt
                // and saves nothing.
                String url = etUrl.getText().toString().trim();
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(AboutActivity.this, "请输入要调试的Url", Toast.LENGTH_SHORT).show();
                    return;
                }
                VPClient.getInstance().setUserSetting("DEBUG_H5_URL", url);
                Toast.makeText(AboutActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            }
        });
        btnCloseDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the counter means five fresh taps are needed to unlock the panel
                // again.
                clickCount=0;
                etUrl.setVisibility(View.GONE);
                btnOpenDebug.setVisibility(View.GONE);
                btnCloseDebug.setVisibility(View.GONE);
                VPClient.getInstance().setUserSetting("IS_DEBUG_H5","false");
            }
        });

    }

    public void initQRcode(){
        getAppLastHisByPackage(VPClient.getUserId(), "ANDROID",VPClient.getInstance().getApplicationContext().getPackageName());
    }

    /**
     * The mask shown here is hidden by both handlers below, whichever way request 363 ends.
     */
    protected void getAppLastHisByPackage(String userId,String osName,String pkgName){
        showMask(null, getString(R.string.dialog_feedback_checkapp));
        VPClient.sendRequest(363,
                "osName",osName,
                "userId",userId,
                "pkgName",pkgName);
    }

    @Override
    protected void registerRequestHandler() {
        // Request 363 is tied to the handler methods by their names as strings, so a renamed
        // handler must be renamed here too.
        requestCompleteListener.put(363, "getAppLastHisByPackageAboutSuccess");
        requestErrorListener.put(363, "getAppLastHisByPackageAboutFail");
    }

    public void getAppLastHisByPackageAboutSuccess(HashMap<String, Object> map) {
        hideMask();

        if(map!=null&&map.size()>0){
            // String.valueOf turns a missing errCode into the text "null", which matches neither S
            // nor E, so such a reply shows no message at all.
            String errCode  = String.valueOf(map.get("errCode"));
            if(!TextUtils.isEmpty(errCode) && "S".equalsIgnoreCase(errCode)){
                //最新APP
                MpAppHisV his  = (MpAppHisV)map.get("his");
                // A QR code is drawn only when the reply carries a history record with a non-empty
                // app URL; otherwise the image is left as it was.
                if(his!=null && !TextUtils.isEmpty(his.appUrl)){
                    QrCodeManager qrCodeManager = new QrCodeManager();
                    Bitmap qrCodeBm = qrCodeManager.generateQRCode(his.appUrl);
                    imgQrcode.setImageBitmap(qrCodeBm);
                }
            }else if(!TextUtils.isEmpty(errCode) && "E".equalsIgnoreCase(errCode)){
                String errMsg  = (String)map.get("errMsg");
                // An E reply without its own message falls back to the generic request-error text.
                errMsg = TextUtils.isEmpty(errMsg)?getString(R.string.request_error):errMsg;
                Toast.makeText(AboutActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(AboutActivity.this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void getAppLastHisByPackageAboutFail(RequestErrorEvent event) {
        hideMask();
        // A connection failure replaces any message with the no-network text; an empty message
        // then falls back to the generic request error.
        if(event!=null && event.exception!=null && event.exception instanceof NoConnectionError){
            event.errMsg=VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
        }
        if(TextUtils.isEmpty(event.errMsg)){
            event.errMsg = getString(R.string.request_error);
        }
        Toast.makeText(AboutActivity.this, event.errMsg, Toast.LENGTH_SHORT).show();
    }

}
