/*
 * Checks a remote endpoint for a newer build, then decides between "already latest", "install the
 * APK already on disk" and "download, then install". checkUpdateAppForPgy queues a POST on the
 * shared HTTP manager and hands the parsed JSON to a CheckUpdateListener. toParseUpgradeResult
 * reads the same code/data fields and compares the build number with the installed version code.
 * showUpgradeDialog sets the shared isForceUpdate field, which the download callbacks read later
 * to pick either a blocking progress dialog with forced install dialogs or a notification-based
 * flow. progressDialog is shared state created on first progress and cleared by the error and
 * install paths.
 */
package com.dorlaria.manager;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorlaria.R;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.app.VPClient;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.mutildownload.interfaces.TaskListener;
import com.dorlaria.mutildownload.manager.DownloadTask;
import com.dorlaria.mutildownload.manager.DownloadTaskManager;
import com.dorlaria.utils.ApkInfoUtil;
import com.dorlaria.utils.DeviceUtils;
import com.dorlaria.utils.NotifyUtil;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.VplusDialialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpgradeManager {
    /**
     * Filled lazily by getInstance from the instance VPClient holds; volatile so the
     * double-checked read sees a fully published reference.
     */
    private  static volatile AppUpgradeManager appUpgradeManager = null;
    /**
     * One notifier bound to notificationId, reused by the start, progress, completion and error
     * notifications so they all update the same notification slot.
     */
    protected NotifyUtil mNotifyUtil;
    protected int notificationId = 1;
    /**
     * Shared by the start and error notifications and by the completion notification's Install
     * button; with FLAG_UPDATE_CURRENT, a later PendingIntent that matches an earlier one replaces
     * its extras rather than adding a new one.
     */
    protected int requestCode = 2;
    /**
     * Starts as true and is overwritten only by showUpgradeDialog, so a downloadApk call made
     * before any upgrade dialog takes the forced path. The download callbacks read it when they
     * fire, not when the download starts.
     */
    protected boolean isForceUpdate = true;
    /**
     * Created by notifyForceDialogProgress on the first forced progress event. It is dismissed and
     * set to null by the forced error and install paths, so a retried download builds a fresh
     * dialog.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Double-checked locking around VPClient's instance: the first non-null result is cached, and
     * a null result makes the next call ask VPClient again.
     */
    public static AppUpgradeManager getInstance(){
        if(appUpgradeManager == null){
            synchronized (AppUpgradeManager.class){
                if(appUpgradeManager == null){
                    appUpgradeManager = VPClient.getInstance().getAppUpgradeManager();
                }
            }
        }
        return appUpgradeManager;
    }
    /**
     * Builds the notifier from the application context, so notifications do not depend on
     * whichever activity is showing.
     */
    public  AppUpgradeManager() {
        if (null == mNotifyUtil) {
            mNotifyUtil = new NotifyUtil(VPClient.getInstance().getApplicationContext(), notificationId);
        }
    }

    /**
     * 通过蒲公英接口检查更新
     */
    public void checkUpdateAppForPgy(final Context context, final String pgyAppKey, final CheckUpdateListener updateListener) {
        // An empty or null key returns at once without calling either listener method, so the
        // caller gets no callback at all.
        if (StringUtils.isNullOrEmpty(pgyAppKey)) {
            return;
        }
        VPClient instance = VPClient.getInstance();
        try {
            // The request runs asynchronously; results come back only through the two Volley
            // listeners below, never as a return value.
            StringRequest request = new StringRequest(StringRequest.Method.POST, "https://www.pgyer.com/apiv2/app/check", new Response.Listener<String>() {

                @Override
                public void onResponse(String s) {
                    try {
                        // Only this constructor can reach the outer JSONException catch, which
                        // happens when the body is not a JSON object.
                        JSONObject jsonObject = new JSONObject(s);
                        try {
                            // Any failure reading "code" or "message" is caught by the inner catch
                            // below and reported with the generic error string. A reply such as
                            // {"code":1,"message":"x"} reaches the listener as msg "x".
                            if (jsonObject.getInt("code") != 0) {
                                String msg = jsonObject.getString("message");
                                if (updateListener != null) {
                                    updateListener.onCheckUpdateFail(msg, new Exception(msg));
                                }
                            } else {
                                if (updateListener != null) {
                                    // If this callback itself throws, the inner catch also calls
                                    // onCheckUpdateFail, so the listener can receive both calls
                                    // for one response.
                                    updateListener.onCheckUpdateSuccess(jsonObject);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (updateListener != null) {
                                String msg = VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_check_error);
                                updateListener.onCheckUpdateFail(msg, e);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (updateListener != null) {
                            String msg = VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_check_error);
                            updateListener.onCheckUpdateFail(msg, e);
                        }
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network, timeout and HTTP status errors all arrive here, reported with the
                    // generic check-error string and the VolleyError as the cause.
                    if (updateListener != null) {
                        String msg = VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_check_error);
                        updateListener.onCheckUpdateFail(msg, volleyError);
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("_api_key", "YOUR_PGYER_API_KEY");
                    params.put("appKey", pgyAppKey);
                    return params;
                }
            };
            instance.getHttpManager().add(request);
        } catch (Exception e) {
            e.printStackTrace();
            if (updateListener != null) {
                String msg = VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_check_error);
                updateListener.onCheckUpdateFail(msg, e);
            }
        }

    }

    /**
     * Passes true for isShowInstallRemind, so the "don't remind" checkbox is offered and a stored
     * opt-out for this version is honoured.
     */
    public void toParseUpgradeResult(Context context, JSONObject result, boolean isShowToast, boolean isShowCheckBox) {
        toParseUpgradeResult(context, result, isShowToast, isShowCheckBox, true);
    }

    /**
     * isShowToast enables the "already latest" and parse-error toasts; isShowCheckBox controls the
     * checkbox in the upgrade dialog; isShowInstallRemind controls the opt-out for an APK that is
     * already downloaded. A null result or a non-zero code ends silently, even with toasts
     * enabled.
     */
    public void toParseUpgradeResult(final Context context, JSONObject result, boolean isShowToast, final boolean isShowCheckBox, final boolean isShowInstallRemind) {
        try {
            if (result != null) {
                int code = result.getInt("code");
                if (code == 0) {
                    JSONObject data = result.getJSONObject("data");
                    // Each getString throws if its key is missing, which aborts the whole check
                    // into the catch below.
                    final String downloadUrl = data.getString("downloadURL");
                    final String buildVersion = data.getString("buildVersion");
                    String buildVersionNo = data.getString("buildVersionNo");
                    String updateDescription = data.getString("buildUpdateDescription");
                    data.getString("buildShortcutUrl");
                    if(StringUtils.isNullOrEmpty(updateDescription)) {
                        // An empty description is replaced by the template filled with
                        // buildVersion, so the dialog always has text; that text has no leading
                        // "*", so it never forces an update.
                        updateDescription = String.format(VPClient.getInstance().getApplicationContext().getString(R.string.dialog_upgrade_content),buildVersion);
                    }
                    // A non-numeric buildVersionNo throws NumberFormatException, which the catch
                    // below reports. With an installed code of 41, a buildVersionNo of "42" offers
                    // the upgrade, while "41" or "40" counts as up to date.
                    int buildCode = Integer.valueOf(buildVersionNo);
                    final int installedCode = ApkInfoUtil.getVersionCode(VPClient.getInstance().getApplicationContext());
                    if ((buildCode > installedCode)) {
                        // The same folder and name pattern that downloadApk and silenceDownloadApk
                        // use, so an APK from an earlier background download is found here instead
                        // of being downloaded again.
                        File file = new File(FilePathConstants.APP_ROOT_PATH + "/apk/", VPClient.getInstance().getApplicationContext().getString(R.string.app_name) + "_v_" + buildVersion + ".apk");
                        if (file.exists()) {
                            // The preference key is the version string itself, set by ticking the
                            // checkbox and pressing cancel in showSilenceInstallApkDialog. The
                            // prompt is skipped only when that flag is set and reminders are
                            // enabled; with isShowInstallRemind false it always appears.
                            if(SharedPreferencesUtils.getBoolean(buildVersion, false) == false || isShowInstallRemind == false) {
                                showSilenceInstallApkDialog(context, file.getAbsolutePath(), buildVersion, isShowInstallRemind);
                            }
                        } else {
                            // trim() removes leading whitespace, so a description like " *text" is
                            // still seen as forced by the check in showUpgradeDialog.
                            showUpgradeDialog(context, buildVersion, updateDescription.trim(), downloadUrl, isShowCheckBox);
                        }
                    } else {
                        if (isShowToast) {
                            Toast.makeText(context, VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_lastest_current), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // This covers JSON, missing-key and number-format failures; with isShowToast false
            // they are only logged.
            e.printStackTrace();
            if (isShowToast) {
                Toast.makeText(context, VPClient.getInstance().getApplicationContext().getString(R.string.toast_upgrade_check_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Offers to install an APK that is already on disk, reusing the upgrade dialog layout with
     * fixed install text in place of the release notes.
     */
    public void showSilenceInstallApkDialog(final Context context, final String apkFile, final String version, final boolean isShowInstallRemind) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_update, null);
        final AppCompatCheckBox checkBox = view.findViewById(R.id.checkbox_dialog_update);
        // The checkbox is hidden when reminders are off, and the cancel handler below then stores
        // nothing.
        checkBox.setVisibility(isShowInstallRemind ? View.VISIBLE : View.GONE);
        VplusDialialog.Builder builder = new VplusDialialog.Builder(context).setContentView(view);
        builder.setTitle(context.getString(R.string.dialog_install_title));
        builder.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowInstallRemind) {
                    if(checkBox.isChecked()) {
                        // Writes the key that toParseUpgradeResult checks, suppressing this prompt
                        // for this exact version only.
                        SharedPreferencesUtils.setBoolean(version,true);
                    }
                }
            }
        });
        builder.setPositiveButton(context.getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // NEW_TASK is required because the installer is started from the application
                // context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + apkFile), "application/vnd.android.package-archive");
                VPClient.getInstance().getApplicationContext().startActivity(intent);
            }
        });
        TextView textView = view.findViewById(R.id.text_dialog_update_content);
        textView.setText(R.string.dialog_install_content);
        Dialog dialog1 = builder.create();
        dialog1.show();
    }

    /**
     * Shows the release notes with a confirm button that starts a tracked download. Optional
     * updates also get a cancel button; when background download is enabled, cancelling or
     * dismissing still fetches the APK silently.
     */
    public void showUpgradeDialog(Context context, final String versionName, String content, final String downloadUrl, final boolean isShowCheckBox) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_update, null);
        final AppCompatCheckBox checkBox = view.findViewById(R.id.checkbox_dialog_update);
        if(!isShowCheckBox) {
            checkBox.setVisibility(View.GONE);
        }
        VplusDialialog.Builder builder = new VplusDialialog.Builder(context).setContentView(view);
        builder.setTitle(context.getString(R.string.dialog_upgrade_title));
        // 更新说明以 "*" 开头表示强制更新
        isForceUpdate = content.indexOf("*") == 0 ? true : false;
        if (isForceUpdate) {
            content = content.substring(1);
            view.findViewById(R.id.checkbox_dialog_update).setVisibility(View.GONE);
            // In forced mode there is no cancel button, the dialog is not cancellable and the
            // checkbox is hidden, so confirming is the only way out.
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkBox.isChecked()) {
                        // This key, "VERSION" plus the device version code, differs from the
                        // version-string key that toParseUpgradeResult reads for install
                        // reminders.
                        SharedPreferencesUtils.setBoolean("VERSION" + DeviceUtils.getVersionCode(),true);
                    }
                    // When background download is enabled, declining still fetches the APK, and
                    // the next check then finds it and offers installation.
                    if(AppConfigConstance.isWifiLoadApp) {
                        silenceDownloadApk(downloadUrl, versionName);
                    }
                }
            });
        }
        builder.setPositiveButton(context.getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkBox.isChecked()) {
                    SharedPreferencesUtils.setBoolean("VERSION" + DeviceUtils.getVersionCode(),true);
                }
                downloadApk(downloadUrl, versionName);
            }
        });
        TextView textView = view.findViewById(R.id.text_dialog_update_content);
        textView.setText(content);
        final Dialog dialog1 = builder.create();
        if(!isForceUpdate) {
            // Only optional dialogs get this listener, so back-button or outside dismissal also
            // starts the background download when it is enabled.
            dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(AppConfigConstance.isWifiLoadApp) {
                        silenceDownloadApk(downloadUrl, versionName);
                    }
                }
            });
        }
        dialog1.show();
    }

    /**
     * Registers no listener, so there is no progress, completion or error UI. The only visible
     * result is the file that toParseUpgradeResult later finds.
     */
    public void silenceDownloadApk(final String downloadUrl, final String versionName) {
        DownloadTask task = DownloadTaskManager.getInstance().addTask(downloadUrl, FilePathConstants.APP_ROOT_PATH + "/apk/", VPClient.getInstance().getApplicationContext().getString(R.string.app_name) + "_v_" + versionName + ".apk", downloadUrl);
        DownloadTaskManager.getInstance().start(task);
    }

    /**
     * The listener reads isForceUpdate as each event fires: forced mode drives progressDialog and
     * the forced install dialogs, while optional mode drives mNotifyUtil notifications.
     */
    public void downloadApk(final String downloadUrl, final String versionName) {
        DownloadTask task = DownloadTaskManager.getInstance().addTask(downloadUrl, FilePathConstants.APP_ROOT_PATH + "/apk/", VPClient.getInstance().getApplicationContext().getString(R.string.app_name) + "_v_" + versionName + ".apk", downloadUrl);
        task.registerTaskListener(new TaskListener() {
            @Override
            public void notifyProgress(String url, int total, long progress, long size) {
                // total is passed as the progress value against a maximum of 100, the same scale
                // the notification uses.
                if (isForceUpdate) {
                    notifyForceDialogProgress(versionName, total);
                }
            }

            @Override
            public void notifyFinish(String url, String filePath, String fileName, long fileSize) {
                // Both the finish callback and the forced-error retry route through
                // downloadCompele and the dialogs below, which may call downloadApk again.
                downloadCompele(versionName, filePath, fileName, downloadUrl);
            }

            @Override
            public void notifyError(String url, Exception e) {
                if (isForceUpdate) {
                    showForceDownloadErrorDialog(versionName, downloadUrl);
                } else {
                    showUpdateNotifyError(versionName);
                }
            }

            @Override
            public void notifyStart(String url, String filePath, String fileName, long fileSize, long cachedSize, int total) {
                if (isForceUpdate) {
                    // Showing progress 0 at start creates the blocking dialog before the first
                    // progress event.
                    notifyForceDialogProgress(versionName, 0);
                } else {
                    showUpdateNotifyStart(versionName);
                }
            }

            @Override
            public void notifyProgressInBackThread(String url, int total, long progress, long size) {
                // Only the optional flow updates the notification from this background-thread
                // callback; the forced dialog is updated only from notifyProgress.
                if (!isForceUpdate) {
                    if(mNotifyUtil != null) {
                        mNotifyUtil.setBuilderProgress(100, total, false);
                    }
                }
            }


        });
        DownloadTaskManager.getInstance().start(task);
    }

    /**
     * Posts the in-progress notification that notifyProgressInBackThread later advances. It
     * recreates the notifier if it is missing.
     */
    private void showUpdateNotifyStart(String versionName) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(VPClient.getInstance().getApplicationContext(), requestCode, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        int icon = R.drawable.logo_dlg_smom;
        String ticker = VPClient.getInstance().getApplicationContext().getString(R.string.upgrade_notification_ticker_start);
        if (null == mNotifyUtil) {
            mNotifyUtil = new NotifyUtil(VPClient.getInstance().getApplicationContext(), notificationId);
        }
        String contentTitle = VPClient.getInstance().getApplicationContext().getString(R.string.app_name) + " v" + versionName;
        String contentText = VPClient.getInstance().getApplicationContext().getString(R.string.upgrade_notification_content_text);
        mNotifyUtil.notify_progress(pendingIntent, icon, ticker, contentTitle, contentText, false, false, false);
    }

    /**
     * Replaces the progress notification with one showing Ignore and Install buttons, then starts
     * the installer straight away, so the buttons matter mainly if the user leaves the installer.
     */
    private void showUpdateNotifyComplete(String versionName, String filePath) {
        VPClient instance = VPClient.getInstance();
        String ticker = instance.getApplicationContext().getString(R.string.upgrade_notification_ticker_finish);
        int icon = R.drawable.logo_dlg_smom;
        int button1_icon = R.drawable.upgrade_notify_left;
        String button1_text = instance.getApplicationContext().getString(R.string.upgrade_notification_finish_ignore);
        Intent button1_intent = new Intent();
        // Request code 0 keeps the Ignore PendingIntent apart from the Install one, which uses
        // requestCode.
        PendingIntent button1_pendingIntent = PendingIntent.getActivity(instance.getApplicationContext(), 0, button1_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int button2_icon = R.drawable.upgrade_notify_right;
        String button2_text = instance.getApplicationContext().getString(R.string.upgrade_notification_finish_install);
        Intent button2_intent = new Intent(Intent.ACTION_VIEW);
        button2_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        button2_intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        PendingIntent button2_pendingIntent = PendingIntent.getActivity(instance.getApplicationContext(), requestCode, button2_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String contentTitle = instance.getApplicationContext().getString(R.string.app_name) + " v" + versionName;
        String contentText = instance.getApplicationContext().getString(R.string.upgrade_notification_finish_content_title);
        mNotifyUtil.notify_button(icon, button1_icon, button1_text, button1_pendingIntent, button2_icon, button2_text, button2_pendingIntent, ticker, contentTitle, contentText, true, true, false);

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        VPClient.getInstance().getApplicationContext().startActivity(intent);
    }

    /**
     * Uses the same ticker string for both ticker and body text.
     */
    private void showUpdateNotifyError(String versionName) {
        VPClient instance = VPClient.getInstance();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(instance.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int icon = R.drawable.logo_dlg_smom;
        String ticker = instance.getApplicationContext().getString(R.string.upgrade_notification_ticker_error);
        String contentTitle = instance.getApplicationContext().getString(R.string.app_name) + " v" + versionName;
        String contentText = instance.getApplicationContext().getString(R.string.upgrade_notification_ticker_error);
        mNotifyUtil.notify_normal_singline(pendingIntent, icon, ticker, contentTitle, contentText, true, true, false);
    }

    /**
     * Joins the download directory and file name into the absolute path the installer needs. In
     * optional mode it clears the progress notification before posting the completion one.
     */
    protected void downloadCompele(String versionName, String filePath, String fileName, String downloadUrl) {
        if (isForceUpdate) {
            showForceInstallDialog(versionName, new File(filePath, fileName).getAbsolutePath(), downloadUrl);
        } else {
            if(mNotifyUtil != null) {
                mNotifyUtil.clear();
            }
            showUpdateNotifyComplete(versionName, new File(filePath, fileName).getAbsolutePath());
        }
    }

    /**
     * Dismissing and nulling progressDialog lets a retry start a new dialog. The message gets "v_"
     * plus the version, and its only button starts downloadApk again.
     */
    protected void showForceDownloadErrorDialog(String versionName, final String downloadUrl) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        String message = String.format(VPClient.getInstance().getApplicationContext().getString(R.string.dialog_upgrade_download_error_force), "v_" + versionName);
        final String finalVersionName = versionName;
        showDiolog(MyActivityManager.getInstance().getCurrentActivity(), message, true, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadApk(downloadUrl, finalVersionName);
            }
        }, null);
    }

    /**
     * Created on the current activity, not the application context, and made non-cancellable so a
     * forced download cannot be dismissed. Later calls only move the bar.
     */
    private void notifyForceDialogProgress(final String versionName, int progress) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(MyActivityManager.getInstance().getCurrentActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(VPClient.getInstance().getApplicationContext().getString(R.string.app_name) + " v" + versionName);
            progressDialog.setMax(100);
            progressDialog.setProgressNumberFormat("");
            progressDialog.setIndeterminate(false);
            progressDialog.setIcon(R.drawable.logo_dlg_smom);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        progressDialog.setProgress(progress);
    }

    /**
     * Starts the installer at once, then leaves a non-cancellable dialog behind. Its button
     * launches the installer again while the file exists, or else offers a re-download through a
     * further forced dialog.
     */
    protected void showForceInstallDialog(String versionName, final String filePath, final String downloadUrl) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        VPClient.getInstance().getApplicationContext().startActivity(intent);
        String message = VPClient.getInstance().getApplicationContext().getString(R.string.dialog_upgrade_install_force);
        final String finalVersionName = versionName;
        showDiolog(MyActivityManager.getInstance().getCurrentActivity(), message, true, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new File(filePath).exists()) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
                    VPClient.getInstance().getApplicationContext().startActivity(intent);
                } else {
                    String message = VPClient.getInstance().getApplicationContext().getString(R.string.dialog_upgrade_install_error_force);
                    showDiolog(MyActivityManager.getInstance().getCurrentActivity(), message, true, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadApk(downloadUrl, finalVersionName);
                        }
                    }, null);
                }
            }
        }, null);

    }

    /**
     * The isForceUpdate parameter hides the field, so only the caller's value matters here.
     * isReDownload chooses between setPositiveButton and setting up the positive button view
     * directly; when isForceUpdate is false, both buttons are added and cancelListener may be
     * null.
     */
    public Dialog showDiolog(Context context, String message, boolean isForceUpdate, boolean isReDownload, View.OnClickListener listener, View.OnClickListener cancelListener) {
        VplusDialialog.Builder builder = new VplusDialialog.Builder(context);
        builder.setTitle(MyActivityManager.getInstance().getCurrentActivity().getString(R.string.dialog_upgrade_title));
        builder.setMessage(message);
        builder.create();
        if (isForceUpdate) {
            builder.setCancelable(false);
            if (isReDownload) {
                builder.setPositiveButton(VPClient.getInstance().getApplicationContext().getString(R.string.sure), listener);
            } else {
                TextView btn_dialog_positive = (TextView) builder.getIDialog().getPositiveButton();
                btn_dialog_positive.setText(VPClient.getInstance().getApplicationContext().getString(R.string.sure));
                btn_dialog_positive.setOnClickListener(listener);
                btn_dialog_positive.setVisibility(View.VISIBLE);
            }
        } else {
            builder.setPositiveButton(VPClient.getInstance().getApplicationContext().getString(R.string.sure),
                    listener);
            builder.setNegativeButton(VPClient.getInstance().getApplicationContext().getString(R.string.cancel),
                    cancelListener);
        }
        return builder.show();
    }

    /**
     * Receives the result of checkUpdateAppForPgy. The success JSON has the code and data fields
     * that toParseUpgradeResult expects.
     */
    public interface CheckUpdateListener {
        void onCheckUpdateSuccess(JSONObject result);

        void onCheckUpdateFail(String msg, Exception e);
    }
}
