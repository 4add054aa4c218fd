/*
 * Process-wide hub: a subclass registers itself through setInstance and then starts it with init,
 * after which static helpers such as getInstance, sendRequest and getDao route through that one
 * registered object. It owns the Volley request queue, the request dispatcher, the behavior
 * manager and the ORMLite helper for the per-user database file vp_<userId>.db, which is reopened
 * when the user changes. The current user, organization id, server URLs, authorization, long
 * token, language and runnable-app ids are cached in fields and backed by SharedPreferences keys
 * such as LAST_USER_ID. Database and dispatcher calls need init to have run first, otherwise those
 * fields are still null.
 */
package com.dorlaria.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.db.DAOHelper;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBHandlerQueue;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.UploadQueueMgr;
import com.dorlaria.interfaces.IDialog;
import com.dorlaria.manager.AppUpgradeManager;
import com.dorlaria.manager.MyActivityManager;
import com.dorlaria.manager.SMOMLoginManager;
import com.dorlaria.manager.WifiAutoConnectManager;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.mine.UpdateUserInfoManager;
import com.dorlaria.request.AbstractJsonObjectRequest;
import com.dorlaria.request.DefaultRequestDispatcher;
import com.dorlaria.request.IReuqestDispater;
import com.dorlaria.request.VolleyJsonObjectRequest;
import com.dorlaria.sso.UserService;
import com.dorlaria.utils.EncryptUtils;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.ShareManager;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.utils.VAppManager;
import com.dorlaria.widget.VBaseDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 当前客户端入口类
 */
public abstract class VPClient {

    public static String currentAppDefaultRoute = "";

    /**
     * 访问入口
     */
    protected static VPClient vpClient;

    /**
     * 获取实例化对象
     *
     * @return
     */
    public static VPClient getInstance() {
        // Returns whatever the last non-null setInstance stored; it is null before that, and every
        // static helper below dereferences it.
        return vpClient;
    }

    public static VPClient setInstance(VPClient vpClientSet) {
        // A null argument is ignored, so the previously registered instance stays in place and is
        // returned.
        if (vpClientSet != null) {
            vpClient = vpClientSet;
        }
        return vpClient;
    }

    /**
     * 请求实现类
     */
    private IReuqestDispater requestMgr;
    /**
     * http请求，默认初始化VOLLY
     */
    private RequestQueue httpManager;

    /**
     * 数据库操作入口
     */
    private DAOHelper daoManager;

    /**
     * 当前应用
     */
    protected Context applicationContext;
    /**
     * 当前上下文
     */
    protected Context mContext;
    /**
     * 当前用户
     */
    protected MpUsers currentUser;
    /**
     * 当前用户所在机构ID
     */
    protected long currentUserOrgId = -1;
    /**
     * 当前用户行为
     */
    private BehaviorMgr behaviorMgr;

    /**
     * 数据库操作队列
     */
    private DBHandlerQueue dbHandlerQueue;

    protected UpdateUserInfoManager updateUserInfoManager;

    /**
     * SMOM登录管理
     */
    public SMOMLoginManager loginManager;

    /**
     * SMOM Http请求管理
     */
    protected AbstractJsonObjectRequest jsonObjectRequest;

    /**
     * SMOM 请求服务器地址(url)
     */
    private String request_server_url;
    /**
     * SMOM 请求服务器地址(url)授权码
     */
    private String request_authorization;
    /**
     * SMOM 配置服务器地址(url)
     */
    private String config_url;

    /**
     * SMOM 当前用户授权凭证
     */
    private String ticket;

    /**
     * 获取应用
     *
     * @return
     */
    public Context getApplicationContext() {
        // Reads through the registered instance rather than this, so any instance returns the
        // registered one's application context.
        return getInstance().applicationContext;
    }

    public RequestQueue getHttpManager() {
        return httpManager;
    }

    /**
     * 获取当前用户
     *
     * @return
     */
    public MpUsers getCurrentUser() {
        // Lazy load that only runs while no user is cached; if no row matches, currentUser stays
        // null and the next call repeats the lookup.
        if (currentUser == null) {
            String currentUserId = SharedPreferencesUtils.getString("LAST_USER_ID", "0");
            // Empty or "0" in LAST_USER_ID means no user is remembered, so null is returned
            // without opening a database.
            if (currentUserId == null || "".equals(currentUserId) || "0".equals(currentUserId)) {
                return currentUser;
            }
            // The returned helper is kept in daoManager so that getDao below queries this user's
            // database.
            daoManager = createDAOManager(currentUserId);
            try {
                // Scans every user row and compares string forms of userId, so a stored "42"
                // matches a row whose id prints as 42.
                List<MpUsers> tmpUserList = getDao(MpUsers.class).queryForAll();
                for (MpUsers tmpUser : tmpUserList) {
                    if (String.valueOf(currentUserId)
                            .equals(String.valueOf(tmpUser.userId))) {
                        currentUser = tmpUser;
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtils.error(e);
                // If the query or scan throws, the user is fetched by id through DAOUtils instead.
                currentUser = (MpUsers) DAOUtils.getEntity(MpUsers.class, currentUserId);
            }
        }
        return currentUser;
    }

    /**
     * 设置当前用户
     *
     * @param value
     */
    public void setCurrentUser(MpUsers value) {
        currentUser = value;
        if (value != null) {
            // Persists identity so that getCurrentUser, getUserId and initAppDao can restore this
            // user after a restart; account and name are written only when non-empty, while avatar
            // is written as is.
            SharedPreferencesUtils.setString("LAST_USER_ID", value.userId);
            if (!StringUtils.isNullOrEmpty(value.userCode)) {
                SharedPreferencesUtils.setString("LAST_USER_ACCOUNT", value.userCode);
            }
            SharedPreferencesUtils.setString("LAST_USER_AVATAR", value.avatar);
            if (!StringUtils.isNullOrEmpty(value.userName)) {
                SharedPreferencesUtils.setString("LAST_USER_NAME", value.userName);
            }
        } else {
            // Clearing writes the "0" sentinel that getCurrentUser, getUserId and initAppDao treat
            // as no user.
            SharedPreferencesUtils.setString("LAST_USER_ID", "0");
        }
    }

    public void saveUser(MpUsers user) {
        try {
            // Chooses between two DBSyncHandler operations by whether a row with the same userId
            // string already exists: 2 is pushed for an existing user and 16 for a new one.
            List<MpUsers> tmpUserList = getDao(MpUsers.class).queryForAll();
            boolean isContain = false;
            for (MpUsers tmpUser : tmpUserList) {
                if (String.valueOf(user.userId)
                        .equals(String.valueOf(tmpUser.userId))) {
                    isContain = true;
                    DBSyncHandler.push(2, user);
                    break;
                }
            }
            if (!isContain) {
                DBSyncHandler.push(16, user);
            }
        } catch (SQLException e) {
            // Only SQLException is caught here; the failure is logged and nothing is pushed.
            LogUtils.error(e);
            e.printStackTrace();
        }
    }

    /**
     * 设置当前用户所在组ID
     *
     * @param value
     */
    public void setCurrentUserOrgId(long value) {
        // Ignored when no user is cached; -1 is kept in memory but not persisted, and the key is
        // per user, e.g. user 42 stores under USER_ORG_ID_42.
        if (currentUser != null) {
            this.currentUserOrgId = value;
            if (value != -1)
                SharedPreferencesUtils.setLong("USER_ORG_ID_" + getUserId(), currentUserOrgId);
        }
    }

    /**
     * 获取当前用户所在机构ID
     *
     * @return
     */
    public long getCurrentUserOrgId() {
        // -1 means not loaded yet; a missing key yields 0, which is then cached, so the preference
        // is read only once until -1 is set again.
        if (currentUserOrgId == -1) {
            currentUserOrgId = SharedPreferencesUtils.getLong("USER_ORG_ID_" + getUserId(), 0L);
        }
        return currentUserOrgId;
    }

    /**
     * 设置用户个性化设置
     *
     * @param name
     * @param value
     */
    public void setUserSetting(String name, String value) {
        // Empty or null names are ignored; keys share the global preference namespace rather than
        // a per-user one.
        if (!TextUtils.isEmpty(name)) {
            SharedPreferencesUtils.setString(name, value);
        }
    }

    /**
     * 获取用户个性化设置
     *
     * @param name
     * @return
     */
    public String getUserSetting(String name) {
        // A missing setting reads as an empty string.
        return SharedPreferencesUtils.getString(name, "");
    }

    /**
     * 设置SMOM请求服务器地址
     *
     * @param value
     */
    public void setRequestServerUrl(String value) {
        if (!TextUtils.isEmpty(value)) {
            if ((value.startsWith("http://") || value.startsWith("https://"))) {
                request_server_url = value + "/api/dataportal/";
            } else {
                request_server_url = "http://" + value + "/api/dataportal/";
            }
        }
    }


    /**
     * 获取SMOM请求服务器地址
     *
     * @return
     */
    public String getRequestServerUrl() {
        // The in-memory value wins; otherwise the SMOM_REQUEST_SERVER_URL preference is normalized
        // the same way as in the setter, cached and returned, and "" is returned when neither
        // exists.
        if (!TextUtils.isEmpty(request_server_url))
            return request_server_url;
        String value = SharedPreferencesUtils.getString("SMOM_REQUEST_SERVER_URL", "");
        if (!TextUtils.isEmpty(value)) {
            if (!(value.startsWith("http://") || value.startsWith("https://"))) {
                request_server_url = "http://" + value + "/api/dataportal/";
            } else {
                request_server_url = value + "/api/dataportal/";
            }
            return request_server_url;
        }
        return "";
    }

    /**
     * 设置SMOM请求服务器地址授权码
     *
     * @param value
     */
    public void setAuthorization(String value) {
        this.request_authorization = value;
    }

    /**
     * 获取SMOM请求服务器地址授权码
     *
     * @return
     */
    public String getAuthorization() {
        // Same memory-then-preference order as the URL getters, but the stored value is used
        // without rewriting.
        if (!TextUtils.isEmpty(request_authorization))
            return request_authorization;
        String value = SharedPreferencesUtils.getString("SMOM_REQUEST_AUTHORIZATION", "");
        if (!TextUtils.isEmpty(value)) {
            request_authorization = value;
            return value;
        }
        return "";
    }

    /**
     * 设置SMOM配置地址
     *
     * @param value
     */
    public void setConfigUrl(String value) {
        if (!TextUtils.isEmpty(value)) {
            if ((value.startsWith("http://") || value.startsWith("https://"))) {
                config_url = value + "/";
            } else {
                config_url = "http://" + value + "/";
            }
        }
    }


    /**
     * 获取SMOM配置地址
     *
     * @return
     */
    public String getConfigUrl() {
        // Falls back to the SMOM_REQUEST_CONFIG_URL preference, normalizing and caching it;
        // returns "" when it is unset.
        if (!TextUtils.isEmpty(config_url))
            return config_url;
        String value = SharedPreferencesUtils.getString("SMOM_REQUEST_CONFIG_URL", "");
        if (!TextUtils.isEmpty(value)) {
            if (!(value.startsWith("http://") || value.startsWith("https://"))) {
                config_url = "http://" + value + "/";
            } else {
                config_url = value + "/";
            }
            return config_url;
        }
        return "";
    }

    /**
     * 获取当前用户授权凭证
     *
     * @return
     */
    public String getTicket() {
        // The ticket lives only in this field, so it is lost when the process ends.
        return this.ticket;
    }

    /**
     * 设置当前用户授权凭证
     *
     * @param ticket
     */
    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * 设置长Token
     *
     * @param longtoken
     */
    public void setLongToken(String longtoken) {
        // Non-empty tokens are encrypted before storage; if encryption throws, an empty string is
        // stored instead, and a null or empty argument is stored unchanged.
        if (!(longtoken == null) && !TextUtils.isEmpty(longtoken)) {
            try {
                longtoken = EncryptUtils.getInstance().encrypt(longtoken);
            } catch (Exception e) {
                longtoken = "";
                LogUtils.error(e);
            }
        }
        SharedPreferencesUtils.setString("LONG_TOKEN", longtoken);

    }

    /**
     * 获取长Token
     *
     * @return 获取长Token
     */
    public String getLongToken() {
        String value = SharedPreferencesUtils.getString("LONG_TOKEN", "");
        String token = "";
        try {
            // A decryption failure is logged and returns an empty token rather than throwing.
            token = EncryptUtils.getInstance().decrypt(value);
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return token;
    }


    /**
     * 初始化上下文
     *
     * @param context
     */
    public void init(Context context) {
        // mContext is set even when the context is null, but a null context returns before
        // anything else is built, leaving the dispatcher, DAO and queues null.
        this.mContext = context;
        if (context == null)
            return;

        applicationContext = context.getApplicationContext();
        this.requestMgr = new DefaultRequestDispatcher();
        this.behaviorMgr = new BehaviorMgr();
        // Order matters: the Volley queue and file paths need applicationContext; initAppDao opens
        // the remembered user's helper so that createDAOManager, called from getCurrentUser, can
        // reuse it; initRequestHandler, the subclass hook, runs with the default dispatcher
        // already in place; and checkLanguage reads a per-user key, so it comes after the user is
        // loaded.
        this.httpManager = createHttpManager();
        initAppDao();
        initRequestHandler();
        initFilePath(null);
        initAction();
        initActivityLifecycleCallbacks();
        getCurrentUser();
        checkLanguage();

        //初始化单点登录相关服务
        initSSOService();
    }

    public VAppManager getVAppManager() {
        return new VAppManager();
    }

    public abstract void initRequestHandler();

    protected void initActivityLifecycleCallbacks() {
        // On Android the application context is the Application object, so the cast holds; each
        // init call registers another callback set.
        Application application = (Application) getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Both create and resume record the activity, so MyActivityManager holds the one
                // most recently created or resumed; the other callbacks do nothing.
                MyActivityManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                MyActivityManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public void initAction() {
        ActionConstans.initAction();
    }

    /**
     * 检查当前语言环境
     */
    public void checkLanguage() {
        // Per-user key "LANGUAGE_<userId>": "LANGUAGE_ENGLISH" in any case switches resources to
        // English, any other non-empty value restores the device default, and an empty value
        // leaves the configuration untouched.
        String language = SharedPreferencesUtils.getString("LANGUAGE_" + getUserId(), "");
        if (!StringUtils.isNullOrEmpty(language)) {
            if (language.equalsIgnoreCase("LANGUAGE_ENGLISH")) {
                Resources resources = getApplicationContext().getResources();
                Configuration config = resources.getConfiguration();
                config.locale = Locale.ENGLISH;
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            } else {
                Resources resources = getApplicationContext().getResources();
                Configuration config = resources.getConfiguration();
                config.locale = Locale.getDefault();
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }
    }

    public ShareManager getShareManager() {
        return new ShareManager();
    }

    /**
     * The five base-activity hooks are empty here; subclasses can override them.
     */
    public void onBaseActivtiyDestory(Activity vpactivity) {

    }

    public void onBaseActivtiyResume(Activity vpactivity) {

    }

    public void onBaseActivtiyStop(Activity vpactivity) {

    }

    public void onBaseActivtiyPause(Activity vpactivity) {

    }

    public void onBaseActivtiyCreate(Activity vpactivity) {

    }

    public UpdateUserInfoManager getUpdateUserInfoManager() {
        // Created on first use and reused afterwards, unlike getters such as getAppLauncher that
        // build a new object on every call.
        if (updateUserInfoManager == null) {
            updateUserInfoManager = new UpdateUserInfoManager();
        }
        return updateUserInfoManager;
    }

    public AppLauncher getAppLauncher() {
        return new AppLauncher();
    }

    public SMOMLoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = new SMOMLoginManager();
        }
        return loginManager;
    }

    public void initFilePath(String rootPath) {
        if (StringUtils.isNullOrEmpty(rootPath)) {
            // A null or empty root uses the default that FilePathConstants derives from the
            // application context.
            FilePathConstants.getInstance().initRootPath(getApplicationContext());
        } else {
            FilePathConstants.getInstance().initRootPath(getApplicationContext(), rootPath);
        }
    }

    public AppUpgradeManager getAppUpgradeManager() {
        return new AppUpgradeManager();
    }

    public WifiAutoConnectManager getWifiAutoConnectManager() {
        return new WifiAutoConnectManager();
    }

    /**
     * 设置请求转发管理类
     *
     * @param requestMgr
     */
    public void setRequestMgr(IReuqestDispater requestMgr) {
        this.requestMgr = requestMgr;
    }

    public IReuqestDispater getRequestMgr() {
        return requestMgr;
    }

    /**
     * 创建HTTP请求队列
     */
    public RequestQueue createHttpManager() {
        // Called from init; setHttpManager can replace the queue afterwards.
        return Volley.newRequestQueue(getApplicationContext());
    }

    public DAOHelper createDAOManager(String userId) {
        // Example: user 42 maps to vp_42.db; the comparison with the current name ignores case.
        String DATABASE_NAME = "vp_" + userId + ".db";
        if (!DATABASE_NAME.equalsIgnoreCase(DAOHelper.DATABASE_NAME)) {
            // Switching users: the current helper is cleared and closed and ORMLite's shared
            // helper is released before the static name and user id are repointed; setHelper(null)
            // then drops the cached helper so getHelper opens one for the new file. The caller
            // must store the result, as getCurrentUser and initDAOManager do.
            if (daoManager != null) {
                getDaoManager().clear();
            }
            OpenHelperManager.releaseHelper();
            if (daoManager != null) {
                daoManager.close();
            }
            DAOHelper.DATABASE_NAME = DATABASE_NAME;
            DAOHelper.USER_ID = userId;
            OpenHelperManager.setHelper(null);
            return OpenHelperManager.getHelper(getApplicationContext(), DAOHelper.class);
        } else {
            // Same file: the open helper is reused and is created only if none exists yet.
            if (daoManager == null) {
                DAOHelper.DATABASE_NAME = DATABASE_NAME;
                DAOHelper.USER_ID = userId;
                daoManager = OpenHelperManager.getHelper(getApplicationContext(), DAOHelper.class);
            }
            return daoManager;
        }
    }

    /**
     * 按上次登录的用户初始化数据库
     */
    public void initAppDao() {
        // Without a remembered user, neither the helper nor the DB handler queue is created, so
        // getDao and getDbHandlerQueue return null until initDAOManager runs.
        String userId = SharedPreferencesUtils.getString("LAST_USER_ID", "0");
        if (userId != null && !"".equals(userId) && !"0".equals(userId)) {
            DAOHelper.DATABASE_NAME = "vp_" + userId + ".db";
            DAOHelper.USER_ID = userId;
            daoManager = OpenHelperManager.getHelper(getApplicationContext(), DAOHelper.class);
            initDBHandlerQueuer();
        }
    }

    public void initDAOManager(String userId) {
        // Switches to the given user's database and replaces the DB handler queue with a new one.
        daoManager = createDAOManager(userId);
        initDBHandlerQueuer();
    }

    public void initDBHandlerQueuer() {
        dbHandlerQueue = new DBHandlerQueue();
    }

    public BehaviorMgr getBehaviorMgr() {
        return behaviorMgr;
    }

    public DAOHelper getDaoManager() {
        return daoManager;
    }

    public IDialog getDefaultDialog() {
        return new VBaseDialog();
    }

    public void setDaoManager(DAOHelper daoManager) {
        this.daoManager = daoManager;
    }

    public void setHttpManager(RequestQueue httpManager) {
        this.httpManager = httpManager;
    }

    public DBHandlerQueue getDbHandlerQueue() {
        return dbHandlerQueue;
    }

    public void setDbHandlerQueue(DBHandlerQueue dbHandlerQueue) {
        this.dbHandlerQueue = dbHandlerQueue;
    }

    public static void sendRequest(int type, Object... objs) {
        // Convenience overload that passes no listener.
        sendRequest(null, type, objs);
    }

    public static void sendRequest(Object listener, int type, Object... objs) {
        // Every request overload goes through the registered instance's dispatcher, which is
        // DefaultRequestDispatcher unless setRequestMgr replaced it.
        getInstance().getRequestMgr().sendRequest(listener, type, objs);
    }

    public static void sendRequest(int type, HashMap<String, Object> params) {
        // Wraps the map as the single element of the argument array and uses the dispatcher
        // overload that takes no listener.
        getInstance().getRequestMgr().sendRequest(type, new Object[]{params});
    }


    public static Dao getDao(Class clazz) throws SQLException {
        // Returns null when no database is open, so callers must handle a null Dao.
        if (getInstance().getDaoManager() == null) {
            return null;
        }
        return getInstance().getDaoManager().getDao(clazz);
    }


    public void clearBizTable(Class clazz) {
        // Uses the helper directly, so an open database is required.
        daoManager.truncateTable(clazz);
    }

    public void clearBizTable(String tableName) {
        daoManager.truncateTable(tableName);
    }

    public static String getUserId() {
        // Falls back to the stored LAST_USER_ID, which is "0" when no user is remembered;
        // getCurrentUser may query the database on the way.
        if (getInstance().getCurrentUser() != null) {
            return getInstance().getCurrentUser().userId;
        } else {
            return SharedPreferencesUtils.getString("LAST_USER_ID", "0");
        }
    }


    public AbstractJsonObjectRequest getJsonObjectRequest() {
        // Creates a Volley-based request on first use and reuses it after that.
        if (jsonObjectRequest == null) {
            jsonObjectRequest = new VolleyJsonObjectRequest();
        }
        return jsonObjectRequest;
    }


    public VPIMClient getVPIMClient() {
        return new VPIMClient();
    }

    public UploadQueueMgr getUploadQueueMgr() {
        return new UploadQueueMgr();
    }

    /**
     * 初始化SSOService
     */
    public void initSSOService() {

    }


    /**
     * 获取userservice
     *
     * @return
     */
    public UserService getUserService() {
        // Null unless a subclass assigns the protected userService field; the shown code never
        // sets it.
        return userService;
    }

    /**
     * 可运行应用相关
     **/
    public void AddCanRunApp(MpAppHisV app) {
        // Ids are kept unique in memory, and each new id rewrites the whole list to the
        // canRunAppIds preference wrapped in commas, e.g. ids 3 and 17 give ",3,17,".
        isLoadedCanRunApp = true;
        if (canRunAppIds.contains(app.appId))
            return;
        canRunAppIds.add(app.appId);
        StringBuilder ids = new StringBuilder();
        ids.append(",");
        for (int i = 0; i < canRunAppIds.size(); i++) {
            ids.append(canRunAppIds.get(i).toString());
            ids.append(",");
        }
        SharedPreferencesUtils.setString("canRunAppIds", ids.toString());
    }

    public void AddCanRunApp(List<MpAppHisV> apps) {
        // The flag is set even when the list is empty.
        isLoadedCanRunApp = true;
        for (int i = 0; i < apps.size(); i++) {
            AddCanRunApp(apps.get(i));
        }
    }

    public void ClearCanRunApp() {
        // Clears only the in-memory list; the preference keeps the old ids, so IsCanRunAppOffline
        // still reports them.
        isLoadedCanRunApp = false;
        canRunAppIds.clear();
    }

    public boolean IsCanRunApp(Long id) {
        // Checks only the ids added in this process since the last clear.
        return canRunAppIds.contains(id);
    }

    public boolean IsCanRunAppOffline(Long id) {
        String ids = SharedPreferencesUtils.getString("canRunAppIds", "");
        // Commas on both sides prevent partial matches: id 7 is not found in ",17,", while 17 is.
        String strFind = "," + id.toString() + ",";
        return ids.indexOf(strFind) >= 0;
    }

    protected UserService userService;
    /**
     * In-memory list of runnable app ids filled by AddCanRunApp; the comma-joined preference copy
     * serves the offline check.
     */
    private List<Long> canRunAppIds = new ArrayList<Long>();  //可运行的应用
    /**
     * Set by AddCanRunApp and reset by ClearCanRunApp.
     */
    private boolean isLoadedCanRunApp = false;
}
