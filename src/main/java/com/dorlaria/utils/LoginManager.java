/*
 * Manages the signed-in session. A login reply is checked and unpacked into the current user,
 * local data access, the chosen organization, the client id prefix, file paths, push registration
 * and the crash-report identity, and logout reverses the session state. loginSuccess is the entry
 * point for a server reply and passes a successful map to initLoginData(HashMap), which calls
 * logout first when a different user was signed in. All state lives in the VPClient singleton, the
 * push SDK's PushManager and shared preferences, so the class keeps no fields of its own.
 */
package com.dorlaria.utils;

import android.app.NotificationManager;
import android.content.Context;

import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.LogoutEvent;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.msg.GetuiPushService;
import com.dorlaria.msg.MyPushMessageService;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LoginManager {

    /**
     * Tears the session down in sequence: it posts LogoutEvent, clears the current user and the IM
     * client, turns push off and stops its service, then cancels every posted notification. Only
     * when isClearPassword is true is the stored "userPwd" overwritten with an empty string; all
     * other preferences stay.
     */
    public void logout(boolean isClearPassword){
        EventBus.getDefault().post(new LogoutEvent());
        VPClient.getInstance().setCurrentUser(null);
        VPIMClient.getInstance().clear();
        PushManager.getInstance().turnOffPush(VPClient.getInstance().getApplicationContext());
        PushManager.getInstance().stopService(VPClient.getInstance().getApplicationContext());
        //清空消息通知
        ((NotificationManager) VPClient.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        if(isClearPassword){
            SharedPreferencesUtils.setString("userPwd", "");
        }
    }

    /**
     * Sets up a session from a user and an explicit client id prefix, with no org choice, sync
     * pushes or crash-report id. A null user leaves everything unchanged, and the DAO manager is
     * initialized for the user id before the user is stored.
     */
    @Deprecated
    public void initLoginData(MpUsers user,long clientPrefix) {
        if (user == null) {
            return;
        }
        VPClient.getInstance().initDAOManager(user.userId);
        VPClient.getInstance().setCurrentUser(user);
        VPClient.getInstance().saveUser(user);
        ClientIdGen.saveIdPrefix(clientPrefix);
        // 多媒体本地缓存目录
        VPClient.getInstance().initFilePath(user.userCode);
        PushManager.getInstance().initialize(VPClient.getInstance().getApplicationContext(), GetuiPushService.class);
        // 注册自定义接口为个推apk aid
        PushManager.getInstance().registerPushIntentService(VPClient.getInstance().getApplicationContext(), MyPushMessageService.class);
        PushManager.getInstance().turnOnPush(VPClient.getInstance().getApplicationContext());
    }

    /**
     * Lighter setup that only sets the current user and registers push; DAO, preferences, file
     * path and org state are untouched, and a null user is ignored.
     */
    public void initDefaultLoginData(MpUsers user) {
        if (user == null) {
            return;
        }
        VPClient.getInstance().setCurrentUser(user);
        PushManager.getInstance().initialize(VPClient.getInstance().getApplicationContext(), GetuiPushService.class);
        // 注册自定义接口为个推apk aid
        PushManager.getInstance().registerPushIntentService(VPClient.getInstance().getApplicationContext(), MyPushMessageService.class);
        PushManager.getInstance().turnOnPush(VPClient.getInstance().getApplicationContext());
    }

    /**
     * Returns true only when the map is non-empty, its errCode text equals "S" ignoring case, and
     * initLoginData accepts the map. A missing errCode becomes the text "null" through
     * String.valueOf, so it fails the comparison and yields false.
     */
    public boolean loginSuccess(HashMap<String, Object> map) {
        if (map != null && map.size() > 0) {
            String errCode = String.valueOf(map.get("errCode"));
            if (!StringUtils.isNullOrEmpty(errCode) && "S".equalsIgnoreCase(errCode)) {
                return initLoginData(map);
            }
        }
        return false;
    }


    public boolean initLoginData(HashMap<String, Object> map){
        MpUsers user = (MpUsers) map.get("user");
        if (user == null) {
            return false;
        }
        // On an account switch, logout(true) clears the previous user's session and saved password
        // before the new user's DAO manager is set up below.
        if (null != VPClient.getInstance().getCurrentUser() && VPClient.getUserId() != user.userId) {
            VPClient.getInstance().getLoginManager().logout(true);
        }
        List emps = (List) map.get("emp");
        List<MpOrgs> orgs = (List<MpOrgs>) map.get("orgs");
        VPClient.getInstance().initDAOManager(user.userId);
        //push sync handler
        DBSyncHandler.push(32,orgs);
        DBSyncHandler.push(32,emps);
        VPClient.getInstance().setCurrentUser(user);
        VPClient.getInstance().saveUser(user);

        //获取缓存的 上次登录的公司id
        long lastOrg = VPClient.getInstance().getCurrentUserOrgId();
        // Picks the current org among entries whose orgType is "ORG" in any case. With no
        // remembered org (0), the first ORG wins; otherwise the first ORG is held as a fallback
        // and the remembered id is kept if some ORG matches it. Example: lastOrg 7 with orgs [ORG
        // 3, DEPT 7, ORG 7] sets topOrgId to 3, then ORG 7 matches, so 7 stays; lastOrg 9 would
        // store 3. If no entry is ORG, 0 is stored.
        if(null!=orgs && orgs.size()>0){
            long topOrgId =0;
            boolean haveCompany=false;
            for(MpOrgs org:orgs){
                if("ORG".equalsIgnoreCase(org.orgType)){
                    if(lastOrg==0) {
                        topOrgId = org.orgId;
                        break;
                    }else{
                        if(topOrgId==0){
                            topOrgId = org.orgId;
                        }
                        if(org.orgId==lastOrg){
                            haveCompany=true;
                            break;
                        }
                    }
                }
            }
            if(!haveCompany){
                VPClient.getInstance().setCurrentUserOrgId(topOrgId);
            }
        }else{
            VPClient.getInstance().setCurrentUserOrgId(0);
        }
        // The prefix is read through toString, so a number or a numeric string both work;
        // non-numeric text throws NumberFormatException.
        if(map.get("clientIdPrefix")!=null) ClientIdGen.saveIdPrefix(Long.valueOf(map.get("clientIdPrefix").toString()));
        VPClient.getInstance().initFilePath(user.userCode);
        PushManager.getInstance().initialize(VPClient.getInstance().getApplicationContext(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(VPClient.getInstance().getApplicationContext(), MyPushMessageService.class);
        PushManager.getInstance().turnOnPush(VPClient.getInstance().getApplicationContext());
        // Tags crash reports with the user id followed by the name in parentheses, e.g. id 42 with
        // name admin gives "42(admin)".
        CrashReport.setUserId(user.userId+"("+user.userName+")");
        return true;
    }

}
