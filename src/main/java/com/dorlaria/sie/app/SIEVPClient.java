/*
 * Client subclass that configures the app for this deployment. The constructor sets database and
 * project version statics. init runs the base setup, then points UrlConstants at fixed server
 * addresses (a user setting can replace the host), starts crash reporting, sets feature flags and
 * seeds the request and config URL settings. initRequestHandler registers handlers from the
 * generated XML resource class, and initSSOService loads the user service by reflection.
 */
package com.dorlaria.sie.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.renlero.vchatplus.smom.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.app.VPClient;
import com.dorlaria.app.VPInfo;
import com.dorlaria.db.DAOHelper;
import com.dorlaria.request.RequestCenter;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.sie.utils.LoginUtil;
import com.dorlaria.sso.UserService;
import com.dorlaria.utils.LogUtils;

public class SIEVPClient extends VPClient {

    public SIEVPClient() {
        // Set in the constructor, so they are in place before init or any later reader of these
        // statics runs.
        DAOHelper.DATABASE_VERSION = 24;
        VPInfo.BASE_VERSION_PROJ = 2;
    }

    /**
     * With a null context, init is skipped and the caller must call init itself.
     */
    public SIEVPClient(Context context) {
        this();
        if (context != null) {
            init(context);
        }
    }

    @Override
    public void init(Context context){
        // The base init runs first, so the URL assignments after it replace whatever values it
        // left in UrlConstants.
        super.init(context);
        UrlConstants.MP_HOST = "http://203.0.113.10:16213/mp/Server.svc/api/";
        UrlConstants.MP_UPLOAD_URL = "http://203.0.113.10:16213/mp/Server.svc/api/";
        UrlConstants.APP_DOWNLOAD_URL = "http://203.0.113.10/mp_apk/";
        // A user setting (set on no screen) may name another MP interface address (uploads) than the fixed one.
        String mpUrl = getUserSetting("SMOM_MP_URL");
        if (!TextUtils.isEmpty(mpUrl)) {
            // The chained assignment gives host and upload URL the same value. APP_DOWNLOAD_URL
            // keeps its fixed address.
            UrlConstants.MP_HOST = UrlConstants.MP_UPLOAD_URL = mpUrl;
        }
        // The false argument turns off the crash reporting library's debug mode.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        CrashReport.setUserSceneTag(context, 90750);

        LoginUtil.isOpenVSessionid = true;
        AppConfigConstance.isIncomingToast = true;
        AppConfigConstance.isSingleChatMsgRead = false;

        initConfigURL();
    }

    @Override
    public void initRequestHandler() {
        try {
            // Any failure is only printed, so the client carries on without the handlers.
            RequestCenter.getInstance().registerReuqstHandler(getApplicationContext(), R.xml.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each block runs only when its setting is empty and writes an empty string back, so the same
     * blocks run again on every init. The first block also publishes an empty requestUrl to a
     * content provider. Insert failures are logged instead of thrown.
     */
    private void initConfigURL() {
        if(TextUtils.isEmpty(VPClient.getInstance().getUserSetting("SMOM_REQUEST_SERVER_URL"))){
            VPClient.getInstance().setUserSetting("SMOM_REQUEST_SERVER_URL", "");
            VPClient.getInstance().setRequestServerUrl("");

            Uri uri = Uri.parse("content://com.renlero.vplus.context.SMOMContentProvider/context");
            try {
                ContentResolver cr = getApplicationContext().getContentResolver();
                ContentValues values = new ContentValues();
                values.put("key", "requestUrl");
                values.put("value", "");
                cr.insert(uri, values);
            } catch (Exception e) {
                // getMessage can be null, so toString is used as the fallback text.
                LogUtils.i("initTCLConfigURL", e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        if (TextUtils.isEmpty(VPClient.getInstance().getUserSetting("SMOM_REQUEST_CONFIG_URL"))){
            VPClient.getInstance().setUserSetting("SMOM_REQUEST_CONFIG_URL", "");
            VPClient.getInstance().setConfigUrl("");
        }
    }

    @Override
    public void initSSOService(){
        try {
            LogUtils.i("SIEVPClient", "initSSOService");
            // Loaded by name at runtime. If the class is missing or is not a UserService, the
            // exception is logged and userService keeps its previous value.
            userService = (UserService) Class
                    .forName("com.lanrilor.sso.TCLSSO").newInstance();
            LogUtils.i("SIEVPClient", "initSSOService success.");
        } catch (Exception e) {
            LogUtils.error("SIEVPClient", e);
            e.printStackTrace();
        }
    }
}
