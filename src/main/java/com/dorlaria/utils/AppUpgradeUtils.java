/*
 * Checks for a newer app version, downloads the APK and hands it to the system installer.
 * checkUpgradeApp registers this object on the EventBus and queues a config download; the reply
 * comes back to onEventMainThread as a RequestCompleteEvent with what 9. That handler compares the
 * reply's "his" record with the installed version code and may open the upgrade dialog, whose
 * update button calls upgradeApp. upgradeApp downloads into APKROOTPATH, sending progress to a
 * notification and, for forced updates, to a blocking progress dialog; completion opens the
 * installer, and failure shows a retry dialog. Dialogs are cached in fields and reused, and two
 * static methods run a separate check through PgyUpdateManager.
 */
package com.dorlaria.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.file.DownloadMgr;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.mutildownload.CallBack;
import com.dorlaria.mutildownload.DownloadException;
import com.dorlaria.mutildownload.DownloadManager;
import com.dorlaria.mutildownload.DownloadRequest;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.widget.PublicDialog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mContext backs every AlertDialog and Dialog built by an instance and the strings used in the
 * progress text, so it must be able to host dialogs.
 */
public class AppUpgradeUtils {
    Context mContext;

    public AppUpgradeUtils(Context context) {
        this.mContext = context;
        // Starts the retry counter at retryCount (3); retryDownload resets it to the same value.
        this.retryCountCurrent = retryCount;
    }

    public void checkUpgradeApp() {
        // Registration must come before the download starts so the request events reach
        // onEventMainThread. The isRegistered check matters because EventBus throws if the same
        // subscriber registers twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        String strUrl = VPClient.getInstance().getConfigUrl();
        // The fixed path is appended to the configured base as is, with no separator added.
        strUrl += "AppMenuAttachment/config.json";

        MpAppHisV mMpAppHisV = new MpAppHisV();
        mMpAppHisV.appId = 0;
        // An otherwise empty record with appId 0 is handed to AppLauncher before the config
        // download is queued.
        AppLauncher.getInstance().addInstallTask(mMpAppHisV, 2, 0);

        // Fetches config.json into the hybrid temp folder under the "config" key; the result is
        // handled by onEventMainThread.
        DownloadMgr.getInstance().addDownloadTask("config", 0, null,
                strUrl, FilePathConstants.HYBRIDROOTPATH_TMP,
                "config.json", "PluginMainConfig", false);
    }

    /**
     * Returns early on a null record. mNotifyUtil is created only here, and the finish and error
     * notifications use it without a null check, so this must have run first.
     */
    private void showUpdateNotifyStart(MpAppHisV his) {
        if (his == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 or later, and
        // FLAG_UPDATE_CURRENT refreshes any existing PendingIntent that has the same intent and
        // requestCode.
        PendingIntent pIntent = PendingIntent.getActivity(VPClient.getInstance().getApplicationContext(), this.requestCode, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //通知栏图标
        int iconID = R.drawable.logo_dlg_smom;
        //通知栏显示的文字（在状态栏文字滚动）
        String ticker = VPClient.getInstance().getApplicationContext().getString(R.string.upgrade_notification_ticker_start);
        if (mNotifyUtil == null) {
            // Converts appId to an int notification id through its string form, for example 42
            // becomes "42" and then 42; a value outside int range would throw
            // NumberFormatException here.
            mNotifyUtil = new NotifyUtil(VPClient.getInstance().getApplicationContext(), Integer.valueOf(String.valueOf(his.appId)));
        }
        // The title joins the app name and version, for example "Appname v2.1" for versionName
        // "2.1".
        String contentTitle = VPClient.getInstance().getApplicationContext().getString(R.string.app_name) + " v" + (his.versionName);
        //提示信息
        String contentText = VPClient.getInstance().getApplicationContext().getString(R.string.upgrade_notification_content_text);
        // onProgress later moves the bar of this same notification through setBuilderProgress.
        mNotifyUtil.notify_progress(pIntent, iconID, ticker, contentTitle, contentText, false, false, false);
    }

    /**
     * Swaps the progress notification for one with an ignore button and an install button, then
     * also opens the installer at once, so the user sees the install screen without tapping the
     * notification.
     */
    private void showUpdateNotifyFinish(MpAppHisV his, String filePath) {
        VPClient client = VPClient.getInstance();

        String tickerText = client.getApplicationContext().getString(R.string.upgrade_notification_ticker_finish);
        //通知栏图标
        int largeIcon = R.drawable.logo_dlg_smom;
        //左侧按钮图标
        int smallIcon = R.drawable.upgrade_notify_left;
        //左侧按钮文字
        String leftBtnText = client.getApplicationContext().getString(R.string.upgrade_notification_finish_ignore);

        Intent left_intent = new Intent();
        left_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent left_pIntent = PendingIntent.getActivity(client.getApplicationContext(), 0, left_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //右侧按钮图标
        int rightBtnIcon = R.drawable.upgrade_notify_right;
        //右侧按钮文字
        String rightBtnText = client.getApplicationContext().getString(R.string.upgrade_notification_finish_install);

        Intent right_intent = new Intent(Intent.ACTION_VIEW);
        right_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The APK goes out as a content URI, and FLAG_GRANT_READ_URI_PERMISSION lets the installer
        // read it.
        right_intent.setDataAndType(apkUri(filePath), "application/vnd.android.package-archive");
        right_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // PendingIntents are matched by intent and requestCode, so this one stays distinct from
        // left_pIntent through its action and data even when both request codes are equal.
        PendingIntent right_pIntent = PendingIntent.getActivity(client.getApplicationContext(), requestCode, right_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //标题
        String contentTitle = client.getApplicationContext().getString(R.string.app_name) + " v" + his.versionName;
        //正文内容
        String contentText = client.getApplicationContext().getString(R.string.upgrade_notification_finish_content_title);
        mNotifyUtil.notify_button(largeIcon, smallIcon, leftBtnText, left_pIntent, rightBtnIcon, rightBtnText, right_pIntent, tickerText, contentTitle, contentText, true, true, false);

        Intent intent = new Intent();
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, as there
        // is no calling activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri(filePath), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        VPClient.getInstance().getApplicationContext().startActivity(intent);
    }

    /**
     * Replaces the current notification with a plain single-line one; the ticker and the body use
     * the same error string.
     */
    private void showUpdateNotifyError(MpAppHisV his, String filePath) {
        VPClient client = VPClient.getInstance();

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(client.getApplicationContext(), this.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //通知栏图标
        int iconID = R.drawable.logo_dlg_smom;
        //通知栏显示的文字（在状态栏文字滚动）
        String ticker = client.getApplicationContext().getString(R.string.upgrade_notification_ticker_error);
        //提示信息
        String contentTitle = client.getApplicationContext().getString(R.string.app_name) + " v" + his.versionName;
        //提示信息
        String contentText = client.getApplicationContext().getString(R.string.upgrade_notification_ticker_error);
        mNotifyUtil.notify_normal_singline(pIntent, iconID, ticker, contentTitle, contentText, true, true, false);
    }

    /**
     * No automatic retry happens here: the counter is reset and the user restarts the download
     * with the confirm button of the failure dialog.
     */
    protected void retryDownload(Context context, final MpAppHisV his) {
        String apkName = his.appName;
        String filePath = new File(FilePathConstants.APKROOTPATH, apkName).getAbsolutePath();
        showUpdateNotifyError(his, filePath);

        retryCountCurrent = retryCount;

        showUpgradFailDialog(context, his);
    }

    /**
     * Built on first use and then reused, so its text and confirm action stay bound to the record
     * passed the first time.
     */
    public PublicDialog upgradFailDialog;

    /**
     * The confirm button restarts the notification and calls upgradeApp again with the same
     * record. A forced update ("Y", any case) gets no cancel button and cannot be dismissed with
     * back; otherwise a cancel button is added and the dialog is cancelable.
     */
    public void showUpgradFailDialog(Context context, final MpAppHisV his) {
        if(upgradFailDialog == null) {
            upgradFailDialog = new PublicDialog(context);
            upgradFailDialog.setTitle(context.getString(R.string.dialog_upgrade_downlaod_fail_title));

            // The format argument is the app name plus version, for example "Appname v2.1".
            String strApp = String.format(context.getString(R.string.dialog_upgrade_downlaod_fail_context),
                    context.getString(R.string.app_name) + " v" + his.versionName);
            upgradFailDialog.setContent(strApp);

            upgradFailDialog.setLeftButton(context.getString(R.string.dialog_sure));
            upgradFailDialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showUpdateNotifyStart(his);
                    upgradeApp(his);
                }
            });

            if(!"Y".equalsIgnoreCase(his.forceUpdate)) {
                upgradFailDialog.setRightButton(context.getString(R.string.dialog_cancel));
                upgradFailDialog.setCancelable(true);
            } else {
                upgradFailDialog.setCancelable(false);
            }
        }
        // The isShowing check keeps repeated failures from showing the same dialog twice.
        if(!upgradFailDialog.isShowing()) {
            upgradFailDialog.showDialog();
        }
    }

    /**
     * Asks the user to install the APK at filePath. Update opens the installer; cancel with the
     * checkbox ticked stores true under the current version code as key, for example "57" for
     * versionCode 57.
     */
    private void showDefaultLoadAppDialog(final String filePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(VPClient.getInstance().getApplicationContext().getString(R.string.dialog_upgrade_title));

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.dialog_default_load_app, null);

        final CheckBox cbNotice = (CheckBox)layout.findViewById(R.id.cbNotice);

        String strInfo = String.format(mContext.getString(R.string.dialog_upgrade_install),
                mContext.getString(R.string.app_name) + "v");
        builder.setMessage(strInfo);
        builder.setCancelable(false);
        builder.setPositiveButton(VPClient.getInstance().getApplicationContext().getString(R.string.dialog_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(apkUri(filePath), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                VPClient.getInstance().getApplicationContext().startActivity(intent);
            }
        });

        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is written only when the box is checked; an unchecked cancel leaves
                // preferences untouched.
                if (cbNotice.isChecked())
                    SharedPreferencesUtils.setBoolean(DeviceUtils.getVersionCode() + "", true);
            }
        });
        builder.create().show();
    }

    /**
     * Acts only for forced updates, so a normal update gets no extra dialog after download. An
     * empty path posts the failure dialog instead. Otherwise it closes the upgrade and progress
     * dialogs and shows an install dialog that cannot be cancelled and has only the update button,
     * which opens the installer and dismisses it.
     */
    private void showForceUpgradeSuccessDialog(final MpAppHisV his, final String filePath) {
        if(his == null) {
            return;
        }
        if(!"Y".equalsIgnoreCase(his.forceUpdate)) {
            return;
        }

        if(StringUtils.isNullOrEmpty(filePath)) {
            // new Handler() binds to the calling thread's Looper, so this has to run on a thread
            // that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUpgradFailDialog(mContext, his);
                }
            }, 100);

            return;
        }

        // Both earlier dialogs are closed first, so only the install prompt remains on screen.
        if(upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
        if(forceUpgradeUpgradeDialog != null) {
            forceUpgradeUpgradeDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(VPClient.getInstance().getApplicationContext().getString(R.string.dialog_upgrade_title));

        String strInfo = String.format(mContext.getString(R.string.dialog_upgrade_install),
                mContext.getString(R.string.app_name) + "v");
        builder.setMessage(strInfo);
        builder.setCancelable(false);
        builder.setPositiveButton(VPClient.getInstance().getApplicationContext().getString(R.string.dialog_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(apkUri(filePath), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                VPClient.getInstance().getApplicationContext().startActivity(intent);
            }
        });

        builder.create().show();
    }

    /**
     * Created once in showUpgradeDialog and then shown again as is, so its message and buttons
     * keep the first record's values.
     */
    public AlertDialog upgradeDialog;

    /**
     * The message is the record's distributeDesc, or, when that is empty, the default text filled
     * with versionName. A forced update drops the cancel button and is not cancelable. The update
     * button shows the progress dialog for forced updates before it calls upgradeApp, so
     * forceUpgradeView already exists when the first progress callback arrives.
     */
    public void showUpgradeDialog(Context context, final MpAppHisV his) {
        if(upgradeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(VPClient.getInstance().getApplicationContext().getString(R.string.dialog_upgrade_title));
            String strInfo = his.distributeDesc;
            if (StringUtils.isNullOrEmpty(strInfo))
                strInfo = String.format(VPClient.getInstance().getApplicationContext().getString(
                        R.string.dialog_upgrade_content), his.versionName);
            builder.setMessage(strInfo);

            if(!"Y".equalsIgnoreCase(his.forceUpdate)) {
                builder.setNegativeButton(VPClient.getInstance().getApplicationContext().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button does nothing beyond the default AlertDialog behaviour,
                        // which dismisses the dialog on any button click.
                        return;
                    }
                });
            } else {
                builder.setCancelable(false);
            }

            builder.setPositiveButton(VPClient.getInstance().getApplicationContext().getString(R.string.dialog_update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if("Y".equalsIgnoreCase(his.forceUpdate)) {
                        // Only forced updates get the blocking progress dialog; for others
                        // forceUpgradeView stays null and updateForceUpgradeProgress does nothing.
                        showForceUpgradeDialog(his);
                    }
                    upgradeApp(his);
                }
            });


            upgradeDialog = builder.create();
        }
        if(!upgradeDialog.isShowing()) {
            upgradeDialog.show();
        }
    }

    /**
     * Starts the same APK download as upgradeApp, but every callback is empty, so it shows no
     * notification, dialog or failure handling. It returns without any message on a null record,
     * an empty URL or a name that isInApkFolder rejects.
     */
    public void downloadApp(MpAppHisV his) {
        if (his == null || StringUtils.isNullOrEmpty(his.appUrl)) {
            return;
        }

        String apkPath = FilePathConstants.APKROOTPATH;
        final String apkName = his.appName;
        if (!isInApkFolder(apkName)) {
            return;
        }

        DownloadRequest request = new DownloadRequest.Builder().setFileName(apkName).setUrl(his.appUrl).setFolder(new File(apkPath)).build();
        DownloadManager.getInstance().init(VPClient.getInstance().getApplicationContext());
        DownloadManager.getInstance().init(VPClient.getInstance().getApplicationContext());
        DownloadManager.getInstance().sieDownload(request, his.appUrl, new CallBack() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onConnecting() {

            }

            @Override
            public void onConnected(long total, boolean isRangeSupport) {

            }

            @Override
            public void onProgress(long finished, long total, int progress) {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onDownloadPaused() {

            }

            @Override
            public void onDownloadCanceled() {

            }

            @Override
            public void onFailed(DownloadException e) {

            }
        });
    }

    /**
     * The retry settings: the count is 3 and retryCountCurrent is reset to it.
     */
    final int retryCount = 3;

    final long retryTimeOut = 3000;

    int retryCountCurrent = retryCount;

    /**
     * The notification helper shared by the start, finish and error notifications and by the
     * download callbacks; it is created in showUpdateNotifyStart.
     */
    NotifyUtil mNotifyUtil = null;
    int requestCode;

    /**
     * Each failed check shows a toast and calls forceUpgradeFail, which reopens the upgrade dialog
     * only for forced updates; with a null record forceUpgradeFail does nothing. After the checks
     * the callbacks drive the notification, the progress dialog text and the final install or
     * failure dialogs.
     */
    public void upgradeApp(final MpAppHisV his) {

        if (his == null) {
            Toast.makeText(VPClient.getInstance().getApplicationContext(), VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_download_fail), Toast.LENGTH_SHORT).show();

            forceUpgradeFail(his);
            return;
        }
        if (StringUtils.isNullOrEmpty(his.appUrl)) {
            Toast.makeText(VPClient.getInstance().getApplicationContext(), VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_download_fail_url), Toast.LENGTH_SHORT).show();

            forceUpgradeFail(his);
            return;
        }
        String apkPath = FilePathConstants.APKROOTPATH;
        final String apkName = his.appName;
        // Rejects APK names that would leave APKROOTPATH, such as "../app.apk" or "sub/app.apk",
        // before any file is written.
        if (!isInApkFolder(apkName)) {
            Toast.makeText(VPClient.getInstance().getApplicationContext(), VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_download_fail), Toast.LENGTH_SHORT).show();

            forceUpgradeFail(his);
            return;
        }

        DownloadRequest request = new DownloadRequest.Builder().setFileName(his.appName).setUrl(his.appUrl).setFolder(new File(apkPath)).build();
        DownloadManager.getInstance().init(VPClient.getInstance().getApplicationContext());
        DownloadManager.getInstance().sieDownload(request, his.appUrl, new CallBack() {
            @Override
            public void onStarted() {
                // Shows the progress notification and resets the dialog text to 0% when the
                // transfer begins.
                showUpdateNotifyStart(his);
                updateForceUpgradeProgress(0);
            }

            @Override
            public void onConnecting() {
            }

            @Override
            public void onConnected(long total, boolean isRangeSupport) {
            }

            @Override
            public void onProgress(long finished, long total, int progress) {
                if (mNotifyUtil != null) {
                    // The bar maximum is fixed at 100 and progress is a percentage, so progress 37
                    // shows 37 of 100 on the bar and "37%" in the dialog.
                    mNotifyUtil.setBuilderProgress(100, progress, false);
                }
                updateForceUpgradeProgress(progress);
            }

            @Override
            public void onCompleted() {
                if (mNotifyUtil != null) {
                    // The progress notification is cleared before the finish notification is
                    // posted on the same helper.
                    mNotifyUtil.clear();
                }

                // Rebuilds the same path the request wrote to, from the folder and the file name.
                String filePath = new File(FilePathConstants.APKROOTPATH, apkName).getAbsolutePath();
                showUpdateNotifyFinish(his, filePath);
                // Every update opens the installer through showUpdateNotifyFinish;
                // showForceUpgradeSuccessDialog adds its prompt only when the update is forced.
                showForceUpgradeSuccessDialog(his, filePath);

            }

            @Override
            public void onDownloadPaused() {
            }

            @Override
            public void onDownloadCanceled() {
            }

            @Override
            public void onFailed(DownloadException e) {
                if (mNotifyUtil != null) {
                    mNotifyUtil.clear();
                }
                // Shows the error notification and the retry dialog. For a forced update,
                // forceUpgradeFail then closes the upgrade and progress dialogs and reopens the
                // upgrade dialog after 100 ms, so both prompts can appear.
                retryDownload(mContext, his);

                forceUpgradeFail(his);
            }
        });
    }


    /**
     * A content URI for the downloaded APK (file:// URIs may not leave the app on Android 7+),
     * served by the FileProvider of the app's ".luckProvider" authority.
     */
    private static Uri apkUri(String filePath) {
        Context context = VPClient.getInstance().getApplicationContext();
        // getUriForFile throws IllegalArgumentException when the file is outside the paths
        // configured for that authority.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".luckProvider", new File(filePath));
    }

    /**
     * Empty names and IOExceptions both give false. Canonical forms resolve ".." and symbolic
     * links before the parent is compared with the base: "app.apk" has the base as its parent and
     * passes, "../app.apk" resolves to the base's parent and fails, and "a/app.apk" has base/a as
     * its parent and fails.
     */
    private static boolean isInApkFolder(String apkName) {
        if (TextUtils.isEmpty(apkName)) {
            return false;
        }
        try {
            File base = new File(FilePathConstants.APKROOTPATH).getCanonicalFile();
            File target = new File(base, apkName).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The progress dialog and its view are built once and reused; updateForceUpgradeProgress
     * writes into this view.
     */
    Dialog forceUpgradeUpgradeDialog;
    View forceUpgradeView = null;


    /**
     * Builds, on the first call only, a dialog with no title that cannot be cancelled or closed by
     * an outside touch, and shows it on every call. It stays up until the install prompt or a
     * failure dismisses it.
     */
    public void showForceUpgradeDialog(MpAppHisV his) {
        if (forceUpgradeUpgradeDialog == null) {
            forceUpgradeUpgradeDialog = new Dialog(mContext);
            forceUpgradeUpgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if(forceUpgradeView == null) {
                forceUpgradeView = LayoutInflater.from(mContext).inflate(R.layout.layout_forceupgrade, null);
            }

            forceUpgradeUpgradeDialog.setContentView(forceUpgradeView);
            forceUpgradeUpgradeDialog.setCanceledOnTouchOutside(false);
            forceUpgradeUpgradeDialog.setCancelable(false);
        }
        forceUpgradeUpgradeDialog.show();
    }

    /**
     * Does nothing until showForceUpgradeDialog has inflated the view; progress 42 sets the text
     * from the downloading string filled with "42%".
     */
    private void updateForceUpgradeProgress(int progress) {
        if(forceUpgradeView != null) {
            TextView textView = (TextView)forceUpgradeView.findViewById(R.id.text_forceupgrade);
            textView.setText(String.format(mContext.getString(R.string.dialog_upgrade_downloading), progress + "%"));
        }
    }

    /**
     * Acts only on forced updates. It closes any open upgrade and progress dialogs, then reshows
     * the cached upgrade dialog 100 ms later, so the user can start the download again.
     */
    private void forceUpgradeFail(final MpAppHisV his) {
        if(his != null && "Y".equalsIgnoreCase(his.forceUpdate)) {
            if(upgradeDialog != null && upgradeDialog.isShowing()) {
                upgradeDialog.dismiss();
            }
            if(forceUpgradeUpgradeDialog != null) {
                forceUpgradeUpgradeDialog.dismiss();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUpgradeDialog(mContext, his);
                }
            }, 100);
        }
    }

    /**
     * When true, onEventMainThread also tells the user that the installed version is current.
     */
    public boolean isShowToast = false;

    /**
     * Returns this so the setting can be chained before checkUpgradeApp is called.
     */
    public AppUpgradeUtils setShowToast(boolean isShowToast) {
        this.isShowToast = isShowToast;
        return this;
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN. Taking Object means every posted event
     * arrives here; events whose what is not 9 return at once and leave the registration in place,
     * while each path that handles a what 9 event unregisters.
     */
    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        if(event instanceof RequestCompleteEvent) {
            RequestCompleteEvent mRequestCompleteEvent = (RequestCompleteEvent)event;
            if(mRequestCompleteEvent.what != 9) {
                return;
            }

            // An unchecked cast: a response that is not a HashMap would throw ClassCastException
            // here.
            HashMap<String, Serializable> hash = (HashMap<String, Serializable>)mRequestCompleteEvent.response;
            if(hash == null || hash.size() <= 0) {
                if (EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().unregister(this);
                return;
            }
            // String.valueOf turns a missing errCode into "null", which fails the "S" test instead
            // of throwing.
            String errCode = String.valueOf(hash.get("errCode"));
            if(TextUtils.isEmpty(errCode) || !"S".equalsIgnoreCase(errCode)) {
                String errMsg = (String)hash.get("errMsg");

                errMsg = TextUtils.isEmpty(errMsg) ? VPClient.getInstance().getApplicationContext().getString(R.string.request_error) : errMsg;
                LogUtils.e(errMsg);

                if (EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().unregister(this);
                return;
            }
            MpAppHisV his = (MpAppHisV)hash.get("his");
            // A reply with no record or no versionCode is logged with the server message, or with
            // the generic request error when that message is empty.
            if(his == null || TextUtils.isEmpty(his.versionCode)) {
                String errMsg = (String)hash.get("errMsg");

                errMsg = TextUtils.isEmpty(errMsg) ? VPClient.getInstance().getApplicationContext().getString(R.string.request_error) : errMsg;
                LogUtils.e(errMsg);

                if (EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().unregister(this);
                return;
            }
            // parseInt throws NumberFormatException on a non-numeric code such as "1.2". Server 58
            // against installed 57 opens the upgrade dialog; 57 or lower only shows the toast, and
            // only when isShowToast is set.
            int versionCode = Integer.parseInt(his.versionCode);
            if(versionCode > DeviceUtils.getVersionCode()) {
                showUpgradeDialog(this.mContext, his);
            } else if(versionCode <= DeviceUtils.getVersionCode() && isShowToast) {
                Toast.makeText(mContext, mContext.getString(R.string.toast_upgrade_lastest_current), Toast.LENGTH_SHORT).show();
            }

            // Unregistering ends this check, so a later check must go through checkUpgradeApp,
            // which registers again.
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        } else if(event instanceof RequestErrorEvent) {
            // A failed request with what 9 only unregisters; the user sees no message.
            RequestErrorEvent mRequestErrorEvent = (RequestErrorEvent)event;
            if(mRequestErrorEvent.what != 9) {
                return;
            }

            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Registers a PgyUpdateManager listener for the given activity and does nothing for a null
     * activity. An empty release note gives the default text and a normal update; a note such as
     * "*Fix" is shown as "Fix" and makes the update forced. Either button stores true under
     * "VERSION" plus the version code, for example "VERSION57", and confirm starts the SDK
     * download. A forced dialog has no cancel button and cannot be dismissed.
     */
    public static void checkNewVersionByPgy(final Activity activity) {
        if (activity == null)
            return;
        PgyUpdateManager.register(activity, new UpdateManagerListener() {
            @Override
            public void onUpdateAvailable(final String info) {
                final AppBean appBean = getAppBeanFromString(info);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.dialog_upgrade_title);
                final boolean forceUpdate;
                if (TextUtils.isEmpty(appBean.getReleaseNote())) {
                    builder.setMessage(activity.getString(R.string.dialog_upgrade_content, appBean.getVersionName()));
                    forceUpdate = false;
                } else {
                    String note = appBean.getReleaseNote();
                    //更新说明以“*”开头表示强制更新
                    if (note.indexOf("*")==0) {
                        note = note.substring(1);
                        forceUpdate = true;
                    } else {
                        forceUpdate = false;
                    }
                    builder.setMessage(note);
                }


                builder.setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferencesUtils.setBoolean("VERSION" + DeviceUtils.getVersionCode(), true);
                                UpdateManagerListener.startDownloadTask(activity, appBean.getDownloadURL());
                            }
                        });
                if (!forceUpdate) {
                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferencesUtils.setBoolean("VERSION"+ DeviceUtils.getVersionCode(), true);
                                }
                            });
                }
                AlertDialog dialog = builder.create();
                if (forceUpdate) {
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                } else {
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                }
                dialog.show();
            }

            @Override
            public void onNoUpdateAvailable() {
                // This variant always tells the user that no newer version exists.
                Toast.makeText(activity, R.string.toast_upgrade_lastest_current, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Works like the one-argument version, except that the "already latest" toast appears only
     * when isShowToast is true.
     */
    public static void checkNewVersionByPgy(final Activity activity, final boolean isShowToast) {
        if (activity == null)
            return;
        PgyUpdateManager.register(activity, new UpdateManagerListener() {
            @Override
            public void onUpdateAvailable(final String info) {
                final AppBean appBean = getAppBeanFromString(info);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.dialog_upgrade_title);
                final boolean forceUpdate;
                if (TextUtils.isEmpty(appBean.getReleaseNote())) {
                    builder.setMessage(activity.getString(R.string.dialog_upgrade_content, appBean.getVersionName()));
                    forceUpdate = false;
                } else {
                    String note = appBean.getReleaseNote();
                    //更新说明以“*”开头表示强制更新
                    if (note.indexOf("*")==0) {
                        note = note.substring(1);
                        forceUpdate = true;
                    } else {
                        forceUpdate = false;
                    }
                    builder.setMessage(note);
                }


                builder.setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferencesUtils.setBoolean("VERSION" + DeviceUtils.getVersionCode(), true);
                                UpdateManagerListener.startDownloadTask(activity, appBean.getDownloadURL());
                            }
                        });
                if (!forceUpdate) {
                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferencesUtils.setBoolean("VERSION"+ DeviceUtils.getVersionCode(), true);
                                }
                            });
                }
                AlertDialog dialog = builder.create();
                if (forceUpdate) {
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                } else {
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                }
                dialog.show();
            }

            @Override
            public void onNoUpdateAvailable() {
                if (isShowToast) {
                    Toast.makeText(activity, R.string.toast_upgrade_lastest_current, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
