/*
 * Starts and ends a user's session. logout posts a LogoutEvent, clears the current user and the IM
 * client, turns off and stops push, cancels all notifications and can blank the saved password.
 * loginSuccess accepts a result map only when its "errCode" is "S" and passes it to initLoginData.
 * initLoginData logs out any other signed-in user, opens that user's database, queues the org and
 * emp lists, stores the user, chooses the current organization, and then sets up the client id
 * prefix, file paths, push and crash-report tagging.
 */
package com.dorlaria.manager;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.LogoutEvent;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.msg.GetuiPushService;
import com.dorlaria.msg.MyPushMessageService;
import com.dorlaria.utils.CtxUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LoginManager {
    /**
     * 注销操作
     */
    public void logout(boolean isNeedRemovePassword){
        LogoutEvent logoutEvent = new LogoutEvent();
        // The event goes out before anything is cleared, so any subscriber delivered on the
        // posting thread still sees the old current user.
        EventBus.getDefault().post(logoutEvent);  //发通知
        //数据清空
        VPClient.getInstance().setCurrentUser(null);
        VPIMClient.getInstance().clear();
        PushManager.getInstance().turnOffPush(VPClient.getInstance().getApplicationContext());
        PushManager.getInstance().stopService(VPClient.getInstance().getApplicationContext());
        NotificationManager notifyManager = (NotificationManager) VPClient.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only those from push.
        notifyManager.cancelAll();
        //update setting
        if(isNeedRemovePassword){
            // An empty string is written instead of removing the key; every other stored setting
            // is kept.
            SharedPreferencesUtils.setString("userPwd", "");
        }
    }

    /**
     * 注销并跳转到登录页面
     */
    public void logoutToLogin(Activity act){
        // This runs the logout of the manager that VPClient returns, with false, so the saved
        // password survives.
        VPClient.getInstance().getLoginManager().logout(false);
        // If no activity answers ACTION_LOGIN_USER, only a toast appears, but the logout above has
        // already happened.
        if(CtxUtils.isIntentExisting(act, ActionConstans.ACTION_LOGIN_USER)){
            Intent intent = new Intent();
            intent.setAction(ActionConstans.ACTION_LOGIN_USER);
            intent.putExtra("isCheckUpdate", false);
            act.startActivity(intent);
        }else{
            Toast.makeText(act, ActionConstans.ACTION_LOGIN_USER+"is not exist", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化用户登录数据
     */
    @Deprecated
    public void initLoginData(MpUsers loginUser, long clientIdPrefix){
        // A null user does nothing. Unlike the map-based version, this one never logs out a
        // previous user and never picks an organization.
        if(loginUser==null)
            return;

        // 初始化用户操作的数据库 因为多用户体系  所以要初始化 用户操作数据库内容
        VPClient.getInstance().initDAOManager(loginUser.userId);

        VPClient.getInstance().setCurrentUser(loginUser);
        VPClient.getInstance().saveUser(loginUser);
        // The prefix is saved unconditionally here; the map-based version saves it only when the
        // key is present.
        ClientIdGen.saveIdPrefix(clientIdPrefix);
        // 初始化文件路径
        VPClient.getInstance().initFilePath(loginUser.userCode);
        PushManager.getInstance().initialize(VPClient.getInstance().getApplicationContext(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(VPClient.getInstance().getApplicationContext(), MyPushMessageService.class);
        PushManager.getInstance().turnOnPush(VPClient.getInstance().getApplicationContext());
    }

    /**
     * 初始化用户登录数据(默认登录方式)
     */
    public void initDefaultLoginData(MpUsers loginUser){
        // Only the current user and push are set up; the per-user database and file paths are left
        // untouched.
        if(loginUser==null)
            return;
        VPClient.getInstance().setCurrentUser(loginUser);
        PushManager.getInstance().initialize(VPClient.getInstance().getApplicationContext(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(VPClient.getInstance().getApplicationContext(), MyPushMessageService.class);
        PushManager.getInstance().turnOnPush(VPClient.getInstance().getApplicationContext());
    }


    /**
     * 登录成功的回调方法
     */
    public boolean loginSuccess(HashMap<String, Object> result){
        boolean loginSuccess = false;
        if(result!=null && result.size()>0){
            // String.valueOf turns a missing key into the text "null", so a map without errCode
            // fails the "S" test instead of throwing.
            String retSign = String.valueOf(result.get("errCode"));  //状态码 S 为成功
            if(!StringUtils.isNullOrEmpty(retSign) && "S".equalsIgnoreCase(retSign)){
                loginSuccess = initLoginData(result);

            }
        }
        return loginSuccess;
    }

    /**
     * 初始化用户登录数据
     */
    public boolean initLoginData(HashMap<String, Object> result){
        // The result becomes true as soon as "user" holds a user. None of the later steps can turn
        // it back to false.
        boolean initSuccess = false;
        MpUsers loginUser = (MpUsers)result.get("user");     //返回的登录用户数据
        if(loginUser!=null){
            initSuccess = true;
            //切换用户登录 清除数据数据
            if(VPClient.getInstance().getCurrentUser()!=null && VPClient.getUserId()!=loginUser.userId ){
                VPClient.getInstance().getLoginManager().logout(true);
            }

            // The org and emp lists are both queued to DBSyncHandler with type 32 after the user's
            // DAO manager is initialised, so they go to that user's database.
            List empList = (List) result.get("emp");      //登录用户的单位信息emp
            List<MpOrgs> orgList = (List<MpOrgs>) result.get("orgs");             //登录用户 所在的公司
            // 初始化用户操作的数据库 因为多用户体系  所以要初始化 用户操作数据库内容
            VPClient.getInstance().initDAOManager(loginUser.userId);

            // 存储组织和用户信息
            DBSyncHandler.push(32, orgList);
            DBSyncHandler.push(32, empList);
            VPClient.getInstance().setCurrentUser(loginUser);
            VPClient.getInstance().saveUser(loginUser);

            // The stored org id is kept if it is an "ORG" entry in the list; otherwise it is
            // replaced by the first "ORG" id. With a stored id of 0, the loop stops at the first
            // "ORG". Example: orgs [DEPT 5, ORG 7, ORG 9] with stored 9 keeps 9, with stored 0 or
            // 3 saves 7, and a list with no "ORG" saves 0.
            long orgCode = VPClient.getInstance().getCurrentUserOrgId();
            boolean isFindOrg = false;
            if(orgList!=null && orgList.size()>0){
                long firstOrgCode = 0;
                for(MpOrgs vo : orgList){
                    if("ORG".equalsIgnoreCase(vo.orgType)){
                        if(orgCode == 0){
                            firstOrgCode = vo.orgId;
                            break;
                        }else{
                            if(firstOrgCode == 0){
                                firstOrgCode = vo.orgId;
                            }
                            if(vo.orgId == orgCode){
                                isFindOrg = true;
                                break;
                            }
                        }
                    }
                }
                if(!isFindOrg)
                    VPClient.getInstance().setCurrentUserOrgId(firstOrgCode);
            }else{
                // A null or empty org list resets the current organization to 0.
                VPClient.getInstance().setCurrentUserOrgId(0);
            }

            if(result.get("clientIdPrefix")!=null){
                // The value goes through toString and Long.valueOf, so any object whose text is a
                // number works, for example the Integer 12 or the String "12".
                ClientIdGen.saveIdPrefix(Long.valueOf(result.get("clientIdPrefix").toString()));
            }

            // 初始化文件路径
            VPClient.getInstance().initFilePath(loginUser.userCode);
            PushManager.getInstance().initialize(VPClient.getInstance().getApplicationContext(), GetuiPushService.class);
            PushManager.getInstance().registerPushIntentService(VPClient.getInstance().getApplicationContext(), MyPushMessageService.class);
            PushManager.getInstance().turnOnPush(VPClient.getInstance().getApplicationContext());
            // 添加crash用户数据
            CrashReport.setUserId(loginUser.userId + "(" + loginUser.userName + ")");
        }
        return initSuccess;
    }

}
