/*
 * Loads the installed apps of the current module type through an ORMLite DAO, optionally sorted by
 * SEQ_NO, and regroups them by tag into tagAppHisVs: each title row is followed by one row for
 * every app carrying that tag. On the first load with a working network it also runs the one-time
 * sync calls, and it fetches red-point data after loading. Installing or uninstalling does not
 * patch the grouped rows; both clear titleSet and tagAppHisVs and call loadApps again, which
 * rebuilds them from the database. getCount therefore counts grouped rows, titles included.
 */
package com.dorlaria.appshop.newui;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.ISetupAppObserver;
import com.dorlaria.appshop.SetupAppMgr;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpTagAppHisV;
import com.dorlaria.contentprovider.ContextHelper;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.VAppConfigManager;

import java.util.List;

public class BaseAppMgr extends SetupAppMgr {
    //region 构造器
    public BaseAppMgr(ISetupAppObserver observer) {
        super(observer);
    }
    //endregion
    /**
     * 加载所有已安装的应用
     */
    @Override
    public void loadApps() {
        try {
            Dao dao = VPClient.getDao(MpAppHisV.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            // Only rows of this manager's module type are read, which keeps the app store and
            // subscription lists apart.
            queryBuilder.where().eq("MODULE_TYPE", this.moduleType);
            if (VAppConfigManager.getInstance().isAppUseServiceOrder()) {
                queryBuilder.orderBy("SEQ_NO", true);
            }
            apps = dao.query(queryBuilder.prepare());
            // Order matters: setTagTitle groups whatever remains after clearMoreData and
            // filterCanRunApp.
            apps = clearMoreData(apps);
            filterCanRunApp();
            setTagTitle();
            // The flag is cleared before syncing, so sync runs once per instance; if the network
            // check fails, the flag stays set and the next load tries again.
            if (this.isFirstRun && NetworkUtils.checkNetAndTip(VPClient.getInstance().getApplicationContext(), "")) {
                this.isFirstRun = false; //第一次进来，才需要去同步
                //同步标记区分应用商店和订阅号
                this.stampSync = this.moduleType + this.sync;
                // Setup and message syncs run only when something is already installed; an empty
                // list only pulls the default apps.
                if (apps != null && apps.size() > 0) {
                    syncDefaultApps();
                    syncSMOMSetupApps();
                    if (this.useAppMessage) {
                        syncAppMessage();
                    }
                } else {
                    syncDefaultApps();
                }
            }
            getRedPoint();
        } catch (Exception ex) {
            // Any failure is printed and swallowed, which also skips getRedPoint for that load.
            ex.printStackTrace();
        }
    }
    /**
     * 根据当前组织过滤应用
     *
     * @param list
     * @return
     */
    @Override
    protected List<MpAppHisV> filterByCurrentOrg(List<MpAppHisV> list) {
        String domainId = ContextHelper.getInstance().getPlatformContextByKey("groupId");
        // A groupId that is not numeric throws NumberFormatException here.
        long did = Long.parseLong(domainId);
        // Walking backwards means a removal never shifts an element that has not been checked yet.
        for(int i = list.size() - 1; i < list.size() && i >= 0; i--) {
            MpAppHisV appHisV = list.get(i);
            if (appHisV.orgId != did) {
                list.remove(i);
            }
        }
        return list;
    }

    /**
     * 空实现，不清除标题。
     *
     * @param ins
     */
    @Override
    protected void clearTitle(MpAppHisV ins) {
    }

    @Override
    public int getCount() {
        // Counts grouped rows, so two tags holding three apps between them give five rows.
        return tagAppHisVs == null ? 0 : tagAppHisVs.size();
    }
    /**
     * 设置标签的：TitleName.
     */
    private void setTagTitle() {
        if (apps == null)
            return;
        for (int i = 0; i < apps.size(); i++) {
            MpAppHisV appHisV = apps.get(i);
            // A comma list adds every part as a title, a semicolon list adds only its first part,
            // and anything else is added whole; "A,B" gives A and B, while "A;B" gives only A.
            if (!TextUtils.isEmpty(appHisV.itemTags)) {
                if (appHisV.itemTags.contains(",")) {
                    String[] str = splitTags(appHisV.itemTags, ",");
                    if (str != null && str.length > 0) {
                        for (String aStr : str) {
                            titleSet.add(aStr);
                        }
                    }
                } else if (appHisV.itemTags.contains(";")) {
                    String[] str =  splitTags(appHisV.itemTags, ";");
                    if (str.length > 0) {
                        titleSet.add(str[0]);
                    }
                } else {
                    titleSet.add(appHisV.itemTags);
                }
            }
        }
        // toAdapterDatas appends rather than replaces, so titleSet and tagAppHisVs must be cleared
        // before a reload, as deleteAppOnTag and addToTagHisV do.
        toAdapterDatas();
        if (observer != null) {
            if (apps != null)
                observer.onAppLoaded();
        }
    }
    private String[] splitTags(String str, String symbolStr) {
        // String.split takes a regex, and both separators used here match literally; trailing
        // empty parts are dropped.
        return str.split(symbolStr);
    }
    /**
     * 把对应的数据转换为行进行展示。
     */
    private void toAdapterDatas() {
        if (apps == null || titleSet == null)
            return;
        for (String title : titleSet) {
            MpTagAppHisV mpTagAppHisV = new MpTagAppHisV();
            mpTagAppHisV.title = title;
            mpTagAppHisV.type = RecycleViewModelType.TITLEITEM;
            tagAppHisVs.add(mpTagAppHisV);
            // An app carrying several matching tags produces one row under each title.
            for (int i = 0; i < apps.size(); i++) {
                isContaitTitle(title, apps.get(i));
            }
        }
    }
    /**
     * 判断是否包含
     *
     * @param titleName
     * @param appHisV
     */
    private void isContaitTitle(String titleName, MpAppHisV appHisV) {
        if (TextUtils.isEmpty(appHisV.itemTags) || TextUtils.isEmpty(titleName))
            return;
        // Unlike setTagTitle, every semicolon part is compared here, not only the first.
        if (appHisV.itemTags.contains(",")) {
            splitStrTitle(titleName, appHisV, ",");
        } else if (appHisV.itemTags.contains(";")) {
            splitStrTitle(titleName, appHisV, ";");
        } else {
            compareAllTitle(titleName, appHisV.itemTags, appHisV);
        }

    }
    /**
     * 以;或者,分割来的对应的参数。
     *
     * @param titleName
     * @param appHisV
     * @param symbolStr
     */
    private void splitStrTitle(String titleName, MpAppHisV appHisV, String symbolStr) {
        String[] labels = appHisV.itemTags.split(symbolStr);
        for (int i = 0; i < labels.length; i++) {
            if (!TextUtils.isEmpty(labels[i])) {
                compareAllTitle(titleName, labels[i], appHisV);
            }
        }
    }
    /**
     * 比较参数与对应的标签
     *
     * @param titleName 参数
     * @param tageName  标签名
     * @param appHisV
     */
    private void compareAllTitle(String titleName, String tageName, MpAppHisV appHisV) {
        // Matching ignores case; the row keeps the app's own spelling of the tag, and type 3 marks
        // it as an app row rather than a title.
        if (titleName.equalsIgnoreCase(tageName)) {
            MpTagAppHisV mpTagAppHisV = new MpTagAppHisV();
            mpTagAppHisV.title = tageName;
            mpTagAppHisV.mpAppHisV = appHisV;
            mpTagAppHisV.type = 3;
            tagAppHisVs.add(mpTagAppHisV);
        }
    }
    /**
     * 清除标签和它对应的应用
     *
     * @param appHisId
     */
    private void deleteAppOnTag(long appHisId) {
        for (int i = tagAppHisVs.size() - 1; i > -1; i--) {
            MpTagAppHisV mpTagAppHisV = tagAppHisVs.get(i);
            MpAppHisV mpAppHisV = mpTagAppHisV.mpAppHisV;
            if (mpAppHisV != null) {
                if (appHisId == mpAppHisV.appHisId) {
                    // Removals run backwards to keep indices valid, though the grouped list is
                    // then cleared and rebuilt from the database anyway.
                    tagAppHisVs.remove(i);
                }
            }
        }
        //全局移除,在重新加载
        titleSet.clear();
        tagAppHisVs.clear();
        loadApps();
    }

    /**
     * 删除某个应用
     *
     * @param appHisId
     */
    @Override
    public void uninstallApp(long appHisId) {
        // The base class removes the app first, so the reload below no longer finds it.
        super.uninstallApp(appHisId);
        //处理标签情况
        deleteAppOnTag(appHisId);
    }

    @Override
    protected void addToTagHisV(long appHisId, MpAppHisV mpAppHisV) {
        // Adding an app also rebuilds the grouped rows from the database instead of inserting one
        // row.
        titleSet.clear();
        tagAppHisVs.clear();
        loadApps();
    }
    /**
     * 看应用是否包含当前的标签。
     *
     * @param appHisV
     * @return
     */
    private boolean isHaveTheTagName(MpAppHisV appHisV) {
        // True when any tag of the app equals a known title, ignoring case, using the same comma,
        // semicolon and whole-string rules as setTagTitle.
        if (titleSet != null) {
            for (String str : titleSet) {
                if (appHisV.itemTags.contains(",")) {
                    String[] strings = appHisV.itemTags.split(",");
                    for (int i = 0; i < strings.length; i++) {
                        if (!TextUtils.isEmpty(strings[i])) {
                            if (str.equalsIgnoreCase(strings[i])) {
                                return true;
                            }
                        }
                    }
                } else if (appHisV.itemTags.contains(";")) {
                    String[] strings =  appHisV.itemTags.split(";");
                    // A semicolon list with an empty first part is skipped for this title.
                    if (TextUtils.isEmpty(strings[0])) continue;
                    if (!TextUtils.isEmpty(strings[0])) {
                        if (str.equalsIgnoreCase(strings[0])) {
                            return true;
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(appHisV.itemTags)) {
                        if (str.equalsIgnoreCase(appHisV.itemTags)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * 加载所有已安装的应用
     */
    @Override
    public void loadSeqNoApps() {
        // Reloads and cleans the app list and notifies the observer, but skips tag grouping and
        // sync; exceptions are silently ignored.
        try {
            Dao dao = VPClient.getDao(MpAppHisV.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("MODULE_TYPE", this.moduleType);
            if (VAppConfigManager.getInstance().isAppUseServiceOrder()) {
                queryBuilder.orderBy("SEQ_NO", true);
            }
            apps = dao.query(queryBuilder.prepare());
            apps = clearMoreData(apps);

            if (observer != null) {
                if (apps != null)
                    observer.onAppLoaded();
            }
        } catch (Exception ex) {

        }
        if (VAppConfigManager.getInstance().isAppUserRedPoint()) {
            setRedPointHuayi(todoNumList);
        }
    }

    private void addAppHisToTheTag (String tagName, MpAppHisV mpAppHisV) {


    }
}
