/*
 * Keeps the in-memory list of installed apps for one module type and mirrors every change to a
 * single observer. The list is loaded from the local MP_APP_HIS_V table through ORMLite, with
 * duplicate app ids merged and an optional sort. Launcher callbacks for install, progress, cancel,
 * error and delete are moved onto the main thread, where they add, replace or remove list entries
 * and report the affected index. On the first load with network it sends a version request stamped
 * with `sync`, and the reply comes back on the EventBus. That reply is applied only when its
 * module and stamp match the current ones. Reordering renumbers `seqNo` in memory, which is then
 * written back either per row or by rewriting the module's rows.
 */
package com.dorlaria.appshop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.newui.NormalEvent;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpTagAppHisV;
import com.dorlaria.contentprovider.ContextHelper;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.utils.DbOperationUtils;
import com.dorlaria.utils.FileHandleUtil;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SortComparator;
import com.dorlaria.utils.VAppConfigManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to launcher lifecycle callbacks and EventBus events for as long as it lives. Several
 * protected or public hooks are empty here (`addToTagHisV`, `clearTitle`, `getRedPoint`,
 * `syncDefaultApps`, `syncAppMessage`), so subclasses may override them.
 */
public class SetupAppMgr implements AppLauncher.ILauncherListener {
    /**
     * Stays null until `loadApps`, `loadSeqNoApps`, `loadAppAgain` or the first matching
     * `onInstallBegin` fills it. Every index passed to the observer is a position in this list.
     */
    protected List<MpAppHisV> apps; //我的应用
    protected ISetupAppObserver observer;
    protected String moduleType; //应用类型
    /**
     * One-shot guard for the server sync in `loadApps`. It is cleared only after the network check
     * passes, so a load without network leaves it set and a later load tries again.
     */
    protected boolean isFirstRun = true;
    /**
     * Set by `refreshSeqNo` or the setter and read by `saveIndexChanges`. Nothing shown clears it
     * after a save.
     */
    protected boolean isIndexChanged; //顺序是否改变
    /**
     * Millisecond timestamp taken in `setModuleType` and sent with request 10. A reply is applied
     * only if it echoes this same value, and it stays 0 if `setModuleType` was never called.
     */
    protected long sync; //时间戳同步
    /**
     * Built in `loadApps` by string concatenation, e.g. module "WORK" with sync 123 gives
     * "WORK123".
     */
    protected String stampSync;
    /**
     * Stays null until `refreshMsgBadget` adopts its first list; the lookups treat null as "no
     * unread messages".
     */
    protected List<AppUnreadMsgCount> msgCounts; //未读消息
    /**
     * When false, `loadApps` skips `syncAppMessage` during the first-run sync.
     */
    protected boolean useAppMessage = true;
    private List<MpAppHisV> defaultMainApps; //默认应用
    protected List<MpTagAppHisV> tagAppHisVs = new ArrayList<>(); //标签应用
    protected Set<String> titleSet = new LinkedHashSet<>(); //标签名称
    /**
     * Null unless something outside the code shown assigns it. `loadSeqNoApps` hands it to
     * `setRedPointHuayi`, which accepts null.
     */
    protected List<MpAppHisV> todoNumList = null; //应用中心红点需求

    /**
     * Registers with both EventBus and the launcher, so each instance stays referenced by them
     * until `destroy` is called. The observer receives `injectAppMgr` right away so it can call
     * back into this manager.
     */
    public SetupAppMgr(ISetupAppObserver observer) {
        EventBus.getDefault().register(this);
        this.observer = observer;
        if (observer != null) {
            observer.injectAppMgr(this);
        }
        AppLauncher.getInstance().registerLifeCycleListener(this);
    }

    public boolean isUseAppMessage() {
        return useAppMessage;
    }

    public void setUseAppMessage(boolean useAppMessage) {
        this.useAppMessage = useAppMessage;
    }

    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    /**
     * Replaces the observer and injects this manager into the new one; a null observer silences
     * all callbacks.
     */
    public void setObserver(ISetupAppObserver observer) {
        this.observer = observer;
        if (observer != null) {
            observer.injectAppMgr(this);
        }
    }

    public String getModuleType() {
        return moduleType;
    }

    /**
     * Taking a fresh timestamp on every module switch means replies to requests sent for an
     * earlier module or stamp fail the `stamp == sync` check in `onEventMainThread` and are
     * dropped.
     */
    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
        sync = System.currentTimeMillis();
    }

    /**
     * Adds the app when its module matches, ignoring case. A new app is appended and reported at
     * index size-1, then `seqNo` is renumbered; an app already present keeps its existing list
     * object and is reported at its current index. When no observer is set, the new app is still
     * appended but `refreshSeqNo` is skipped.
     */
    @Override
    public void onInstallBegin(final long appId, final MpAppHisV app) {
        // Calls from a worker thread are reposted to the main looper so the list and observer are
        // touched only there. The posted runnable and the direct branch below run the same steps.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (app != null && app.moduleType.equalsIgnoreCase(moduleType)) {
                        int index = indexOfByAppId(app.appId);
                        if (index < 0) {
                            if (apps == null) {
                                apps = new ArrayList<>();
                            }
                            apps.add(app);
                            // Passes the callback's `appId` argument, while the lookup above uses
                            // `app.appId`.
                            addToTagHisV(appId, app);
                            if (observer != null) {
                                observer.onAppAdd(app.appId, app.appHisId, apps.size() - 1);
                                refreshSeqNo();
                                observer.onAppLoaded();
                            }
                        } else {
                            if (observer != null) {
                                addToTagHisV(appId, app);
                                observer.onAppAdd(app.appId, app.appHisId, index);
                                observer.onAppLoaded();
                            }
                        }
                    }
                }
            });
        } else {
            if (app != null && app.moduleType.equalsIgnoreCase(moduleType)) {
                int index = indexOfByAppId(app.appId);
                if (index < 0) {
                    if (apps == null) {
                        apps = new ArrayList<>();
                    }
                    apps.add(app);
                    addToTagHisV(appId, app);
                    if (observer != null) {
                        observer.onAppAdd(app.appId, app.appHisId, apps.size() - 1);
                        refreshSeqNo();
                        observer.onAppLoaded();
                    }
                } else {
                    if (observer != null) {
                        addToTagHisV(appId, app);
                        observer.onAppAdd(app.appId, app.appHisId, index);
                        observer.onAppLoaded();
                    }
                }
            }
        }
    }


    /**
     * An existing entry is replaced by the new object and reported as changed; an unknown app is
     * appended, reported as added and renumbered. Unlike `onInstallBegin`, no list is created
     * here, so `apps` must already be non-null when an app of this module completes.
     */
    @Override
    public void onInstallComplete(final long appId, final MpAppHisV app) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (app != null && app.moduleType.equalsIgnoreCase(moduleType)) {
                        int index = indexOfByAppId(app.appId);
                        if (index < 0) {
                            apps.add(app);
                            addToTagHisV(appId, app);
                            if (observer != null) {
                                observer.onAppAdd(app.appId, app.appHisId, apps.size() - 1);
                                refreshSeqNo();
                            }
                        } else {
                            apps.set(index, app);
                            addToTagHisV(appId, app);
                            if (observer != null) {
                                observer.onAppChanged(app.appId, app.appHisId, index);
                            }
                        }
                    }
                }
            });

        } else {
            if (app != null && app.moduleType.equalsIgnoreCase(moduleType)) {
                int index = indexOfByAppId(app.appId);
                if (index < 0) {
                    apps.add(app);
                    addToTagHisV(appId, app);
                    if (observer != null) {
                        observer.onAppAdd(app.appId, app.appHisId, apps.size() - 1);
                        refreshSeqNo();
                    }
                } else {
                    apps.set(index, app);
                    addToTagHisV(appId, app);
                    if (observer != null) {
                        observer.onAppChanged(app.appId, app.appHisId, index);
                    }
                }
            }
        }
    }

    protected void addToTagHisV(long appId, MpAppHisV app) {

    }

    /**
     * Looks up by the `appId` argument, so it works even when `app` is null, in which case -1 is
     * reported as the his id. For a `DOWN_TYPE_INSTALL` task the entry is removed; any other task
     * type keeps the entry and only reports it changed. Apps not in the list are ignored.
     */
    @Override
    public void onInstallCancel(final long appId, final MpAppHisV app, final int taskType) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int index = indexOfByAppId(appId);
                    if (index >= 0) {
                        if (taskType == AppLauncher.DOWN_TYPE_INSTALL) {
                            apps.remove(index);
                            if (observer != null) {
                                observer.onAppRemove(appId, app == null ? -1 : app.appHisId, index);
                            }
                        } else {
                            if (observer != null) {
                                observer.onAppChanged(appId, app == null ? -1 : app.appHisId, index);
                            }
                        }
                    }
                }
            });

        } else {
            int index = indexOfByAppId(appId);
            if (index >= 0) {
                if (taskType == AppLauncher.DOWN_TYPE_INSTALL) {
                    apps.remove(index);
                    if (observer != null) {
                        observer.onAppRemove(appId, app == null ? -1 : app.appHisId, index);
                    }
                } else {
                    if (observer != null) {
                        observer.onAppChanged(appId, app == null ? -1 : app.appHisId, index);
                    }
                }
            }
        }
    }

    /**
     * Handled exactly like `onInstallCancel`: an install task's entry is removed, while other task
     * types only report a change.
     */
    @Override
    public void onInstallError(final long appId, final MpAppHisV app, final int taskType) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int index = indexOfByAppId(appId);
                    if (index >= 0) {
                        if (taskType == AppLauncher.DOWN_TYPE_INSTALL) {
                            apps.remove(index);
                            if (observer != null) {
                                observer.onAppRemove(appId, app == null ? -1 : app.appHisId, index);
                            }
                        } else {
                            if (observer != null) {
                                observer.onAppChanged(appId, app == null ? -1 : app.appHisId, index);
                            }
                        }
                    }
                }
            });

        } else {
            int index = indexOfByAppId(appId);
            if (index >= 0) {
                if (taskType == AppLauncher.DOWN_TYPE_INSTALL) {
                    apps.remove(index);
                    if (observer != null) {
                        observer.onAppRemove(appId, app == null ? -1 : app.appHisId, index);
                    }
                } else {
                    if (observer != null) {
                        observer.onAppChanged(appId, app == null ? -1 : app.appHisId, index);
                    }
                }
            }
        }
    }

    @Override
    public void onDeleteError(long appId, MpAppHisV app) {

    }

    /**
     * Never modifies the list; it only tells the observer to redraw the row. The posted path
     * reports only apps that are found, but on the main thread the index is passed through as
     * found, which is -1 for an app not in the list.
     */
    @Override
    public void onInstallProgress(final long appId, final MpAppHisV app, final int value) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int index = indexOfByAppId(appId);
                    if (index >= 0) {
                        if (observer != null) {
                            observer.onAppChanged(appId, app == null ? -1 : app.appHisId, index);
                        }
                    }
                }
            });
        } else {
            int index = indexOfByAppId(appId);
            if (observer != null) {
                observer.onAppChanged(appId, app == null ? -1 : app.appHisId, index);
            }
        }
    }

    /**
     * Removes the entry and reports the index it had before removal, so the observer can drop that
     * row.
     */
    @Override
    public void onDeleteComplete(final long appId, final MpAppHisV app) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int index = indexOfByAppId(appId);
                    if (index >= 0) {
                        apps.remove(index);
                        if (observer != null) {
                            observer.onAppRemove(appId, app == null ? -1 : app.appHisId, index);
                        }
                    }
                }
            });
        } else {
            int index = indexOfByAppId(appId);
            if (index >= 0) {
                apps.remove(index);
                if (observer != null) {
                    observer.onAppRemove(appId, app == null ? -1 : app.appHisId, index);
                }
            }
        }
    }


    /**
     * Returns 0 before the list is loaded. `refreshSeqNo` and `syncSMOMSetupApps` rely on this to
     * loop safely over an unloaded list.
     */
    public int appCount() {
        return apps == null ? 0 : apps.size();
    }

    /**
     * Returns null only when no list is loaded. With a loaded list, an index outside 0..size-1
     * throws `IndexOutOfBoundsException`.
     */
    public MpAppHisV getAppByIndex(int i) {
        return apps == null ? null : apps.get(i);
    }

    /**
     * Returns null only when the setter stored null; otherwise an out-of-range index throws.
     */
    public MpTagAppHisV getAppTagByIndex(int i) {
        return tagAppHisVs == null ? null : tagAppHisVs.get(i);
    }


    /**
     * Clears the observer before unregistering. Runnables already posted to the main looper still
     * run and change `apps`, but with a null observer they report nothing.
     */
    public void destroy() {
        observer = null;
        EventBus.getDefault().unregister(this);
        AppLauncher.getInstance().unregisterLifeCycleListener(this);
    }

    /**
     * Linear scan that returns the first entry with this his id, or null when the id is missing or
     * the list is unloaded.
     */
    public MpAppHisV getAppByHisId(long appHisId) {
        if (apps != null) {
            int count = apps.size();
            for (int i = 0; i < count; i++) {
                MpAppHisV appHis = apps.get(i);
                if (appHis.appHisId == appHisId) {
                    return appHis;
                }
            }
        }
        return null;
    }

    public MpAppHisV getAppByAppId(long appId) {
        if (apps != null) {
            int count = apps.size();
            for (int i = 0; i < count; i++) {
                MpAppHisV appHis = apps.get(i);
                if (appHis.appId == appId) {
                    return appHis;
                }
            }
        }
        return null;
    }

    /**
     * Returns the position of the first entry with this his id, or -1. `changeAppIndex` uses this
     * position directly.
     */
    public int indexOf(long appHisId) {
        if (apps != null) {
            int count = apps.size();
            for (int i = 0; i < count; i++) {
                MpAppHisV appHis = apps.get(i);
                if (appHis.appHisId == appHisId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the position of the first entry with this app id, or -1. Every launcher callback
     * uses this to find its row.
     */
    public int indexOfByAppId(long appId) {
        if (apps != null) {
            int count = apps.size();
            for (int i = 0; i < count; i++) {
                MpAppHisV appHis = apps.get(i);
                if (appHis.appId == appId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Deletes the app's local files before asking the launcher to uninstall it. `clearTitle` runs
     * even when the id is not found, so an override receives null in that case and must accept it.
     */
    public void uninstallApp(long appHisId) {
        MpAppHisV appHis = getAppByHisId(appHisId);
        if (appHis != null) {
            FileHandleUtil.deleteZieAndFile(appHis);
            AppLauncher.getInstance().uninstallApp(appHis);
        }
        clearTitle(appHis);
    }

    protected void clearTitle(MpAppHisV appHis) {

    }

    /**
     * Does nothing when the his id is not in the list.
     */
    public void upgradeApp(long appHisId) {
        MpAppHisV appHis = getAppByHisId(appHisId);
        if (appHis != null) {
            AppLauncher.getInstance().upgradeApp(appHis);
        }
    }

    /**
     * Only calls `syncDefaultApps`, which is empty in this class.
     */
    public void loadAppsReFrist() {
        syncDefaultApps();
    }

    private void clearLocalApps() {
        try {
            Dao<MpAppHisV, Long> dao = VPClient.getDao(MpAppHisV.class);
            DeleteBuilder<MpAppHisV, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("MODULE_TYPE", moduleType);
            PreparedDelete<MpAppHisV> preparedDelete = deleteBuilder.prepare();
            dao.delete(preparedDelete);
        } catch (Exception e) {
        }
    }


    public void syncSetupApps() {

    }

    private void loadAppsSQL() {
        List<MpAppHisV> appHisList = new ArrayList<>();
        try {
            Dao<MpAppHisV, Long> dao = VPClient.getDao(MpAppHisV.class);
            String sql = "select t.LAST_VERSION ,t.INSTALL_STATUS ,t.SOURCE_ID , t.SOURCE_CODE , t.ALLOW_COMMENT , t.ACCESS_TYPE , t.IS_DEFAULT ,t.ALLOW_DELETE ,t.ALLOW_SUBSCRIBE , t.ITEM_TAGS , t.PACKAGE_NAME ,t.ORG_ID ,t.DOWNLOAD_COUNT ,t.SMALL_LOGO ,t.APP_LOGO,t.SEQ_NO ,t.APP_TYPE ,t.APP_DESC ,t.APP_CODE ,t.APP_NAME  ,t.ALLOW_OFFLINE ,t.VERSION_STATUS ,t.PLATFORMS ,t.DISTRIBUTE_DESC ,t.FILE_SIZE ,t.FORCE_UPDATE ,t.APP_URL ,t.IS_LOCAL ,t.VERSION_NAME ,t.VERSION_CODE ,t.DISTRIBUTE_DATE ,t.APP_HIS_ID ,t.MODULE_TYPE,t.SERVICE_ID ,t.LAST_HIS_ID ,t.APP_SLOGAN ,t.APP_SCORE ,t.ALLOW_EXECUTE ,t.IS_SUBSCRIBED , " +
                    ", t.APP_ID," +
                    "count(distinct t.APP_ID)" +
                    " from MP_APP_HIS_V t" +
                    " where t.MODULE_TYPE = ?" +
                    " order by t.SEQ_NO ";
            // Binds `moduleType` to the single `?` placeholder, so each result row is a string
            // array in select-column order.
            GenericRawResults<String[]> appIdResults = dao.queryRaw(sql, moduleType);
            List<String[]> results = appIdResults.getResults();
            if (results != null && results.size() > 0) {
                for (String[] result : results) {
                    MpAppHisV appHis = new MpAppHisV();
                    // An empty first column leaves `newVersion` at its default instead of failing
                    // to parse.
                    if (!TextUtils.isEmpty(result[0])) {
                        appHis.newVersion = Long.parseLong(result[0]);
                    }
                    appHis.installStatus = result[1];
                    appHis.accessType = result[2];
                    appHis.sourceId = result[3];
                    appHis.sourceCode = result[4];
                    appHis.allowComment = result[5];
                    appHis.accessType = result[6];
                    appHis.isDefault = result[7];
                    appHis.allowDelete = result[8];
                    appHis.allowSubscribe = result[9];
                    appHis.itemTags = result[10];
                    appHis.packageName = result[11];
                    appHisList.add(appHis);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 加载当前模块类型的应用列表
     */
    public void loadApps() {
        // Steps run in this order: query the module's rows, merge duplicate app ids, sort if
        // configured, notify the observer, run the one-time server sync, then refresh red points.
        // Any exception is printed and stops the remaining steps.
        try {
            Dao<MpAppHisV, Long> dao = VPClient.getDao(MpAppHisV.class);
            QueryBuilder<MpAppHisV, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("MODULE_TYPE", moduleType);
            // With service ordering on, rows are ordered by SEQ_NO in SQL and sorted again in
            // memory after duplicates are merged.
            if (VAppConfigManager.getInstance().isAppUseServiceOrder()) {
                queryBuilder.orderBy("SEQ_NO", true);
            }
            PreparedQuery<MpAppHisV> preparedQuery = queryBuilder.prepare();
            apps = dao.query(preparedQuery);
            // Must come before the sort and notification so the observer never sees two rows for
            // the same app id.
            apps = clearMoreData(apps);
            if (VAppConfigManager.getInstance().isAppUseServiceOrder()) {
                SortComparator comparator1 = new SortComparator();
                Collections.sort(apps, comparator1);
            }

            if (observer != null && apps != null) {
                observer.onAppLoaded();
            }
            if (isFirstRun && NetworkUtils.checkNetAndTip(VPClient.getInstance().getApplicationContext(), "")) {
                isFirstRun = false;
                stampSync = moduleType + sync;
                // With apps present, the sync also sends the version request (request 10) and, if
                // enabled, the message sync. An empty module only syncs default apps.
                if (apps != null && apps.size() > 0) {
                    syncDefaultApps();
                    syncSMOMSetupApps();
                    if (useAppMessage) {
                        syncAppMessage();
                    }
                } else {
                    syncDefaultApps();
                }
            }

            // Runs on every load, whether or not the first-run sync happened.
            getRedPoint();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getRedPoint() {

    }

    protected void subscribeAppDefaultPublicNo(List<MpAppHisV> apps) {

    }

    /**
     * Keeps only apps whose `orgId` equals the platform "groupId" value. `Long.parseLong` throws
     * `NumberFormatException` if that value is missing or not numeric. The list is changed in
     * place and returned.
     */
    protected List<MpAppHisV> filterByCurrentOrg(List<MpAppHisV> apps) {
        long groupId = Long.parseLong(ContextHelper.getInstance().getPlatformContextByKey("groupId"));
        // Walks backward so that removing index i does not shift entries not yet visited. The loop
        // ends only through the `i < 0` break. Example: orgIds [5,7,5] with groupId 5: i=2 keeps,
        // i=1 removes, i=0 keeps, giving [5,5].
        for (int i = apps.size() - 1; i < apps.size(); i--) {
            if (i < 0) {
                break;
            }
            MpAppHisV appHisV = apps.get(i);
            if (appHisV.orgId != groupId) {
                apps.remove(i);
            }
        }
        return apps;
    }

    /**
     * Collapses entries that share an app id, working in place. A later duplicate with `lastHisId`
     * 0 is dropped and the earlier one takes its `seqNo`. Otherwise, if the earlier one has
     * `lastHisId` 0, the later one takes the earlier `seqNo` and the earlier entry is dropped.
     * When both have a non-zero `lastHisId`, both stay.
     */
    protected List<MpAppHisV> clearMoreData(List<MpAppHisV> apps) {
        for (int i = 0; i < apps.size(); i++) {
            for (int j = apps.size() - 1; j > i; j--) {
                if (apps.get(i).appId == apps.get(j).appId) {
                    long indexjSeqNo = apps.get(j).seqNo;
                    if (apps.get(j).lastHisId == 0) {
                        apps.remove(j);
                        apps.get(i).seqNo = indexjSeqNo;
                        continue;
                    }
                    long indexiSeqNo = apps.get(i).seqNo;
                    if (apps.get(i).lastHisId == 0) {
                        apps.get(j).seqNo = indexiSeqNo;
                        // After removing position i, `i--` plus `break` makes the outer loop
                        // revisit the same position, which now holds the next entry. Example:
                        // [A(seq 1, last 0), B, A(seq 3, last 9)] becomes [B, A(seq 1, last 9)].
                        apps.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }
        return apps;
    }

    /**
     * Deletes every row of the module on a manual-commit connection and commits, then restores
     * auto-commit. The current list is saved back only if at least one row was deleted. An empty
     * list writes nothing, and exceptions are swallowed.
     */
    private void saveAppSeqNo(List<MpAppHisV> apps) {
        if (apps.size() > 0) {
            try {
                AndroidDatabaseConnection dc = new AndroidDatabaseConnection(VPClient.getInstance().getDaoManager().getWritableDatabase(), true);
                dc.setAutoCommit(false);
                Dao<MpAppHisV, Long> dao = VPClient.getDao(MpAppHisV.class);
                DeleteBuilder deleteBuilder = dao.deleteBuilder();
                deleteBuilder.where().eq("MODULE_TYPE", moduleType);
                int i = deleteBuilder.delete();
                dc.commit(null);
                dc.setAutoCommit(true);
                if (i > 0) {
                    DbOperationUtils.saveListData2DataBase(apps);
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Reloads the module's rows ordered by SEQ_NO, without merging duplicates or notifying the
     * observer.
     */
    private void loadAppAgain() {
        try {
            Dao<MpAppHisV, Long> dao = VPClient.getDao(MpAppHisV.class);
            QueryBuilder<MpAppHisV, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("MODULE_TYPE", moduleType);
            queryBuilder.orderBy("SEQ_NO", true);
            PreparedQuery<MpAppHisV> preparedQuery = queryBuilder.prepare();
            apps = dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves an entry by removing it and reinserting it, then renumbers. The his id must be in the
     * list, or `get(-1)` throws. `newIndex` must be in 0..size-1. Example: [A,B,C] moving A to 2
     * gives [B,C,A] with `seqNo` 0,1,2. Nothing is stored until `saveIndexChanges` runs.
     */
    public void changeAppIndex(long appHisId, int newIndex) {
        int i = indexOf(appHisId);
        MpAppHisV appHis = apps.get(i);
        apps.remove(i);
        apps.add(newIndex, appHis);
        refreshSeqNo();
    }

    /**
     * Sets each `seqNo` to the entry's list position, so the values always run 0..n-1 in list
     * order, and marks the order as changed.
     */
    private void refreshSeqNo() {
        int count = appCount();
        for (int i = 0; i < count; i++) {
            MpAppHisV appHis = apps.get(i);
            appHis.seqNo = i;
        }
        isIndexChanged = true;
    }

    /**
     * Issues one UPDATE per entry, keyed by APP_HIS_ID and binding both values as strings. The
     * first exception stops the loop, leaving earlier rows already updated.
     */
    public void saveIndexChanges() {
        if (isIndexChanged && apps != null) {
            int count = apps.size();
            try {
                Dao<MpAppHisV, Long> dao = VPClient.getDao(MpAppHisV.class);
                for (int i = 0; i < count; i++) {
                    MpAppHisV appHis = apps.get(i);
                    String table = "MP_APP_HIS_V";
                    String setColumns = "SEQ_NO";
                    String whereColumns = "APP_HIS_ID";
                    String sql = "UPDATE '" + table +
                            "' SET " + setColumns + " = ? WHERE " + whereColumns + " = ?";

                    dao.updateRaw(sql, "" + appHis.seqNo, "" + appHis.appHisId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The int id is widened to long for the lookup. Nothing is launched when the app is not in the
     * list.
     */
    public void launchAppByAppId(Context context, int appId) {
        MpAppHisV appHis = getAppByAppId(appId);
        if (appHis != null) {
            AppLauncher.getInstance().callApp(context, appHis);
        }
    }

    /**
     * Hands the id straight to the launcher without checking `apps`.
     */
    public void launchAppByHisId(Context context, long appId) {
        AppLauncher.getInstance().callApp(context, appId);
    }

    /**
     * Sends the module's app ids as one comma-separated string, e.g. ids 3, 8, 12 give "3,8,12",
     * along with the current `sync` stamp. The reply returns to `onEventMainThread` with `what ==
     * 10`.
     */
    public void syncSMOMSetupApps() {
        int count = appCount();
        if (count > 0) {
            StringBuffer appIds = new StringBuffer();
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    appIds.append(",");
                }
                appIds.append(apps.get(i).appId);
            }
            VPClient.sendRequest(10, "Ids", appIds.toString(), "stamp", sync);
        }
    }

    public void syncAppMessage() {

    }

    /**
     * Static, so it can be called without a manager. The concatenated SQL reads "SET ALLOW_EXECUTE
     * = ?, LAST_VERSION = ? WHERE APP_HIS_ID = ?", and the three arguments bind in that order. As
     * in `saveIndexChanges`, the first failure stops the remaining updates.
     */
    public static void saveAppVersions(List<MpAppHisV> apps) {
        if (apps != null) {
            int count = apps.size();
            try {
                Dao<MpAppHisV, Long> dao = VPClient.getDao(MpAppHisV.class);
                for (int i = 0; i < count; i++) {
                    MpAppHisV appHis = apps.get(i);
                    String table = "MP_APP_HIS_V";
                    String setColumns = "ALLOW_EXECUTE = ?, LAST_VERSION";
                    String whereColumns = "APP_HIS_ID";
                    String sql = "UPDATE '" + table +
                            "' SET " + setColumns + " = ? WHERE " + whereColumns + " = ?";

                    dao.updateRaw(sql, appHis.allowExecute, "" + appHis.newVersion, "" + appHis.appHisId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * EventBus delivers every posted event type here on the main thread, and only two kinds are
     * acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        if (event instanceof RequestCompleteEvent) {
            RequestCompleteEvent requestEvent = (RequestCompleteEvent) event;
            int which = requestEvent.what;
            // A reply is applied only when its module matches ignoring case, it carries an apps
            // list, and its stamp equals `sync`. A reply from an earlier module or stamp is
            // therefore ignored. The response must contain "stamp", since `toString` is called on
            // it.
            if (which == 10) {
                HashMap<String, Object> response = (HashMap<String, Object>) requestEvent.response;
                if (response != null && response.containsKey("apps")) {
                    List<MpAppHisV> apps = (List<MpAppHisV>) response.get("apps");
                    List<MpAppHisV> defaultApps = (List<MpAppHisV>) response.get("defaultApps");
                    String module = (String) response.get("module");
                    String strStamp = response.get("stamp").toString();
                    long stamp = Long.parseLong(strStamp);
                    if (moduleType.equalsIgnoreCase(module) && apps != null && stamp == sync) {
                        refreshVersionAndHis(apps, defaultApps);
                    }
                }
            }
        } else if (event instanceof NormalEvent) {
            NormalEvent normalEvent = (NormalEvent) event;
            int id = normalEvent.what;
            if (id == NormalEvent.BASE_APP_MGR_REFRESH_ADAPTER) {
                // Drops apps the user may not run under the current network state before the rows
                // are rebuilt.
                filterCanRunApp();
                // The list may come after the apps were loaded against an empty one: rebuild the shown rows.
                addToTagHisV(0, null);
            }
        }
    }

    /**
     * Walks backward so removals don't skip entries. With no network, or when the login was
     * offline, each app must pass the offline check; otherwise it must pass the online check. The
     * network state is checked again for each entry.
     */
    protected void filterCanRunApp() {
        for (int i = apps.size() - 1; i < apps.size(); i--) {
            if (i < 0) {
                break;
            }
            if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext()) || NetworkUtils.IsOffLineLogined) {
                boolean canRunOffline = VPClient.getInstance().IsCanRunAppOffline(apps.get(i).appId);
                if (!canRunOffline) {
                    apps.remove(i);
                }
            } else {
                boolean canrun = VPClient.getInstance().IsCanRunApp(apps.get(i).appId);
                if (!canrun) {
                    apps.remove(i);
                }
            }
        }
    }

    public void setRedPointHuayi(List<MpAppHisV> apps) {
        if (apps != null) {
            for (int i = 0; i < apps.size(); i++) {
                MpAppHisV app = apps.get(i);
                MpAppHisV appHis = getAppByAppId(app.appId);
                if (appHis != null) {
                    appHis.todoNum = app.todoNum;
                }
            }
        }
        if (observer != null) {
            observer.onAppLoaded();
        }
    }

    /**
     * Repeats the load, merge and sort steps of `loadApps`, but without the first-run sync and
     * with exceptions swallowed silently. Red points are applied afterwards when configured, even
     * if the load failed.
     */
    public void loadSeqNoApps() {
        try {
            Dao<MpAppHisV, Long> dao = VPClient.getDao(MpAppHisV.class);
            QueryBuilder<MpAppHisV, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("MODULE_TYPE", moduleType);
            if (VAppConfigManager.getInstance().isAppUseServiceOrder()) {
                queryBuilder.orderBy("SEQ_NO", true);
            }
            PreparedQuery<MpAppHisV> preparedQuery = queryBuilder.prepare();
            apps = dao.query(preparedQuery);
            apps = clearMoreData(apps);
            if (VAppConfigManager.getInstance().isAppUseServiceOrder()) {
                SortComparator comparator1 = new SortComparator();
                Collections.sort(apps, comparator1);
            }
            if (observer != null && apps != null) {
                observer.onAppLoaded();
            }

        } catch (Exception e) {

        }
        if (VAppConfigManager.getInstance().isAppUserRedPoint()) {
            setRedPointHuayi(todoNumList);
        }
    }


    protected void syncDefaultApps() {

    }

    /**
     * Saves each app through `DAOUtils` with 2 as the second argument and leaves the in-memory
     * list untouched.
     */
    private void saveDefaultApp(List<MpAppHisV> apps) {

        for (int i = 0; i < apps.size(); i++) {
            MpAppHisV appHis = apps.get(i);
            DAOUtils.saveEntity(appHis, 2);

        }
    }

    /**
     * Compares module types with case-sensitive `equals`, unlike the launcher callbacks, which
     * ignore case.
     */
    private List<MpAppHisV> clearOtherModuleType(List<MpAppHisV> apps) {
        for (int i = 0; i < apps.size(); i++) {
            MpAppHisV appHis = apps.get(i);
            if (!appHis.moduleType.equals(moduleType)) {
                apps.remove(i);
            }
        }
        return apps;
    }

    /**
     * Applies the server's version data to matching local apps and then refreshes the observer.
     * For each server app found by app id, a newer `lastHisId` or a different version copies
     * version, his id and force-update onto the local entry. `changed` is shared across the loop,
     * so once one app changes, every later matched app is saved too.
     */
    private void refreshVersionAndHis(final List<MpAppHisV> apps, final List<MpAppHisV> defaultApps) {
        boolean changed = false;
        int count = apps.size();
        for (int i = 0; i < count; i++) {
            MpAppHisV app = apps.get(i);
            MpAppHisV appHis = getAppByAppId(app.appId);
            if (appHis == null) {
                continue;
            }
            // For the PUBLICNO module, unsubscribed apps are uninstalled and removed from the list
            // before their versions are compared.
            if ("PUBLICNO".equalsIgnoreCase(getModuleType())) {
                updatePublicNo(app, appHis);
            }
            if (appHis.newVersion != app.newVersion || appHis.lastHisId < app.lastHisId) {
                appHis.newVersion = app.newVersion;
                appHis.lastHisId = app.lastHisId;
                appHis.forceUpdate = app.forceUpdate;
                changed = true;
            }
            // A null `allowExecute` counts as "Y" on both sides. Example: server null against
            // local "N" compares "Y" with "N", so the local value becomes null.
            String a1 = app.allowExecute == null ? "Y" : app.allowExecute;
            String a2 = appHis.allowExecute == null ? "Y" : appHis.allowExecute;
            if (!a1.equalsIgnoreCase(a2)) {
                appHis.allowExecute = app.allowExecute;
                changed = true;
            }
            if (changed) {
                DAOUtils.saveEntity(appHis, 8);
            }
        }
        // Each default app replaces the list entry with the same app id, and the old row is
        // deleted by app_id before the new one is saved. An app id not in the list is only saved,
        // not added to `apps`. Any default app forces a refresh.
        if (defaultApps != null && defaultApps.size() > 0) {
            for (MpAppHisV app : defaultApps) {
                int anInt = indexOfByAppId(app.appId);
                if (anInt >= 0) {
                    this.apps.set(anInt, app);
                    DAOUtils.deleteDataSimple(MpAppHisV.class, "app_id", app.appId);
                }
                DAOUtils.saveEntity(app, 8);
            }
            changed = true;
        }
        refreshApp(changed);
        final boolean changedFinal = changed;
        // Refreshes again after 2.5 seconds on the current thread's looper, and with service
        // ordering on also reloads the list in SEQ_NO order.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshApp(changedFinal);
                if (VAppConfigManager.getInstance().isAppUseServiceOrder()) {
                    loadSeqNoApps();
                }
            }
        }, 2500);
    }

    /**
     * Uninstalls and removes the local entry when the server reports it as not subscribed ("N",
     * ignoring case). The entry is removed by object, not by index.
     */
    private void updatePublicNo(MpAppHisV serverApp, MpAppHisV appHis) {
        if (serverApp.isSubscribed.equalsIgnoreCase("N")) {
            AppLauncher.getInstance().uninstallApp(appHis);
            apps.remove(appHis);
        }
    }

    /**
     * Notifies the observer only when something changed.
     */
    private void refreshApp(boolean changed) {
        if (changed) {
            if (observer != null) {
                observer.onAppLoaded();
            }
        }
    }

    private void deleteDefaultApp(long appId, long appHisId, List<MpAppHisV> defaultApps) {
        if (defaultApps != null && defaultApps.size() > 0) {
            for (MpAppHisV app : defaultApps) {
                int i = indexOfByAppId(appId);
                if (i >= 0) {
                    apps.set(i, app);
                    DAOUtils.deleteDataSimple(MpAppHisV.class, "APP_HIS_ID", appHisId);
                }
                DAOUtils.saveEntity(app, 8);

            }
        }
    }

    /**
     * The first call adopts the given list as is and does not notify. Later calls append counts
     * for new app ids and overwrite differing counts. The observer is notified once, and only if
     * anything changed.
     */
    private void refreshMsgBadget(List<AppUnreadMsgCount> msgCounts) {
        boolean changed = false;
        int count = msgCounts.size();
        if (this.msgCounts == null) {
            for (int i = 0; i < count; i++) {
                AppUnreadMsgCount msgCount = msgCounts.get(i);
                if (msgCount.count == 0) {
                    continue;
                }
            }
            this.msgCounts = msgCounts;
        } else {
            for (int i = 0; i < count; i++) {
                AppUnreadMsgCount newCount = msgCounts.get(i);
                AppUnreadMsgCount oldCount = getAppUnreadMsg(newCount.appId);
                if (oldCount == null) {
                    this.msgCounts.add(newCount);
                    changed = true;
                } else {
                    if (oldCount.count == newCount.count) {
                        continue;
                    }
                    oldCount.count = newCount.count;
                    changed = true;
                }
            }
        }
        if (changed) {
            if (observer != null) {
                observer.onAppLoaded();
            }
        }
    }

    /**
     * Returns 0 when no count is stored for the app; the `long` value is kept as is.
     */
    public long getAppUnreadMsgCount(long appId) {
        AppUnreadMsgCount appUnreadMsg = getAppUnreadMsg(appId);
        return appUnreadMsg == null ? 0 : appUnreadMsg.count;
    }

    private AppUnreadMsgCount getAppUnreadMsg(long appId) {
        if (msgCounts != null) {
            int count = msgCounts.size();
            for (int i = 0; i < count; i++) {
                AppUnreadMsgCount msgCount = msgCounts.get(i);
                if (msgCount.appId == appId) {
                    return msgCount;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller affect this manager
     * and the observer indexes.
     */
    public List<MpAppHisV> getApps() {
        return apps;
    }

    /**
     * Same lookup as `getAppUnreadMsgCount`, but the count is cast to int.
     */
    public int getUnReadMsgCount(long appId) {
        if (msgCounts == null || msgCounts.size() == 0) {
            return 0;
        }
        int count = msgCounts.size();
        for (int i = 0; i < count; i++) {
            AppUnreadMsgCount unReadMsgCount = msgCounts.get(i);
            if (unReadMsgCount.appId == appId) {
                return (int) unReadMsgCount.count;
            }
        }
        return 0;
    }

    public void installApp(MpAppHisV installedApp) {
        AppLauncher.getInstance().installApp(installedApp);
    }

    /**
     * Swaps two positions without renumbering `seqNo`. Example: [A,B,C] with 0 and 2 gives
     * [C,B,A]. The change is stored only when service ordering is off.
     */
    public void swapItem(int dragPosition, int dropPosition) {
        Collections.swap(apps, dragPosition, dropPosition);
        save();
    }

    /**
     * With service ordering on, the server's order wins, so a local swap is kept only in memory.
     */
    private void save() {
        if (!VAppConfigManager.getInstance().isAppUseServiceOrder()) {
            saveAppSeqNo(apps);
        }
    }


    public boolean isIndexChanged() {
        return isIndexChanged;
    }

    public void setIndexChanged(boolean indexChanged) {
        isIndexChanged = indexChanged;
    }

    /**
     * Returns the live set, so callers see and share later changes to it.
     */
    public Set<String> getTitleSet() {
        return titleSet;
    }

    public List<MpTagAppHisV> getTagAppHisVs() {
        return tagAppHisVs;
    }

    public void setTagAppHisVs(List<MpTagAppHisV> tagAppHisVs) {
        this.tagAppHisVs = tagAppHisVs;
    }


}
