/*
 * Settings screen that connects the rows of the activity_setting layout to sub-screens, dialogs
 * and server requests. onCreate runs setContentView, then initView to look up the views, then
 * initData, which sets row visibility from AppConfigConstance flags and makes this activity the
 * single click and checked-change listener. onClick routes each tap by view id to a protected hook
 * method, so a subclass can replace one action without touching the routing. Changing organization
 * takes two requests: request 6 fetches the list, a dialog picks an entry, and request 7 applies
 * it. The stamp field ties each reply to the latest request. Other dialogs choose the Bluetooth
 * printer and the UI language, clear the image cache, and log out or end the process.
 */
package com.dorlaria.mine;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.activity.SafeActivity;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.AppFeedbackActivity;
import com.dorlaria.beans.LanguageSwitchEvent;
import com.dorlaria.beans.LogoutEvent;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.smom.InvOrg;
import com.dorlaria.bluetoothPrint.BluetDevice;
import com.dorlaria.bluetoothPrint.BluetHelper;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.mine.settings.GestureSettingActivity;
import com.dorlaria.file.FileUtils;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.AppUpgradeUtils;
import com.dorlaria.utils.FingerprintLockUtil;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.PublicDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance is the listener for every row and for the incoming switch, so the handlers must
 * tell the sources apart by view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    protected LinearLayout layoutCheckNewVersion;//检查版本升级
    protected RelativeLayout layoutMsgNotice;
    protected RelativeLayout layoutFeedback;//意见反馈
    protected LinearLayout layoutClearCache;//清除缓存
    protected LinearLayout layoutAbout;//关于
    protected LinearLayout layoutLogout;//退出
    protected RelativeLayout layoutSearchAllow;//是否允许通过手机号搜索到我
    protected RelativeLayout layoutFingerprint, layoutMsgBanNotice, layoutGesturePassword;//指纹登录设置
    protected TextView tvAboutAppName, tvChangePwd;
    protected LinearLayout setting_gesture_password;
    protected LinearLayout layoutLanguage;//多语言切换
    /**
     * Index of the highlighted language choice. 0 is Chinese and 1 is English, in the order of the
     * array built in showLanguageSwitchDialog. The dialog resets it on every opening, and its item
     * listener updates it.
     */
    protected int defLanguagePos = 0;
    /**
     * Printer picked in the Bluetooth dialog. It is preset before the dialog shows and changed by
     * the item listener. It is saved only when the confirm button is pressed and the address
     * differs from the current device.
     */
    private BluetDevice printerSelected;

    protected LinearLayout layoutChangeOrg;

    /**
     * Request code for the runtime fingerprint permission request. onRequestPermissionsResult
     * counts granted results only under this code.
     */
    public final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 222;
    /**
     * Request code for the system overlay settings page. onActivityResult uses it to re-check the
     * overlay grant when the user returns.
     */
    public final int REQUEST_CODE_OVERLAY_PERMISSION = 223;

    /**
     * Turning this switch on starts the overlay permission flow in onCheckedChanged. The position
     * itself is not stored anywhere here.
     */
    protected Switch switchIncoming;
    protected TextView tvIncomingHint;
    protected TextView tvSafe;//保密相关

    protected LinearLayout layoutBluetoothPrinter;//蓝牙打印机
    protected TextView tvPrinterName;//蓝牙打印机


    /**
     * Order matters: the layout must be set before initView calls findViewById, and initView must
     * fill the fields before initData uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        // The fingerprint permission is requested before the views exist. The result arrives later
        // through onRequestPermissionsResult, by which time initView has run.
        if (AppConfigConstance.isFingerprintLock) {
            checkFingerprintPermission();
        }
        initView();
        initData();

    }

    /**
     * Hook method so a subclass can supply a different layout. Any replacement layout must still
     * contain every id that initView looks up.
     */
    protected void setContentView() {
        setContentView(R.layout.activity_setting);
    }

    /**
     * Only looks up views and fills in the incoming hint text; listeners and visibility are set in
     * initData. Every id must exist in the layout, or the later calls on the field fail.
     */
    protected void initView() {
        layoutSearchAllow = findViewById(R.id.reallayout_setting_search_allow);
        layoutMsgNotice = findViewById(R.id.reallayout_setting_msg_notice);
        layoutMsgBanNotice = findViewById(R.id.reallayout_setting_msg_bannotice);
        layoutGesturePassword = findViewById(R.id.reallayout_setting_gesture_password);
        layoutChangeOrg = findViewById(R.id.reallayout_changeOrg);
        layoutBluetoothPrinter = findViewById(R.id.reallayout_bluetoothPrinter);
        layoutClearCache = findViewById(R.id.reallayout_setting_clear_cache);
        layoutCheckNewVersion = findViewById(R.id.reallayout_setting_check_new_version);
        layoutAbout = findViewById(R.id.reallayout_setting_about);
        layoutFeedback = findViewById(R.id.reallayout_setting_feedback);
        tvAboutAppName = findViewById(R.id.tv_about_app_name);
        layoutFingerprint = findViewById(R.id.reallayout_setting_fingerprint);
        layoutLanguage = findViewById(R.id.linearlayout_setting_language);
        tvPrinterName = findViewById(R.id.tv_printer_name);
        switchIncoming = findViewById(R.id.switch_setting_incoming);
        tvIncomingHint = findViewById(R.id.text_setting_incoming_permission);
        // The hint string is a format pattern, and the app name fills its placeholder.
        tvIncomingHint.setText(String.format(getString(R.string.setting_incoming_hint), getString(R.string.app_name)));
        tvSafe = findViewById(R.id.tvSafe);
        layoutLogout = findViewById(R.id.reallayout_setting_logout);
        tvChangePwd = findViewById(R.id.tvChangePwd);
    }

    /**
     * Sets visibility and listeners once per creation. Several rows get a listener here even
     * though they are hidden further down.
     */
    protected void initData() {
        // The fingerprint row and its divider are shown together only when lockFingerprintEnble
        // passes all three of its checks.
        if (lockFingerprintEnble()) {
            findViewById(R.id.divider_setting_fingerprint).setVisibility(View.VISIBLE);
            layoutFingerprint.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.divider_setting_fingerprint).setVisibility(View.GONE);
            layoutFingerprint.setVisibility(View.GONE);
        }
        tvAboutAppName.setText(String.format(getString(R.string.setting_about), getString(R.string.app_name)));
        // The upgrade helper is created here rather than in the click handler, so each check
        // reuses one instance; setShowToast(true) lets it report results with a toast.
        appUpgradeUtils = new AppUpgradeUtils(this);
        appUpgradeUtils.setShowToast(true);
        layoutSearchAllow.setOnClickListener(this);
        layoutMsgNotice.setOnClickListener(this);
        layoutMsgBanNotice.setOnClickListener(this);
        layoutGesturePassword.setOnClickListener(this);
        layoutChangeOrg.setOnClickListener(this);
        layoutBluetoothPrinter.setOnClickListener(this);
        layoutClearCache.setOnClickListener(this);
        layoutCheckNewVersion.setOnClickListener(this);
        layoutAbout.setOnClickListener(this);
        layoutFeedback.setOnClickListener(this);

        layoutFingerprint.setOnClickListener(this);
        layoutLanguage.setOnClickListener(this);
        tvSafe.setOnClickListener(this);
        layoutLogout.setOnClickListener(this);
        tvChangePwd.setOnClickListener(this);
        // Only the incoming switch uses the checked-change listener; every other control goes
        // through onClick.
        switchIncoming.setOnCheckedChangeListener(this);

        if (AppConfigConstance.isSafeEnable) {
            tvSafe.setVisibility(View.VISIBLE);
        } else {
            tvSafe.setVisibility(View.GONE);
        }
        if (AppConfigConstance.isMutiLanguage) {
            layoutLanguage.setVisibility(View.VISIBLE);
        } else {
            layoutLanguage.setVisibility(View.GONE);
        }
        // The gesture password and feedback rows are always hidden here, whatever the
        // configuration, but their click listeners remain attached.
        layoutGesturePassword.setVisibility(View.GONE);
        layoutFeedback.setVisibility(View.GONE);

        // If a printer was saved earlier, its label is shown in the same "name-address" form used
        // by the printer dialog. With no saved device, the label keeps its layout text.
        BluetDevice bluetdev = BluetHelper.GetInstance(this).GetCurrentDevice();
        if (null != bluetdev) {
            tvPrinterName.setText(bluetdev.name + "-" + bluetdev.address);
        }
    }

    /**
     * Pairs a request code with the name of the method in this class that handles its completion.
     * The names are plain strings, so renaming afterQueryUserOrg or afterChangeUserOrg means
     * changing them here too.
     */
    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(6, "afterQueryUserOrg");
        requestCompleteListener.put(7, "afterChangeUserOrg");
    }

    /**
     * Sends a fixed QR code test print to the current Bluetooth printer. Any exception closes the
     * printer connection and shows the exception message in a toast.
     */
    private void printTestFun() {
        String msgPrint = "这是二维码打印测试";
        try {
            BluetHelper blue = BluetHelper.GetInstance(this);
            // Stops silently when the helper reports the device is not ready, so nothing is sent.
            if (!blue.CheckDeviceState()) {
                return;
            }

            blue.InitESC();

            blue.Print("" + "\n");
            blue.Print(new byte[]{});
            blue.Print(new byte[]{});
            blue.Print(new byte[]{});

            blue.Print("\n");
            blue.Print("\n");
            blue.Print("\n");
            blue.Print("\n");

            byte[] data = msgPrint.getBytes("");
            // Length split into two bytes for the header: m is the low byte and n the high byte.
            // For example, 300 bytes of data give m = 44 and n = 1.
            int m = data.length % 256;
            int n = data.length / 256;
            blue.Print(new byte[]{});

            // ESC Z header followed by the QR code payload
            byte[] sendbyte = new byte[data.length + 7];
            // The header takes seven bytes. The data is copied in from index 7, which is why the
            // array is sized length + 7.
            sendbyte[0] = 0x1b;
            sendbyte[1] = (byte) 'Z';
            sendbyte[2] = 0;
            sendbyte[3] = (byte) 'M';
            sendbyte[4] = 6;
            sendbyte[5] = (byte) m;
            sendbyte[6] = (byte) n;
            System.arraycopy(data, 0, sendbyte, 7, data.length);

            blue.Print(sendbyte);

            blue.Print("\n");
        } catch (Exception ex) {
            ex.printStackTrace();
            // The connection is closed on failure, so the next print attempt must open it again
            // through the helper.
            BluetHelper.GetInstance(this).Close();
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares the clicked view's id with each field's id in turn. The first match wins, and
     * unmatched ids do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == layoutMsgNotice.getId()) {
            onMsgNoticeClick();
        } else if (v.getId() == layoutMsgBanNotice.getId()) {
            onMsgBanNoticeClick();
        } else if (v.getId() == layoutGesturePassword.getId()) {
            onGesturePasswordClick();
        } else if (v.getId() == layoutChangeOrg.getId()) {
            onChangeOrgClick();
        } else if (v.getId() == layoutBluetoothPrinter.getId()) {
            onBluetoothPrinterClick();
        } else if (v.getId() == layoutClearCache.getId()) {
            onClearCacheClick();
        } else if (v.getId() == layoutCheckNewVersion.getId()) {
            onCheckNewVersionClick();
        } else if (v.getId() == layoutAbout.getId()) {
            onAboutClick();
        } else if (v.getId() == layoutFeedback.getId()) {
            onFeedbackClick();
        } else if (v.getId() == layoutLogout.getId()) {
            onExitClick();
        } else if (v.getId() == layoutSearchAllow.getId()) {
            onSearchAllowClick();
        } else if (v.getId() == layoutFingerprint.getId()) {
            onFingerprintSetting();
        } else if (v.getId() == layoutLanguage.getId()) {
            showLanguageSwitchDialog();
        } else if (v.getId() == tvSafe.getId()) {
            startActivity(new Intent(SettingActivity.this, SafeActivity.class));
        } else if (v.getId() == tvChangePwd.getId()) {
            onChangePwdClick();
        }
    }

    protected void onChangePwdClick() {
        toActivity(ChangePwd2Activity.class, 0);
    }

    protected void onSearchAllowClick() {
        toActivity(SearchAllowActivity.class, 0);
    }

    protected void onMsgNoticeClick() {
        toActivity(NewMsgNoticeActivity.class, 0);
    }

    protected void onMsgBanNoticeClick() {
        toActivity(BanNoticeActivity.class, 0);
    }

    protected void onGesturePasswordClick() {
        toActivity(GestureSettingActivity.class, 0);
    }

    /**
     * Tag of the latest organization request. It holds "SettingActivity", a number from 0 to 99
     * and the current time in milliseconds. Replies carrying any other stamp are dropped, so only
     * the newest request from this screen is acted on.
     */
    private String stamp;

    /**
     * Starts step one of the organization change. A new stamp is made before sending, so replies
     * to earlier requests no longer match.
     */
    protected void onChangeOrgClick() {
        stamp = "SettingActivity" + (int) (Math.random() * 100) + System.currentTimeMillis();
        VPClient.sendRequest(6, "userId", VPClient.getUserId(), "stamp", stamp);
    }

    /**
     * Lists bonded Bluetooth devices in a single-choice dialog, with the current printer
     * preselected. It does nothing when no devices are bonded.
     */
    protected void onBluetoothPrinterClick() {
        final ArrayList<BluetDevice> listPrinter = BluetHelper.GetBondedDevices(this, true);
        if (listPrinter.size() <= 0) {
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setIcon(R.drawable.logo_dlg_smom);
        alertDialog.setTitle(R.string.bluetooth_printer);

        // With no saved device, the current address is an empty string. No bonded address matches
        // it, so the first entry stays preselected.
        BluetDevice blueDev = BluetHelper.GetInstance(this).GetCurrentDevice();
        final String currentPrinterAddress = (null == blueDev) ? "" : blueDev.address;
        int currentId = 0;

        // Defaults to the first device. The loop below replaces it when a device's address matches
        // the current one.
        printerSelected = listPrinter.get(currentId);

        final List<String> printerNames = new ArrayList<>();
        int i = 0;
        for (BluetDevice dev : listPrinter) {
            printerNames.add(dev.name + "-" + dev.address);
            // Addresses are compared case-insensitively. For example, if the bonded list is A then
            // B and B is current, currentId becomes 1 and B is highlighted.
            if (dev.address.equalsIgnoreCase(currentPrinterAddress)) {
                currentId = i;
                printerSelected = listPrinter.get(i);
            }
            i++;
        }

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, printerNames);
        // Tapping an entry only records it. Nothing is saved until confirm.
        alertDialog.setSingleChoiceItems(adapter, currentId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                printerSelected = listPrinter.get(which);
            }
        });
        alertDialog.setPositiveButton(R.string.meeting_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Picking the device that is already current changes nothing. Otherwise
                        // the device is saved as current and the label is updated.
                        if (!printerSelected.address.equalsIgnoreCase(currentPrinterAddress)) {
                            BluetHelper.GetInstance(SettingActivity.this).SaveCurrentDevice(printerSelected);
                            tvPrinterName.setText(printerSelected.name + "-" + printerSelected.address);
                        }
                    }
                }
        );
        // The cancel listener does nothing. The dialog closes and printerSelected keeps whatever
        // was last tapped, but it is not saved.
        alertDialog.setNegativeButton(R.string.meeting_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    protected void onClearCacheClick() {
        showClearCacheDialog();
    }

    protected void onFingerprintSetting() {
        toActivity(FingerprintSettingActivity.class, 0);
    }

    protected AppUpgradeUtils appUpgradeUtils;

    /**
     * The upgrade check, and any toast about its result, is handled by AppUpgradeUtils.
     */
    protected void onCheckNewVersionClick() {
        appUpgradeUtils.checkUpgradeApp();
    }

    protected void onAboutClick() {
        toActivity(AboutActivity.class, 0);
    }

    /**
     * Goes ahead only if NetworkUtils reports a connection. The mask shown here is removed by the
     * success or fail callback below.
     */
    protected void onFeedbackClick() {
        if (NetworkUtils.checkNetAndTip(this, null)) {
            showMask(null, getString(R.string.dialog_feedback_checkapp));
            // The package name comes from the application context, so the lookup is for the
            // installed app itself.
            String packageName = VPClient.getInstance().getApplicationContext().getPackageName();
            getAppLastHisByPackageFeedBack(VPClient.getUserId(), "ANDROID", packageName);
        }
    }

    protected void onExitClick() {
        showExitDialog();
    }

    protected void getAppLastHisByPackageFeedBack(String userId, String type, String packageName) {
    }

    /**
     * Reacts only to the incoming switch. Switching on shows the hint and opens the overlay
     * settings when the permission is missing; switching off just hides the hint.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.switch_setting_incoming) {
            if (isChecked) {
                if (!checkOverlayPermission()) {
                    tvIncomingHint.setVisibility(View.VISIBLE);
                    // The outcome comes back through onActivityResult, which re-checks the grant
                    // and updates the hint.
                    requestOverlayPermisssion();
                } else {
                    tvIncomingHint.setVisibility(View.GONE);
                }
            } else {
                tvIncomingHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Two-item chooser: index 0 leads to the logout confirmation and index 1 to the exit-app
     * confirmation. Tapping outside or pressing back closes it without acting.
     */
    public void showExitDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("");
        // The exit item's label is a format string that takes the app name.
        builder.setItems(new String[]{getString(R.string.dialog_setting_logout), String.format(getString(R.string.dialog_setting_exit), getString(R.string.app_name))}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    showLogoutDialog();
                } else if (i == 1) {
                    showExitAppDialog();
                }
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Confirmation before the process is ended. The left button confirms, and the right button has
     * no listener, so it only closes the dialog.
     */
    protected void showExitAppDialog() {
        PublicDialog dialog = new PublicDialog(this);
        dialog.setTitle(getString(R.string.dialog_title));
        dialog.setContent(getString(R.string.dialog_setting_exit_content));
        dialog.setLeftButton(getString(R.string.dialog_sure));
        dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {

            @Override
            public void onClick(View v) {
                exit();
            }
        });
        dialog.setRightButton(getString(R.string.dialog_cancel));
        dialog.setRightButtonClick(null);
        dialog.showDialog();
    }

    /**
     * Same layout as the exit dialog, but confirming calls logout, which returns to login instead
     * of ending the process.
     */
    protected void showLogoutDialog() {
        PublicDialog dialog = new PublicDialog(this);
        dialog.setTitle(getString(R.string.dialog_title));
        dialog.setContent(getString(R.string.dialog_setting_logout_content));
        dialog.setLeftButton(getString(R.string.dialog_sure));
        dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {

            @Override
            public void onClick(View v) {
                logout();
            }
        });
        dialog.setRightButton(getString(R.string.dialog_cancel));
        dialog.setRightButtonClick(null);
        dialog.showDialog();
    }

    /**
     * On confirm, the cache is deleted, the user is told, and VPClient sets up its file paths
     * again.
     */
    protected void showClearCacheDialog() {
        PublicDialog dialog = new PublicDialog(this);
        dialog.setTitle(getString(R.string.dialog_clear_cache_title));
        dialog.setContent(getString(R.string.dialog_clear_cache_content));
        dialog.setLeftButton(getString(R.string.dialog_sure));
        dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show mask, clear and hide mask all run in order on the UI thread inside this
                // click. The toast appears only after the deletion returns.
                SettingActivity.this.showMask(null, SettingActivity.this.getString(R.string.dialog_clear_cache_cleaning));
                SettingActivity.this.clearCache();
                SettingActivity.this.hideMask();
                Toast.makeText(SettingActivity.this, SettingActivity.this.getString(R.string.dialog_clear_cache_clean_finish), Toast.LENGTH_SHORT).show();
                // Runs after the deletion so that path setup follows the removal of the cache
                // files.
                VPClient.getInstance().initFilePath(null);
            }
        });
        dialog.setRightButton(getString(R.string.dialog_cancel));
        dialog.setRightButtonClick(null);
        dialog.showDialog();
    }

    /**
     * Deletes only the image cache path. Other stored data is left alone.
     */
    protected void clearCache() {
        FileUtils.deleteFile(new File(FilePathConstants.APP_IMAGE_CACHE_PATH));
    }

    /**
     * Hands the whole logout to the login manager, which moves this context to the login screen.
     */
    protected void logout() {
        VPClient.getInstance().getLoginManager().logoutToLogin(this,"");
    }

    /**
     * Posts a LogoutEvent to the default EventBus, finishes this screen, and then kills the app's
     * own process. The kill ends every other component running in that process.
     */
    protected void exit() {
        LogoutEvent logoutEvent = new LogoutEvent();
        EventBus.getDefault().post(logoutEvent);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Feedback lookup success handler. It always removes the mask first. A null or empty map gives
     * a generic error toast, and when a record is present, its appHisId is passed to the feedback
     * screen as "appId".
     */
    public void getAppLastHisByPackageFeedBackSuccess(HashMap<String, Object> map) {
        hideMask();
        if (map != null && map.size() > 0) {
            // String.valueOf turns a missing key into the text "null", so the error code compared
            // below is never a null reference.
            String errCode = String.valueOf(map.get("errCode"));
            if (!TextUtils.isEmpty(errCode) && "".equalsIgnoreCase(errCode)) {
                MpAppHisV his = (MpAppHisV) map.get("his");
                if (his != null) {
                    toActivity(AppFeedbackActivity.class, 0, "appId", his.appHisId);
                }
            } else if (!TextUtils.isEmpty(errCode) && "".equalsIgnoreCase(errCode)) {
                String msg = (String) map.get("errMsg");
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.request_error);
                }
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Feedback lookup failure handler. A Volley NoConnectionError is reported with the no-network
     * text, and an empty message falls back to the generic request error text.
     */
    public void getAppLastHisByPackageFeedBackFail(RequestErrorEvent errorEvent) {
        hideMask();
        if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
            errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
        }
        if (TextUtils.isEmpty(errorEvent.errMsg)) {
            errorEvent.errMsg = getString(R.string.request_error);
        }
        Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Two-entry language dialog. The stored choice is kept per user under "LANGUAGE_" plus the
     * user id. Confirming a new language updates the resource locale, saves the choice, posts a
     * LanguageSwitchEvent and closes this screen.
     */
    protected void showLanguageSwitchDialog() {
        // Reset on every opening so a choice left over from an earlier, cancelled dialog does not
        // carry over.
        defLanguagePos = 0;
        final String[] str = new String[]{getString(R.string.language_chinese), getString(R.string.language_english)};
        // An empty or missing preference counts as Chinese: only the exact stored value
        // "LANGUAGE_ENGLISH", ignoring case, preselects English.
        final String language = SharedPreferencesUtils.getString("LANGUAGE_" + VPClient.getUserId(), "");
        if (!StringUtils.isNullOrEmpty(language)) {
            if (language.equalsIgnoreCase("LANGUAGE_ENGLISH")) {
                defLanguagePos = 1;
            }
        }
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.dialog_language_title));
        alertDialog.setSingleChoiceItems(str, defLanguagePos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                defLanguagePos = which;
            }
        });
        alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The label at the chosen index is mapped back to a stored code by comparing it
                // with the same string resources used to build the array.
                String select = str[defLanguagePos];
                if (str[defLanguagePos].equalsIgnoreCase(getString(R.string.language_chinese))) {
                    select = "LANGUAGE_CHINESE";
                } else if (str[defLanguagePos].equalsIgnoreCase(getString(R.string.language_english))) {
                    select = "LANGUAGE_ENGLISH";
                }
                // Returns without change when the choice equals the stored value, or when nothing
                // is stored and Chinese is chosen, because Chinese is the default. For example,
                // with no stored value, confirming Chinese exits here, while confirming English
                // goes on.
                if ((StringUtils.isNullOrEmpty(language) && "LANGUAGE_CHINESE".equalsIgnoreCase(select))
                        || (!StringUtils.isNullOrEmpty(language) && select.equalsIgnoreCase(language))) {
                    return;
                }
                Configuration config = getResources().getConfiguration();// 获得设置对象
                if (select.equalsIgnoreCase("LANGUAGE_DEFAULT")) {
                    config.locale = Locale.getDefault();
                } else if (select.equalsIgnoreCase("LANGUAGE_ENGLISH")) {
                    config.locale = Locale.ENGLISH;
                } else if (select.equalsIgnoreCase("LANGUAGE_CHINESE")) {
                    config.locale = Locale.CHINESE;
                }
                // Applies the locale to this activity's resources before saving and broadcasting,
                // so screens that react to the event read the new language.
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                SharedPreferencesUtils.setString("LANGUAGE_" + VPClient.getUserId(), select);
                LanguageSwitchEvent languageSwitchEvent = new LanguageSwitchEvent(select);
                EventBus.getDefault().post(languageSwitchEvent);
                // This screen closes instead of redrawing, so it does not keep showing text in the
                // old language.
                finish();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Requests USE_FINGERPRINT only on Android 6.0 and later and only while it is not yet granted.
     * On older versions, or when already granted, nothing is requested.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void checkFingerprintPermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int printFinger = checkSelfPermission(Manifest.permission.USE_FINGERPRINT);
            List<String> permissions = new ArrayList<>();
            if (printFinger != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.USE_FINGERPRINT);
            }
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
    }

    /**
     * When every result for the fingerprint request is a grant, the fingerprint row is shown again
     * by the isFingerprintLock flag. This covers the case where initData hid it because the
     * permission was missing at the time.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts granted results, but only for the fingerprint request code. Results for any other
        // code leave the count at 0.
        int perNum = 0;
        switch (requestCode) {
            case REQUEST_CODE_SOME_FEATURES_PERMISSIONS:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        perNum++;
                    }
                }
                break;
        }
        if (perNum == permissions.length) {
            if (AppConfigConstance.isFingerprintLock) {
                findViewById(R.id.divider_setting_fingerprint).setVisibility(View.VISIBLE);
                layoutFingerprint.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.divider_setting_fingerprint).setVisibility(View.GONE);
                layoutFingerprint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks, in order, the configuration flag, the fingerprint permission and hardware support
     * through FingerprintLockUtil. It stops at the first check that fails.
     */
    protected boolean lockFingerprintEnble() {
        if (!AppConfigConstance.isFingerprintLock) {
            return false;
        }
        if (!FingerprintLockUtil.getInstance().checkFingerprintPermission(this)) {
            return false;
        }
        if (!FingerprintLockUtil.getInstance().isSupportFingerprint()) {
            return false;
        }
        return true;
    }

    /**
     * On Android 6.0 and later it asks Settings.canDrawOverlays. On older versions it returns
     * true, since the runtime overlay check did not exist there.
     */
    public boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * android 6.0以上请求悬浮窗权限，
     */
    protected void requestOverlayPermisssion() {
        // Opens the system overlay permission page for this package. It is reached only after
        // checkOverlayPermission returns false, which happens only on Android 6.0 and later, where
        // this settings action exists.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE_OVERLAY_PERMISSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the overlay request code. The hint stays visible while overlays are still
        // not allowed and is hidden once they are.
        if (requestCode == REQUEST_CODE_OVERLAY_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    tvIncomingHint.setVisibility(View.VISIBLE);
                } else {
                    tvIncomingHint.setVisibility(View.GONE);
                }
            } else {
                tvIncomingHint.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Step one reply: drops responses with no "orgList" or with another request's stamp, then
     * opens the organization chooser with the list.
     */
    public void afterQueryUserOrg(HashMap<String, Object> response) {
        // The mask is removed before the checks, so it also goes away when the reply is dropped.
        hideMask();
        if (response == null || !response.containsKey("orgList")) {
            return;
        }
        String fromStamp = (String) response.get("stamp");
        if (!stamp.equalsIgnoreCase(fromStamp)) {
            return;
        }
        ArrayList<InvOrg> listSpOption = (ArrayList<InvOrg>) response.get("orgList");
        initOrgSelect(listSpOption);
    }

    /**
     * Step two reply. After the stamp check, the "Success" value is parsed as a boolean. On
     * success the organization code is stored as "groupId" and as VPClient's current organization,
     * and an event is posted. On failure, the server's "errMsg" is shown.
     */
    public void afterChangeUserOrg(HashMap<String, Object> response) {
        hideMask();
        if (response == null) {
            return;
        }
        String fromStamp = (String) response.get("stamp");
        if (!stamp.equalsIgnoreCase(fromStamp)) {
            return;
        }
        // Boolean.parseBoolean gives true only for the text "true", ignoring case; any other value
        // is treated as failure.
        boolean flag = Boolean.parseBoolean(response.get("Success").toString());
        if (flag) {
            // Uses invOrgSelect, the entry confirmed in the chooser, so it must not be changed
            // between sending request 7 and handling its reply.
            insertPlatformContext("groupId", String.valueOf(invOrgSelect.InvOrgCode));

            long groupId = invOrgSelect.InvOrgCode;
            VPClient.getInstance().setCurrentUserOrgId(groupId);

            Toast.makeText(this, R.string.res04, Toast.LENGTH_SHORT).show();

            // Tells other subscribers about the change with what set to 8, requestFlag set to
            // "settingActivity", and the chosen InvOrg under "selectedOrg".
            RequestCompleteEvent event = new RequestCompleteEvent();
            event.what = 8;
            event.requestFlag = "settingActivity";
            HashMap<String, Object> afterEditMap = new HashMap<>();
            afterEditMap.put("selectedOrg", invOrgSelect);
            event.response = afterEditMap;
            EventBus.getDefault().post(event);
        } else {
            Toast.makeText(this, response.get("errMsg").toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Organization highlighted in the chooser. It is preset to the user's current organization, or
     * to the first entry, and is read when the change reply arrives.
     */
    private InvOrg invOrgSelect;

    /**
     * Builds a single-choice dialog of "name_code" labels from the server list, with the user's
     * current organization highlighted.
     */
    private void initOrgSelect(final ArrayList<InvOrg> listSpOption) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setIcon(R.drawable.logo_dlg_smom);
        alertDialog.setTitle(R.string.res03);

        long currentInvOrgCode = VPClient.getInstance().getCurrentUserOrgId();
        int currentId = 0;
        // Defaults to the first entry when no code in the list equals the current organization id.
        invOrgSelect = listSpOption.get(currentId);

        final List<String> listInvOrgNames = new ArrayList<String>();
        int i = 0;
        for (InvOrg org : listSpOption) {
            listInvOrgNames.add(org.InvOrgName + "_" + org.InvOrgCode);
            // Codes are compared as numbers. For example, if the current id is 20 and the list
            // holds codes 10, 20 and 30, the second entry (index 1) is highlighted.
            if (org.InvOrgCode == currentInvOrgCode) {
                currentId = i;
                invOrgSelect = listSpOption.get(currentId);
            }
            i++;
        }

        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_single_choice, listInvOrgNames);
        // Tapping an entry only records it. The request is sent on confirm.
        alertDialog.setSingleChoiceItems(adapter, currentId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                invOrgSelect = listSpOption.get(which);
            }
        });
        alertDialog.setPositiveButton(R.string.meeting_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        long currentOrgId = VPClient.getInstance().getCurrentUserOrgId();
                        // Choosing the organization already in use sends nothing. Otherwise a new
                        // stamp is made and request 7 is sent with the user id and the chosen
                        // code.
                        if (currentOrgId != invOrgSelect.InvOrgCode) {
                            stamp = "SettingActivity" + (int) (Math.random() * 100) + System.currentTimeMillis();
                            VPClient.sendRequest(7
                                    , "userId", VPClient.getUserId(), "invOrgId", invOrgSelect.InvOrgCode, "stamp", stamp);
                        }
                    }
                }
        );
        // Cancel leaves the organization unchanged; invOrgSelect may still hold the last tapped
        // entry, but no request is sent.
        alertDialog.setNegativeButton(R.string.meeting_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }
}
