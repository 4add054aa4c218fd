/*
 * Tracks app installs and upgrades and opens installed apps of several kinds from locally stored
 * version records. Installing or upgrading registers an AppInstallTask keyed by appId and sends
 * request 5 tagged with a random stamp; onEvent, which the EventBus delivers on the main thread,
 * picks up the matching reply. Hybrid apps are then downloaded as a zip, unpacked by UnzipThread
 * under HYBRIDROOTPATH/appHisId and marked with an empty appHisId.json, while other types complete
 * at once. Each outcome removes the task and fans out to the registered ILauncherListener list.
 * callApp dispatches on appType and refuses to launch while an install for the same app is pending
 * and not yet timed out.
 */
package com.dorlaria.appshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpDownloadTasks;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.file.DownloadEvent;
import com.dorlaria.file.DownloadMgr;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.FileUtils;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.DbOperationUtils;
import com.dorlaria.utils.FileHandleUtil;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.h5.FinestWebView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Instances are normally reached through getInstance. Constructing one also subscribes it to the
 * default EventBus, and setupTasks and listeners are per-instance state shared by all the install
 * and launch methods.
 */
public class AppLauncher {
    /**
     * DOWN_TYPE_* values are stored in AppInstallTask.taskType and handed back to listeners as
     * downType in onInstallError and onInstallCancel.
     */
    public static final int DOWN_TYPE_INSTALL = 0;
    public static final int DOWN_TYPE_UPGRADE = 1;
    public static final int DOWN_TYPE_DOWNLOAD = 2;

    public static final String APP_TYPE_NATIVE = "NATIVE";
    public static final String APP_TYPE_THIRD_APP = "APP";
    public static final String APP_TYPE_WEB = "WEB";
    public static final String APP_TYPE_HYBRID = "HYBRID";
    public static final String APP_TYPE_PUBLIC_NO = "PUBLICNO";
    public static final String APP_TYPE_PLUGIN = "PLUGIN";

    private static AppLauncher instance;
    /**
     * The first non-null result from VPClient is cached in the static field. A null result is
     * asked for again on the next call.
     */
    public static AppLauncher getInstance(){
        if(instance == null){
            instance = VPClient.getInstance().getAppLauncher();
        }
        return instance;
    }

    /**
     * Most events notify listeners in list order; onInstallCancel walks the list from the end
     * instead.
     */
    protected List<ILauncherListener> listeners = new ArrayList<>();
    /**
     * addInstallTask adds a task only when none exists for that appId; the synchronized methods
     * guard the list with this object's monitor.
     */
    private List<AppInstallTask> setupTasks = new ArrayList<>();

    public AppLauncher() {
        // This registration routes RequestCompleteEvent, RequestErrorEvent and DownloadEvent to
        // onEvent; without it no install gets past its request.
        EventBus.getDefault().register(this);
    }
    /**
     * Reads the preference stored under "APP_STORE_" plus the id, e.g. appId 42 reads
     * "APP_STORE_42"; the result is null when nothing is stored.
     */
    public String getAppConfig(long appId){
        return SharedPreferencesUtils.getString("APP_STORE_" + appId, null);
    }
    /**
     * An app counts as present only when the folder HYBRIDROOTPATH/appHisId and the appHisId.json
     * file inside it both exist. unzipHybirdApp writes that file only after a successful unpack,
     * so a half-unpacked folder reads as absent.
     */
    public boolean hybirdAppExists(MpAppHisV his){
        File r = new File(FilePathConstants.HYBRIDROOTPATH + his.appHisId);
        if(!r.exists()){
            return false;
        }
        File f = new File(FilePathConstants.HYBRIDROOTPATH + his.appHisId + File.separator + his.appHisId + ".json");
        if (!f.exists()){
            return false;
        }
        return true;
    }
    /**
     * Checks just the folder named by attribute1 under HYBRIDROOTPATH, without the json marker
     * that hybirdAppExists requires.
     */
    public boolean hybirdAppExistsByName(MpAppHisV his){
        File r = new File(FilePathConstants.HYBRIDROOTPATH + his.attribute1);
        return r.exists();
    }
    /**
     * Queues a download tagged "APP" with the appId as source id, so its DownloadEvents reach the
     * APP branch of onEvent. The file lands in HYBRIDROOTPATH_TMP as appHisId.zip, which is where
     * unzip4Downloadcomplete looks for it.
     */
    public void downloadHybirdApp(MpAppHisV his) {
        DownloadMgr.getInstance().addDownloadTask("APP", his.appId, null,
                his.appUrl, FilePathConstants.HYBRIDROOTPATH_TMP, his.appHisId + ".zip", his.appName,false);
    }
    /**
     * Same as downloadHybirdApp, except the URL comes from getAppUrl instead of appUrl itself.
     */
    public void downloadHybirdAppbyName(MpAppHisV his) {
        DownloadMgr.getInstance().addDownloadTask("APP", his.appId, null,
                getAppUrl(his), FilePathConstants.HYBRIDROOTPATH_TMP, his.appHisId + ".zip", his.appName, false);
    }

    private String getDownAppName(MpAppHisV his){
        return his.packageName;
    }

    /**
     * appUrl is used as a plain prefix, e.g. appUrl "base/" and appHisId 7 give
     * "base/plugin/7.zip", so appUrl needs its own trailing slash.
     */
    private String getAppUrl(MpAppHisV his){
        return his.appUrl + "plugin/" + his.appHisId + ".zip";
    }
    /**
     * Runs when an APP download reaches 100. A null task, a null newVersion or an empty appType
     * ends here with no callback, so the task stays in setupTasks. HYBRID goes on to unpacking;
     * any other type goes to dealDownloadFinish.
     */
    protected void downloadFinish(AppInstallTask task){
        if(task != null && task.newVersion != null && !StringUtils.isNullOrEmpty(task.newVersion.appType)){
            if (APP_TYPE_HYBRID.equalsIgnoreCase(task.newVersion.appType)){
                unzip4Downloadcomplete(task);
            }else {
                dealDownloadFinish(task);
            }
        }
    }
    /**
     * Empty hook for non-hybrid downloads. Nothing here removes the task, so without an override
     * it stays in setupTasks.
     */
    protected void dealDownloadFinish(AppInstallTask task){

    }
    /**
     * Registering the same listener again does not duplicate it; it is moved to the end instead.
     * For example, [A, B] plus A becomes [B, A], so A is notified last in forward loops. Matching
     * uses identity (==), not equals.
     */
    public void registerLifeCycleListener(ILauncherListener l) {
        if (listeners == null) {
            listeners = new ArrayList<AppLauncher.ILauncherListener>();
        }
        for (int i = 0, count = listeners.size(); i < count; i++) {
            if (l == listeners.get(i)) {
                listeners.add(listeners.remove(i));
                return;
            }
        }
        listeners.add(l);
    }

    /**
     * Removes only the first identical entry; a listener that is not registered is ignored.
     */
    public void unregisterLifeCycleListener(ILauncherListener l) {
        if (listeners == null) {
            return;
        }
        for (int i = 0, count = listeners.size(); i < count; i++) {
            if (l == listeners.get(i)) {
                listeners.remove(i);
                return;
            }
        }
    }

    public void resetLifeCycleListener() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Linear scan by appId that returns the first match, or null when there is none.
     */
    public synchronized AppInstallTask findInstallTask(long appId) {
        AppInstallTask task = null;
        int count = setupTasks == null ? 0 : setupTasks.size();
        for (int i = 0; i < count; i++) {
            task = setupTasks.get(i);
            if (task.appId == appId) {
                return task;
            }
        }
        return null;
    }
    /**
     * Same scan as findInstallTask, answering only whether a task exists.
     */
    public boolean hasInstallTask(long appId) {
        AppInstallTask task = null;
        int count = setupTasks == null ? 0 : setupTasks.size();
        for (int i = 0; i < count; i++) {
            task = setupTasks.get(i);
            if (task.appId == appId) {
                return true;
            }
        }
        return false;
    }
    /**
     * A task times out only while its progress is still 0 and more than timeOut ms have passed
     * since stairtTime. Started 31 s ago with progress 0 gives true; with progress 5 it gives
     * false. An unknown appId gives false.
     */
    public boolean hasInstallTaskTimeOut(long appId) {
        AppInstallTask task = null;
        int count = setupTasks == null ? 0 : setupTasks.size();
        for (int i = 0; i < count; i++) {
            task = setupTasks.get(i);
            if (task.appId == appId) {
                if(task.progress != 0){
                    return false;
                }
                return System.currentTimeMillis() - task.stairtTime > task.timeOut;
            }
        }
        return false;
    }
    /**
     * Same rule for a task the caller already holds; task must not be null.
     */
    public boolean hasInstallTaskTimeOut(AppInstallTask task) {
        if(task.progress != 0){
            return false;
        }
        return System.currentTimeMillis() - task.stairtTime > task.timeOut;
    }

    /**
     * appType is not read. Every MpDownloadTasks row whose SOURCE_ID equals appId is deleted;
     * callers use this after dropping a timed-out task.
     */
    public void updateAppTask(String appType, long appId){
        DAOUtils.deleteDataSimple(MpDownloadTasks.class, "SOURCE_ID", appId);
    }

    /**
     * When a task for newV.appId exists, it is returned unchanged and newV, taskType and status
     * are ignored. Otherwise a new task is registered with progress 0 and the current time as its
     * start, which starts the clock that hasInstallTaskTimeOut checks.
     */
    public synchronized AppInstallTask addInstallTask(MpAppHisV newV, int taskType, int status) {
        AppInstallTask task = findInstallTask(newV.appId);
        if (task != null) {
            return task;
        }
        task = new AppInstallTask();
        task.appId = newV.appId;
        task.newVersion = newV;
        task.progress = INSTALL_STATUS_BEGIN;
        task.status = status;
        task.taskType = taskType;
        task.stairtTime = System.currentTimeMillis();
        setupTasks.add(task);
        return task;
    }

    /**
     * Like the overload above, but the task has no newVersion, so listeners receive null as his
     * and downloadFinish ignores the task.
     */
    public synchronized AppInstallTask addInstallTask(long appId, int taskType, int status) {
        AppInstallTask task = findInstallTask(appId);
        if (task != null) {
            return task;
        }
        task = new AppInstallTask();
        task.appId = appId;
        task.progress = INSTALL_STATUS_BEGIN;
        task.status = status;
        task.taskType = taskType;
        task.stairtTime = System.currentTimeMillis();
        setupTasks.add(task);
        return task;
    }

    /**
     * Removes and returns the first task for appId, or null. onInstallComplete, onInstallCancel
     * and onInstallError all start here, so only the first of them finds the task.
     */
    public synchronized AppInstallTask removeInstallTask(long appId) {
        AppInstallTask task = null;
        int count = setupTasks == null ? 0 : setupTasks.size();
        for (int i = 0; i < count; i++) {
            task = setupTasks.get(i);
            if (task.appId == appId) {
                return setupTasks.remove(i);
            }
        }
        return null;
    }

    /**
     * Runs on the main thread, so listener callbacks triggered from here run there too. Events of
     * any other type pass through untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        if (event instanceof RequestCompleteEvent) {
            RequestCompleteEvent req = (RequestCompleteEvent) event;
            switch (req.what) {
                // Request 5 is the version lookup sent by asyncLoadApp.
                case 5:
                    HashMap<String, Object> map = (HashMap<String, Object>) req.response;
                    String responseStamp = (String) map.get("stamp");
                    // Replies whose stamp differs from the latest asyncLoadApp stamp are dropped,
                    // so only the most recent install or upgrade request is acted on.
                    if (!stamp.equalsIgnoreCase(responseStamp)) {
                        break;
                    }
                    if (map.containsKey("app") && map.get("app") != null) {
                        MpAppHisV h = (MpAppHisV) map.get("app");

                        AppInstallTask task = findInstallTask(h.appId);
                        if (task == null) {
                            onInstallCancel(h.appId);
                        }else {
                            h.itemTags = task.newVersion.itemTags;//保留请求接口之前的h5配置
                            task.newVersion = h;
                        }

                        // Hybrid apps start downloading here; any other type completes at once
                        // through onInstallComplete.
                        toDownloadApp(h);
                    }
                    break;

                default:
                    break;
            }
        } else if (event instanceof RequestErrorEvent) {
            RequestErrorEvent reqError = (RequestErrorEvent) event;
            switch (reqError.what) {
                case 5:
                    // Only failures that carry a non-zero appId parameter are reported; all others
                    // are ignored.
                    if (reqError != null && reqError.parameters != null) {
                        HashMap<String, Object> params = reqError.parameters;
                        long appId = 0;
                        if (params.containsKey("appId")) {
                            appId = ((Long) params.get("appId")).longValue();
                            if (appId != 0) {
                                onInstallError(appId);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (event instanceof DownloadEvent) {
            DownloadEvent dEvent = (DownloadEvent) event;
            // sourceCode "APP" matches downloads queued by downloadHybirdApp, whose sourceId is
            // the appId.
            if ("APP".equalsIgnoreCase(dEvent.task.sourceCode)) {
                AppInstallTask task = findInstallTask(dEvent.task.sourceId);
                // A download whose task is already gone is passed to onInstallCancel, which
                // notifies nobody because there is no task left to remove.
                if(task == null){
                    onInstallCancel(dEvent.task.sourceId);
                    return;
                }
                // A negative progress reports an error, a value below 100 is an update, and 100 or
                // more finishes the download.
                if (dEvent.progress < 0) {
                    onInstallError(dEvent.task.sourceId);
                } else if (dEvent.progress < 100) {
                    // The event value is scaled by 100 and truncated, e.g. 0.257 gives 25.
                    // Listeners hear about it only when it exceeds the stored progress by more
                    // than 1: with 25 stored, 26 is skipped, while 27 is reported and stored.
                    int progress = (Float.valueOf(dEvent.progress * 100)).intValue();
                    if (task != null && progress - task.progress > 1) {
                        task.progress = progress;
                        onInstallProgress(dEvent.task.sourceId, task.progress);
                    }
                } else {
                    downloadFinish(task);
                }
            }else if ("CONFIG".equalsIgnoreCase(dEvent.task.sourceCode)) {
                AppInstallTask task = findInstallTask(dEvent.task.sourceId);
                if(task == null){
                    onInstallCancel(dEvent.task.sourceId);
                    return;
                }
                if (dEvent.progress < 0) {
                    onInstallError(dEvent.task.sourceId);
                } else if (dEvent.progress < 100) {
                    int progress = (Float.valueOf(dEvent.progress * 100)).intValue();
                    if (progress - task.progress > 1) {
                        task.progress = progress;
                        onInstallProgress(dEvent.task.sourceId, task.progress);
                    }
                } else {
                    updateAppByConfigFile(task);
                }
            }
        }
    }

    /**
     * Looks up the task only to hand its newVersion to listeners; the task stays registered.
     */
    private void onInstallBegin(long appId) {
        AppInstallTask task = findInstallTask(appId);
        if (listeners != null) {
            int len = listeners.size();
            for (int i = 0; i < len; i++) {
                listeners.get(i).onInstallBegin(appId, task == null ? null : task.newVersion);
            }
        }
    }

    /**
     * Removes the task and replaces the stored MpAppHisV row for this appId with the new version
     * (delete, then save). It then removes the downloaded zip through FileHandleUtil.deleteZie and
     * tells listeners. Listeners are notified even when no task existed, with his null.
     */
    protected void onInstallComplete(long appId) {
        AppInstallTask task = removeInstallTask(appId);
        if (task != null && task.newVersion != null) {
            DAOUtils.deleteDataSimple(MpAppHisV.class, "APP_ID", task.newVersion.appId);
            DAOUtils.saveEntity(task.newVersion, 8);
            FileHandleUtil.deleteZie(task.newVersion);
        }
        if (listeners != null) {
            int len = listeners.size();
            for (int i = 0; i < len; i++) {
                listeners.get(i).onInstallComplete(appId, task == null ? null : task.newVersion);
            }
        }
    }

    /**
     * Current epoch milliseconds as a decimal string.
     */
    private String getCurrentTime(){
        return "" + new Date().getTime();
    }
    /**
     * Notifies only when a task was actually removed, walking listeners from last to first and
     * skipping null entries. downType is the task's taskType.
     */
    protected void onInstallCancel(long appId) {
        AppInstallTask task = removeInstallTask(appId);
        if (task != null){
            if (listeners != null) {
                ILauncherListener listener = null;
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listener = listeners.get(i);
                    if (listener != null) {
                        listener.onInstallCancel(appId, task == null ? null : task.newVersion, task.taskType);
                    }
                }
            }
        }
    }

    /**
     * When a task was removed and the listener list exists, listeners are told. Otherwise a long
     * toast shows app_setup_fail, which is what happens for an appId with no task.
     */
    protected void onInstallError(long appId) {
        AppInstallTask task = removeInstallTask(appId);
        if (task != null){
            if (listeners != null) {
                int len = listeners.size();
                for (int i = 0; i < len; i++) {
                    listeners.get(i).onInstallError(appId, task == null ? null : task.newVersion, task.taskType);
                }
            }else {
                Resources resources = VPClient.getInstance().getApplicationContext().getResources();
                String msg = resources.getString(R.string.app_setup_fail);
                Toast.makeText(VPClient.getInstance().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        }else {
                Resources resources = VPClient.getInstance().getApplicationContext().getResources();
                String msg = resources.getString(R.string.app_setup_fail);
                Toast.makeText(VPClient.getInstance().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A negative progress becomes an error. Otherwise listeners get the value only while the task
     * is still registered.
     */
    private void onInstallProgress(long appId, int progress) {
        AppInstallTask task = findInstallTask(appId);
        if (task != null) {
            if(progress < 0){
                onInstallError(appId);
            }else {
                if (listeners != null) {
                    int len = listeners.size();
                    for (int i = 0; i < len; i++) {
                        listeners.get(i).onInstallProgress(appId, task == null ? null : task.newVersion, progress);
                    }
                }
            }
        }
    }

    /**
     * Called from uninstallApp. If a task was cancelled just before, findInstallTask returns null
     * and listeners get his as null.
     */
    protected void onDeleteError(long appId) {
        AppInstallTask task = findInstallTask(appId);
        for (int i = 0, size = listeners.size(); i < size; i++) {
            listeners.get(i).onDeleteError(appId, task == null ? null : task.newVersion);
        }
    }

    /**
     * Same lookup as onDeleteError, with the same null result after a cancel.
     */
    protected void onDeleteComplete(long appId) {
        AppInstallTask task = findInstallTask(appId);
        for (int i = 0, size = listeners.size(); i < size; i++) {
            listeners.get(i).onDeleteComplete(appId, task == null ? null : task.newVersion);
        }
    }

    /**
     * INSTALL_STATUS_BEGIN also seeds AppInstallTask.progress, and 0 there is what
     * hasInstallTaskTimeOut treats as no progress yet.
     */
    public static final int INSTALL_STATUS_BEGIN = 0;
    public static final int INSTALL_STATUS_DOWNLOAD_BEGIN = 1;
    public static final int INSTALL_STATUS_DOWNLOAD_PROGRESS = 2;
    public static final int INSTALL_STATUS_DOWNLOAD_COMPLETE = 3;
    public static final int INSTALL_STATUS_DOWNLOAD_ERROR = 4;
    public static final int INSTALL_STATUS_DOWNLOAD_CANCEL = 5;
    public static final int INSTALL_STATUS_DOWNLOAD_UNZIP = 6;

    /**
     * One install or upgrade in flight. progress holds a percentage once DownloadEvents arrive,
     * and newVersion is the record that onInstallComplete saves.
     */
    public static class AppInstallTask {

        public long appId;

        public MpAppHisV newVersion;

        public int progress;

        public int status;

        public int taskType;
        /**
         * Timeout in ms (30 s), measured from stairtTime and applied only while progress is 0.
         */
        public long timeOut = 30 * 1000;
        public long stairtTime = 0;
    }

    /**
     * his may be null when no task, or no newVersion, exists for the appId. downType carries the
     * task's DOWN_TYPE_* value.
     */
    public static interface ILauncherListener {

        public void onInstallBegin(long appId, MpAppHisV his);

        public void onInstallError(long appId, MpAppHisV his, int downType);

        public void onInstallProgress(long appId, MpAppHisV his, int percentage);

        public void onInstallCancel(long appId, MpAppHisV his, int downType);

        public void onInstallComplete(long appId, MpAppHisV his);

        public void onDeleteError(long appId, MpAppHisV his);

        public void onDeleteComplete(long appId, MpAppHisV his);


    }

    /**
     * Looks up the version record by appHisId and opens the detail screen through the
     * APP_DETAIL_ACTION intent; nothing happens when no record exists.
     */
    public void showAppDetail(Context context, long appHisId) {
        MpAppHisV h = (MpAppHisV) DAOUtils.getEntity(MpAppHisV.class, appHisId);
        if (h != null) {
            Intent intent = new Intent().putExtra("appHisId", appHisId);
            intent.putExtra("moduleType", h.moduleType);
            intent.putExtra("appId",h.appId);
            intent.setAction(BaseAppDetailActivity.APP_DETAIL_ACTION);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the same detail screen without a lookup, passing only appId.
     */
    public void showAppDetailByAppId(Context context, long appId) {
        Intent intent = new Intent().putExtra("appId", appId);
        intent.setAction(BaseAppDetailActivity.APP_DETAIL_ACTION);
        context.startActivity(intent);
    }

    /**
     * Launches the stored record with no params, then removes its downloaded zip through
     * FileHandleUtil.deleteZie; an unknown appHisId does nothing.
     */
    public void callApp(Context context, long appHisId) {
        MpAppHisV h = (MpAppHisV) DAOUtils.getEntity(MpAppHisV.class, appHisId);
        if (h != null) {
            callApp(context, h);
            FileHandleUtil.deleteZie(h);
        }
    }

    public void callApp(Context context, MpAppHisV h) {
        callApp(context,h, null);
    }

    protected void callHybirdApp(Context context, MpAppHisV h,HashMap<String, String> params){
        callHybirdApp(context,h,params,null);
    }
    /**
     * When the unpacked package and its marker exist, the app's attribute1 becomes the client's
     * default route and the web view screen opens. Otherwise a download task is registered if
     * needed and the zip is fetched; this call then opens nothing itself, and listeners learn the
     * outcome from onInstallComplete or onInstallError.
     */
    protected void callHybirdApp(Context context, MpAppHisV h,HashMap<String, String> params, String indexPage){
        if(hybirdAppExists(h)){
            VPClient.getInstance().currentAppDefaultRoute = h.attribute1;

            Intent intent = new Intent();
            intent.setAction(ActionConstans.ACTION_WEBVIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("appId", h.appId);
            intent.putExtra("appHisId", h.appHisId);
            intent.putExtra("appName", h.appName);
            intent.putExtra("appParams", params);
            intent.putExtra("indexPage",indexPage);
            context.startActivity(intent);
        }else {
            AppInstallTask task = findInstallTask(h.appId);
            if(task == null){
                addInstallTask(h, DOWN_TYPE_DOWNLOAD, INSTALL_STATUS_BEGIN);
            }
            downloadHybirdApp(h);
        }
    }

    /**
     * Shorthand overload that opens the themed in-app browser with a null title.
     */
    public void openUrl(Context context, String url){
        openUrl(context, url, null, R.style.H5WebViewTheme);
    }
    public void openUrl(Context context, String url, String title){
        openUrl(context, url, title, R.style.H5WebViewTheme);
    }

    /**
     * An empty title becomes a single space, while a null title passes through unchanged.
     * JavaScript is enabled, and the URL bar, swipe refresh, menu entries and back and forward
     * icons are all hidden.
     */
    public void openUrl(Context context, String url, String title, int theme){
        new FinestWebView.Builder(context)
                .theme(theme)
                .showUrl(false)
                .titleDefault("".equals(title) ? " " : title)
                .toolbarScrollFlags(0)
                .webViewJavaScriptEnabled(true)
                .menuSelector(R.drawable.selector_light_theme)
                .progressBarColorRes(R.color.deepskyblue)
                .menuTextGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL)
                .menuTextPaddingRightRes(R.dimen.h5defaultMenuTextPaddingLeft)
                .dividerHeight(0)
                .showSwipeRefreshLayout(false)
                .showIconBack(false)
                .showIconForward(false)
                .stringResRefresh(R.string.refresh)
                .stringResCopyLink(R.string.copy_link)
                .stringResCopyLink(R.string.share_via)
                .stringResOpenWith(R.string.open_with)
                .showMenuFind(false)
                .showMenuCopyLink(false)
                .showMenuOpenWith(false)
                .showMenuRefresh(false)
                .showMenuShareVia(false)
                .gradientDivider(false)
                .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter,
                        R.anim.activity_close_exit)
                .show(url);
    }

    /**
     * A null record is ignored. Any install in flight for the app is cancelled first, then its
     * rows are deleted by app_id; apps that are not PUBLICNO also lose rows with source_code APP
     * and this source_id. For a default PUBLICNO app only the in-memory installStatus is set to
     * "Y". Any exception reports onDeleteError instead of onDeleteComplete.
     */
    public void uninstallApp(MpAppHisV h) {
        if (h == null) {
            return;
        }
        boolean installTask = hasInstallTask(h.appId);
        if (installTask) {
            onInstallCancel(h.appId);
        }
        try {
            DAOUtils.deleteDataSimple(MpAppHisV.class, "app_id", h.appId);
            if(!AppLauncher.APP_TYPE_PUBLIC_NO.equalsIgnoreCase(h.appType)){
                DAOUtils.deleteDataSimple(MpAppHisV.class,"source_code", AppLauncher.APP_TYPE_THIRD_APP,"source_id",h.appId +"");
            }else if("Y".equals(h.isDefault)){
                h.installStatus = "Y";
            }else {
                DAOUtils.deleteDataSimple(MpAppHisV.class, "app_type", AppLauncher.APP_TYPE_PUBLIC_NO,"app_id",h.appId +"");
            }
            onDeleteComplete(h.appId);

        } catch (Exception e) {
            e.printStackTrace();
            onDeleteError(h.appId);
        }
    }

    /**
     * Does nothing for a null record. Pushes the record, and its PUBLICNO conversation when one
     * exists, to DBSyncHandler with code 4. It then deletes the message history, message config
     * and service menu for appId, and finally the record itself. The conversation is found by
     * appHis.appId; the other deletes use the appId argument.
     */
    protected void afterUnFollow(MpAppHisV appHis, long appId) {
        if (appHis != null){
            DBSyncHandler.push(4, appHis);
            MpConversationHis conHis  =  DbOperationUtils.getMpConversationHisByCId(AppLauncher.APP_TYPE_PUBLIC_NO,appHis.appId);
            if (conHis != null){
                DBSyncHandler.push(4, conHis);
            }
            DbOperationUtils.deleteSvrNoMsgHisById(appId);
            DbOperationUtils.deleteMsgConfig(appId,AppLauncher.APP_TYPE_PUBLIC_NO);
            DbOperationUtils.deleteServiceMenu(appId);
            DAOUtils.deleteEntity(appHis);
        }
    }
    /**
     * Unlike upgradeApp, this reuses an existing task without a timeout check. Begin is signalled
     * and a fresh request 5 replaces stamp, so a reply to any earlier request is ignored.
     */
    public void installApp(MpAppHisV h) {
        AppInstallTask task = findInstallTask(h.appId);
        if (task == null) {
            addInstallTask(h, DOWN_TYPE_INSTALL, INSTALL_STATUS_BEGIN);
        }
        onInstallBegin(h.appId);
        stamp = asyncLoadApp(h.appId);
    }

    /**
     * A pending task blocks the upgrade with app_not_ready_tip unless it has timed out; a
     * timed-out task is dropped along with its download record. A new task is then registered as
     * DOWN_TYPE_UPGRADE, begin is signalled and request 5 goes out.
     */
    public void upgradeApp(MpAppHisV h) {
        AppInstallTask task = findInstallTask(h.appId);
        if (task != null) {
            if(hasInstallTaskTimeOut(task)){
                removeInstallTask(h.appId);
                updateAppTask(AppLauncher.APP_TYPE_THIRD_APP, h.appId);
            }else {
                Resources resources = VPClient.getInstance().getApplicationContext().getResources();
                String msg = resources.getString(R.string.app_not_ready_tip);
                Toast.makeText(VPClient.getInstance().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                return;
            }
        }
        addInstallTask(h, DOWN_TYPE_UPGRADE, INSTALL_STATUS_BEGIN);
        if (h.lastHisId != 0) {
            onInstallBegin(h.appId);
        } else {
            onInstallBegin(h.appId);
        }
        stamp = asyncLoadApp(h.appId);
    }
    /**
     * Stamp of the latest request 5; onEvent accepts only the reply that carries this value.
     */
    String stamp;
    private String asyncLoadApp(long appId) {
        // The stamp joins "AppLauncher", a random number from 0 to 99 and the current millis; for
        // example, random 42 gives "AppLauncher42" followed by the digits of the millis.
        String ts = "AppLauncher" + (int)(Math.random()*100) + System.currentTimeMillis();
        VPClient.sendRequest(5, "appId", appId, "stamp", ts);
        return ts;
    }
    /**
     * Looks the app up by PACKAGE_NAME and launches the first match. A miss passes null, which
     * callApp ignores.
     */
    public void callApp(Context context, String packageName, HashMap<String, String> params) {
        MpAppHisV h = (MpAppHisV) DAOUtils.queryDataSimple4First(MpAppHisV.class, "PACKAGE_NAME", packageName);
        callApp(context, h, params);
    }
    public void callApp(Context context, String packageName, HashMap<String, String> params,String indexPage) {
        MpAppHisV h = (MpAppHisV) DAOUtils.queryDataSimple4First(MpAppHisV.class, "PACKAGE_NAME", packageName);
        callApp(context,h,params,indexPage);
    }

    public void callApp(Context context, MpAppHisV h, HashMap<String, String> params) {
        callApp(context,h,params,null);
    }

    /**
     * Refuses with app_not_ready_tip while a task for the app exists and has not timed out. A
     * timed-out task is dropped with its download record and the launch goes on. Apps with
     * allowOffline "N" need a network connection, otherwise no_network_tip is shown.
     */
    public void callApp(Context context, MpAppHisV h, HashMap<String, String> params, String indexPage) {
        if (h == null) {
            return;
        }
        boolean installTask = hasInstallTask(h.appId);
        if(installTask){
            if(hasInstallTaskTimeOut(h.appId)){
                removeInstallTask(h.appId);
                updateAppTask(AppLauncher.APP_TYPE_THIRD_APP, h.appId);
            }else {
                Resources resources = VPClient.getInstance().getApplicationContext().getResources();
                String msg = resources.getString(R.string.app_not_ready_tip);
                Toast.makeText(VPClient.getInstance().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                return;
            }
        }
        if("N".equalsIgnoreCase(h.allowOffline)){
            if(!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())){
                Resources resources = VPClient.getInstance().getApplicationContext().getResources();
                String msg = resources.getString(R.string.no_network_tip);
                Toast.makeText(VPClient.getInstance().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Types are matched case-insensitively; a null or unknown type falls through to toOpenApp.
        String t = h.appType;
        if (APP_TYPE_WEB.equalsIgnoreCase(t)) {
            Intent intent = new Intent();
            intent.putExtra("url", h.appUrl);
            intent.putExtra("appId", h.appId);
            intent.putExtra("appHisId", h.appHisId);
            intent.putExtra("appName", h.appName);
            intent.putExtra("appParams", params);
            intent.putExtra("indexPage",indexPage);
            intent.setAction(ActionConstans.ACTION_WEBVIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(intent);
        } else if (APP_TYPE_HYBRID.equalsIgnoreCase(t)) {
            callHybirdApp(context,h,params,indexPage);
        } else if (APP_TYPE_NATIVE.equalsIgnoreCase(t)) {
            try {
                // For NATIVE apps, appUrl holds a fully qualified Activity class name. A missing
                // class or a failed start is only logged.
                Intent intent = new Intent(context, Class.forName(h.appUrl.trim()));
                intent.putExtra("appId", h.appId);
                intent.putExtra("appHisId", h.appHisId);
                intent.putExtra("appName", h.appName);
                intent.putExtra("appParams", params);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (APP_TYPE_PUBLIC_NO.equalsIgnoreCase(t)) {
            try {
                // context must be an Activity because of startActivityForResult with request code
                // 500. Any other context throws ClassCastException, which is caught and logged.
                Intent intent = new Intent();
                intent.setAction(ActionConstans.ACTION_SERVICENO);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("id", h.appId);
                intent.putExtra("appHisId", h.appHisId);
                intent.putExtra("name", h.appName);
                intent.putExtra("appParams", params);
                ((Activity) context).startActivityForResult(intent, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (APP_TYPE_THIRD_APP.equalsIgnoreCase(t)) {
            // third-party apps are not opened from here
        } else if (APP_TYPE_PLUGIN.equalsIgnoreCase(t)) {
            startPluginApp(context, h, params);
        }else {
            toOpenApp(context,h,params);
        }
    }
    /**
     * Empty hook for PLUGIN apps; without an override these launches do nothing.
     */
    protected void startPluginApp(Context context, MpAppHisV h, HashMap<String, String> params){

    }
    /**
     * Empty hook for unmatched or null app types; without an override nothing opens.
     */
    protected void toOpenApp(Context context, MpAppHisV h, HashMap<String, String> params){

    }

    /**
     * With a stored record for appId, the web view screen opens at url with the record's ids and
     * name; otherwise url opens in the in-app browser.
     */
    public void openUrlWithH5Activity(Context context, String url, long appId){
        MpAppHisV appHisV = (MpAppHisV) DAOUtils.queryDataSimple4First(MpAppHisV.class, "APP_ID", appId);
        if(appHisV != null){
            Intent intent = new Intent();
            intent.setAction(ActionConstans.ACTION_WEBVIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("appId", appId);
            intent.putExtra("appHisId", appHisV.appHisId);
            intent.putExtra("appName", appHisV.appName);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }else {
            openUrl(context, url);
        }
    }
    /**
     * Same as openUrlWithH5Activity, but the page is sent as indexPage instead of url.
     */
    public void openUrlWithH5ActivityFromActivity(Context context, String indexPage, long appId){
        MpAppHisV appHisV = (MpAppHisV) DAOUtils.queryDataSimple4First(MpAppHisV.class, "APP_ID", appId);
        if(appHisV != null){
            Intent intent = new Intent();
            intent.setAction(ActionConstans.ACTION_WEBVIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("appId", appId);
            intent.putExtra("appHisId", appHisV.appHisId);
            intent.putExtra("appName", appHisV.appName);
            intent.putExtra("indexPage", indexPage);
            context.startActivity(intent);
        }else {
            openUrl(context, indexPage);
        }
    }
    /**
     * Adds FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a
     * context that is not an Activity.
     */
    public void openUrlWithH5ActivityFromgetui(Context context, String indexPage, long appId){
        MpAppHisV appHisV = (MpAppHisV) DAOUtils.queryDataSimple4First(MpAppHisV.class, "APP_ID", appId);
        if(appHisV != null){
            Intent intent = new Intent();
            intent.setAction(ActionConstans.ACTION_WEBVIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("appId", appId);
            intent.putExtra("appHisId", appHisV.appHisId);
            intent.putExtra("appName", appHisV.appName);
            intent.putExtra("indexPage", indexPage);
            context.startActivity(intent);
        }else {
            openUrl(context, indexPage);
        }
    }

    /**
     * Opens the ACTION_WEBVIEW_CVTE screen with no record lookup; appHisId is sent as 0L and
     * appName as the int 0.
     */
    public void openCVTEUrlWithH5Activity(Context context, String url, long appId){
        Intent intent = new Intent();
        intent.setAction(ActionConstans.ACTION_WEBVIEW_CVTE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("appId", appId);
        intent.putExtra("appHisId", 0L);
        intent.putExtra("appName", 0);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
    /**
     * Next step after request 5 returns. Only HYBRID needs a package download; every other type is
     * finished straight away by onInstallComplete.
     */
    protected void toDownloadApp(MpAppHisV h){
        if(APP_TYPE_HYBRID.equalsIgnoreCase(h.appType)){
            downloadHybirdApp(h);
        }else {
            onInstallComplete(h.appId);
        }
    }
    /**
     * Reads the temp config.json, builds a version record, deletes the file and posts the record
     * as request 9 with flag "pluginMainAPK" and errCode "S". A missing file reports an install
     * error; failures after that point are logged and also report an install error.
     */
    private void updateAppByConfigFile(AppInstallTask task){
        try {
            String fileName = FilePathConstants.HYBRIDROOTPATH_TMP + "config.json";
            File f = new File(fileName);
            if (!f.exists()) {
                onInstallError(task.newVersion.appId);
                return;
            }
            String content = FileUtils.stream2string(new FileInputStream(f));
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            MainApk mainApk = gson.fromJson(content, MainApk.class);

            MpAppHisV h = new MpAppHisV();
            // appHisId arrives as text and is parsed here; a non-numeric value throws and ends in
            // onInstallError through the catch.
            h.appHisId = Long.parseLong(mainApk.appHisId);
            h.appName = mainApk.name;
            h.versionName = mainApk.version;
            // updateTime must match yyyy-MM-dd HH:mm:ss, or parsing throws into the catch.
            h.distributeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mainApk.updateTime);
            h.attribute1 = mainApk.mainActivity;
            h.attribute2 = mainApk.type;
            h.versionCode  = mainApk.versionCode;
            h.distributeDesc = mainApk.distributeDesc;
            h.forceUpdate = mainApk.forceUpdate;

            String prefix = VPClient.getInstance().getConfigUrl() + "AppMenuAttachment/";
            // The URL is the config base plus AppMenuAttachment/ and the name, e.g. base "cfg/"
            // and name "Main" give "cfg/AppMenuAttachment/Main".
            h.appUrl = prefix + mainApk.name;
            task.newVersion = h;

            // The file is deleted only after parsing succeeded, so a parse failure leaves it in
            // place.
            FileUtils.deleteFile(f);

            RequestCompleteEvent event = new RequestCompleteEvent();
            event.what = 9;
            event.requestFlag = "pluginMainAPK";
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("his", h);
            map.put("errCode", "S");
            event.response = map;

            // Subscribers for request 9 receive the record in a response map; this class's own
            // onEvent handles only request 5.
            EventBus.getDefault().post(event);

        } catch (Exception e) {
            LogUtils.error(e);
            onInstallError(task.appId);
        }
    }
    /**
     * Variant that expects the zip in HYBRIDROOTPATH_TMP under the record's packageName and
     * unpacks into a folder named by attribute1; otherwise it matches unzip4Downloadcomplete.
     */
    protected void unzip4DownloadcompleteByName(AppInstallTask task){
        String srcFile = FilePathConstants.HYBRIDROOTPATH_TMP + getDownAppName(task.newVersion);
        String targetDir = FilePathConstants.HYBRIDROOTPATH + task.newVersion.attribute1 + File.separator;
        File r = new File(targetDir);
        if(!r.exists()){
            r.mkdir();
        }
        File f = new File(srcFile);
        if(!f.exists()){
            onInstallError(task.newVersion.appId);
            return;
        }

        UnzipThread unzipThread = new UnzipThread();
        unzipThread.appId = task.newVersion.appId;
        unzipThread.srcFile = srcFile;
        unzipThread.targetDir = targetDir;
        unzipThread.start();
    }

    /**
     * Expects appHisId.zip in HYBRIDROOTPATH_TMP, as queued by downloadHybirdApp, and unpacks it
     * on a new UnzipThread into HYBRIDROOTPATH/appHisId/. A missing zip reports an install error
     * at once.
     */
    protected void unzip4Downloadcomplete(AppInstallTask task){
        String srcFile = FilePathConstants.HYBRIDROOTPATH_TMP + task.newVersion.appHisId + ".zip";
        String targetDir = FilePathConstants.HYBRIDROOTPATH + task.newVersion.appHisId + File.separator;
        File r = new File(targetDir);
        // mkdir creates one level and its result is not checked. If it fails, unzip still builds
        // the parent folders of each file with mkdirs.
        if(!r.exists()){
            r.mkdir();
        }
        File f = new File(srcFile);
        if(!f.exists()){
            onInstallError(task.newVersion.appId);
            return;
        }

        // The fields are set before start so the thread sees them. The caller returns at once, and
        // the outcome arrives later on the main thread.
        UnzipThread unzipThread = new UnzipThread();
        unzipThread.appId = task.newVersion.appId;
        unzipThread.srcFile = srcFile;
        unzipThread.targetDir = targetDir;
        unzipThread.start();
    }
    /**
     * Returns the live list, not a copy, so changes made through it bypass the synchronized
     * methods.
     */
    public List<AppInstallTask> getSetupTasks() {
        return setupTasks;
    }

    /**
     * Each instance unpacks one archive and reads the outer AppLauncher's task list from its
     * background thread.
     */
    protected class UnzipThread extends Thread {
        private String srcFile;
        private String targetDir;
        private long appId;
        @Override
        public void run() {
            unzipHybirdApp(this.appId, this.srcFile, this.targetDir);
            super.run();
        }

        /**
         * Posts onInstallError to the main looper, since it may show a Toast and calls listeners.
         */
        private void postError(final long id) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onInstallError(id);
                }
            });
        }

        /**
         * Posts onInstallComplete to the main looper; that call saves the record and calls
         * listeners.
         */
        private void postComplete(final long id) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onInstallComplete(id);
                }
            });
        }

        /**
         * This runs on the unzip thread; onInstallComplete and onInstallError, with every listener
         * callback they make, are posted to the main thread.
         */
        private void unzipHybirdApp(long appId, String srcFile, String targetDir){
            // A task that was removed in the meantime, or one with no newVersion, ends as an
            // error.
            AppInstallTask task = findInstallTask(appId);
            if(task == null || task.newVersion == null){
                postError(appId);
                return;
            }
            MpAppHisV h = task.newVersion;
            String hisFileName = targetDir + h.appHisId + ".json";
            File hisFile = new File(hisFileName);
            // The marker from any earlier install is deleted before unpacking, so hybirdAppExists
            // reports the app absent until this unpack succeeds.
            if(hisFile.exists()) {
                hisFile.delete();
            }

            if(unzip(srcFile, targetDir)){

                if(h != null){
                    // The status is set on the task's record, which onInstallComplete then saves
                    // to the database.
                    h.installStatus = "COMPLETE";
                    try{
                        hisFile = new File(hisFileName);
                        // An empty appHisId.json is the success marker that hybirdAppExists
                        // checks. Failing to create it reports an error even though the files are
                        // already unpacked.
                        if(!hisFile.exists()) {
                            hisFile.createNewFile();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        postError(h.appId);
                        return;
                    }

                    postComplete(h.appId);
                }
            }else {
                postError(h.appId);
            }
        }

        /**
         * Returns true only when every entry was read without an exception; entries that resolve
         * outside the target are skipped, not treated as failures. Paths are built by plain
         * concatenation, so outPathString must end with a separator, as both callers ensure. On
         * failure, files written so far stay on disk.
         */
        private boolean unzip(String zipFileString, String outPathString) {
            ZipInputStream inZip = null;
            try {
                FileInputStream fileInputStream = new FileInputStream(zipFileString);
                inZip = new ZipInputStream(new BufferedInputStream(fileInputStream));
                // entries must stay inside the target directory
                String outCanonical = new File(outPathString).getCanonicalPath() + File.separator;
                ZipEntry zipEntry;
                String szName = "";
                while ((zipEntry = inZip.getNextEntry()) != null) {
                    szName = zipEntry.getName();
                    if (zipEntry.isDirectory()) {
                        //获取部件的文件夹名
                        szName = szName.substring(0, szName.length() - 1);
                        // The trailing slash is cut first, e.g. "www/css/" becomes "www/css".
                        // Appending a separator to the canonical path lets the target folder
                        // itself pass the check.
                        File folder = new File(outPathString + szName);
                        if (!(folder.getCanonicalPath() + File.separator).startsWith(outCanonical)) {
                            continue;
                        }
                        if(!folder.exists()){
                            // mkdir makes one level only, so a folder whose parent is missing is
                            // not created here; file entries later create their parents with
                            // mkdirs.
                            folder.mkdir();
                        }
                        System.out.println("now create dir:" + outPathString + szName);
                    } else {
                        System.out.println(outPathString + szName);
                        File file = new File(outPathString + szName);
                        // Canonical paths resolve "..", e.g. an entry "../x.js" under target /t/
                        // resolves to /x.js, which lacks the /t/ prefix and is skipped.
                        if (!file.getCanonicalPath().startsWith(outCanonical)) {
                            continue;
                        }
                        // Missing parent directories are created first, so the archive need not
                        // list directory entries before the files inside them.
                        if (!file.exists()) {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        }
                        FileOutputStream out = null;
                        BufferedOutputStream bos = null;
                        // A 6 KB (6144-byte) buffer, used both for reading and as the
                        // BufferedOutputStream size.
                        int buf_size = 1024 * 6;
                        byte[] buffer = new byte[buf_size];
                        int len = 0;
                        out = new FileOutputStream(file);
                        try {
                            bos = new BufferedOutputStream(out, buf_size);
                            // read on ZipInputStream returns -1 at the end of the current entry,
                            // not the whole archive, so each file gets only its own bytes.
                            while ((len = inZip.read(buffer, 0, buffer.length)) != -1) {
                                bos.write(buffer, 0, len);
                            }
                            bos.flush();
                        } finally {
                            // The nested finally closes out even when closing bos throws.
                            try {
                                if (bos != null) {
                                    bos.close();
                                }
                            } finally {
                                out.close();
                            }
                        }
                    }
                }
                // Closed here on success; the catch closes it on failure.
                inZip.close();
            } catch (Exception e) {
                if(inZip != null){
                    try {
                        inZip.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }
}
