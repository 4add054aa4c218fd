/*
 * Runs the SMOM login flow. Success is read from a Boolean "Success" entry, and the organization
 * comes straight from the user's orgId. When that org id is zero or below, checkInvOrgId sends
 * request 6 tagged with a random stamp. afterQueryUserOrg shows a single-choice dialog only for a
 * reply carrying that stamp, and the dialog's confirm button sends request 7 with a fresh stamp.
 * afterChangeUserOrg applies the chosen org only when the reply's stamp matches. The stamp and
 * invOrgSelect fields carry state between these steps, so the calls must happen in that order on
 * the same instance.
 */
package com.dorlaria.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.LogoutEvent;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.beans.smom.InvOrg;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.msg.GetuiPushService;
import com.dorlaria.msg.MyPushMessageService;
import com.dorlaria.utils.CtxUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SMOMLoginManager {
    /**
     * 注销操作
     */
    public void logout(boolean isNeedRemovePassword) {
        LogoutEvent logoutEvent = new LogoutEvent();
        // The event is posted before the current user is cleared, so subscribers on the posting
        // thread still see the old user.
        EventBus.getDefault().post(logoutEvent);  //发通知
        //数据清空
        VPClient.getInstance().setCurrentUser(null);
        VPIMClient.getInstance().clear();
        PushManager.getInstance().turnOffPush(VPClient.getInstance().getApplicationContext());
        PushManager.getInstance().stopService(VPClient.getInstance().getApplicationContext());
        NotificationManager notifyManager = (NotificationManager) VPClient.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.cancelAll();
        //update setting
        if (isNeedRemovePassword) {
            // Only the password entry is blanked, by writing an empty string.
            SharedPreferencesUtils.setString("userPwd", "");
        }
    }

    /**
     * 注销并跳转到登录页面
     */
    public void logoutToLogin(Activity act, String reason) {
        // "h5", matched ignoring case, keeps the saved password; any other reason also clears it.
        // The logout used is the one on the manager VPClient returns, not this class's own.
        if (reason.equalsIgnoreCase("h5")) {
            VPClient.getInstance().getLoginManager().logout(false);
        } else {
            VPClient.getInstance().getLoginManager().logout(true);
        }

        if (CtxUtils.isIntentExisting(act, ActionConstans.ACTION_LOGIN_USER)) {
            Intent intent = new Intent();
            intent.setAction(ActionConstans.ACTION_LOGIN_USER);
            intent.putExtra("isCheckUpdate", false);
            // The reason is passed on so the login page receives it with the intent.
            intent.putExtra("reason", reason);
            act.startActivity(intent);
        } else {
            Toast.makeText(act, ActionConstans.ACTION_LOGIN_USER + "is not exist", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the login page without logging out, so the current user, push and notifications all
     * stay as they are.
     */
    public void reloginForReloadTicket(Activity act,String reason) {
        if (CtxUtils.isIntentExisting(act, ActionConstans.ACTION_LOGIN_USER)) {
            Intent intent = new Intent();
            intent.setAction(ActionConstans.ACTION_LOGIN_USER);
            intent.putExtra("isCheckUpdate", false);
            intent.putExtra("reason", reason);
            act.startActivity(intent);
        } else {
            Toast.makeText(act, ActionConstans.ACTION_LOGIN_USER + "is not exist", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean loginSuccess(HashMap<String, Object> result) {
        boolean loginSuccess = false;
        if (result != null && result.size() > 0) {
            // The entry must hold a Boolean. When it is false, the method returns at once and no
            // session state changes.
            loginSuccess = (Boolean) result.get("Success");  //Success 为 true 表示成功
            if (!loginSuccess) {
                return loginSuccess;
            }

            loginSuccess = initLoginData(result);
        }
        return loginSuccess;
    }

    /**
     * 初始化用户登录数据
     */
    public boolean initLoginData(HashMap<String, Object> result) {
        boolean initSuccess = false;
        MpUsers loginUser = (MpUsers) result.get("user");     //返回的登录用户数据
        if (loginUser != null) {
            initSuccess = true;
            //切换用户登录 清除数据数据
            if (VPClient.getInstance().getCurrentUser() != null && !VPClient.getUserId().equals(loginUser.userId)) {
                VPClient.getInstance().getLoginManager().logout(true);
            }

            // 初始化用户操作的数据库 因为多用户体系  所以要初始化 用户操作数据库内容
            VPClient.getInstance().initDAOManager(loginUser.userId);
            VPClient.getInstance().setCurrentUser(loginUser);
            VPClient.getInstance().saveUser(loginUser);
            // The org id is taken from the user record itself, with no selection over a list.
            VPClient.getInstance().setCurrentUserOrgId(loginUser.orgId); //保存orgid
            // 初始化文件路径
            VPClient.getInstance().initFilePath(loginUser.userCode);
            // 添加crash用户数据
            CrashReport.setUserId(loginUser.userId + "(" + loginUser.userName + ")");
            PushManager.getInstance().initialize(VPClient.getInstance().getApplicationContext(), GetuiPushService.class);
            PushManager.getInstance().registerPushIntentService(VPClient.getInstance().getApplicationContext(), MyPushMessageService.class);
            PushManager.getInstance().turnOnPush(VPClient.getInstance().getApplicationContext());

            // Runs last, so the org query goes out with the new user's id, because
            // VPClient.getUserId is read inside it.
            checkInvOrgId(loginUser.orgId);
        }
        return initSuccess;
    }

    /**
     * 初始化用户登录数据
     */
    public void initDefaultLoginData(MpUsers loginUser) {
        if (loginUser == null)
            return;
        VPClient.getInstance().setCurrentUser(loginUser);
    }


    // 未设置有效组织时查询用户可选的组织
    private void checkInvOrgId(long orgId) {
        // Zero or below counts as "no organization set", and that includes Long.MIN_VALUE, which
        // afterChangeUserOrg returns when nothing changed.
        if (orgId <= 0 || orgId == Long.MIN_VALUE) {
            // The stamp is "SMOMLoginManager", then a number from 0 to 99, then the current
            // millis, for example "SMOMLoginManager42" followed by the time. Each new request
            // overwrites it, so only the reply to the latest request matches.
            stamp = "SMOMLoginManager" + (int) (Math.random() * 100) + System.currentTimeMillis();

            VPClient.sendRequest(6, new Object[]{"userId", VPClient.getUserId(), "stamp", stamp});
        }
    }

    /**
     * Static, so one value is shared by every instance and by all callers.
     */
    public static boolean IsAutoRelogin;

    /**
     * Replies without "orgList" or "stamp" are ignored. The stamp is compared ignoring case, and
     * while no query has been sent (stamp is null) no dialog appears.
     */
    public void afterQueryUserOrg(HashMap<String, Object> result, Context context) {
        if (result != null && result.containsKey("orgList")) {
            if (!result.containsKey("stamp")) {
                return;
            }

            if (this.stamp != null && this.stamp.equalsIgnoreCase(
                    (String) result.get("stamp"))) {
                ArrayList<InvOrg> orgList = (ArrayList<InvOrg>) result.get("orgList");
                initOrgSelect(orgList, context);
            }
        }
    }

    /**
     * The org picked in the dialog. The confirm button reads it to send request 7, and
     * afterChangeUserOrg reads it to apply the change.
     */
    private InvOrg invOrgSelect;
    /**
     * Tag of the last request sent, either the org query or the org change. Replies are matched
     * against it.
     */
    private String stamp;
    /**
     * The list must not be empty, because entry 0 is the default choice. Each label is name + "_"
     * + code. The entry whose code equals the current org id is preselected, and if several match,
     * the last one wins. Example: codes [10, 20, 30] with a current org of 20 preselect index 1.
     */
    private void initOrgSelect(final ArrayList<InvOrg> listSpOption, final Context context) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setIcon(R.drawable.logo_dlg_smom);
        builderSingle.setTitle("请选择组织");
        final List<String> names = new ArrayList<String>();
        invOrgSelect = listSpOption.get(0);
        int index = 0;
        int selected = index;
        long orgId = VPClient.getInstance().getCurrentUserOrgId();
        for (InvOrg org : listSpOption)   // 加载组织列表。
        {
            names.add(org.InvOrgName + "_" + org.InvOrgCode);
            if (org.InvOrgCode == orgId) {
                invOrgSelect = listSpOption.get(index);
                selected = index;
            }

            index++;
        }

        builderSingle.setSingleChoiceItems(new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_single_choice, names), selected,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped position, so it indexes straight into the list the
                        // labels were built from.
                        invOrgSelect = listSpOption.get(which);
                    }
                });

        builderSingle.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A fresh stamp is made for every confirm, so a reply to an earlier change request
                // no longer matches.
                stamp = "SMOMLoginManager" + (int) (Math.random() * 100) + System.currentTimeMillis();
                VPClient.sendRequest(7, new Object[]{"userId", VPClient.getUserId(), "invOrgId", invOrgSelect.InvOrgCode,
                        "stamp", stamp});
            }
        });

        builderSingle.show();
    }

    /**
     * Returns the chosen org code on success, and Long.MIN_VALUE for null data, a foreign stamp or
     * a failed change. The stamp field must already be set by a confirm before this is called.
     */
    public long afterChangeUserOrg(HashMap<String, Object> data, Context context) {
        long orgId = Long.MIN_VALUE;
        if (data != null) {
            String retStamp = (String) data.get("stamp");
            if (!stamp.equalsIgnoreCase(retStamp)) {
                return orgId;
            }

            boolean isSuccess = Boolean.parseBoolean(data.get("Success").toString());
            if (isSuccess) {
                orgId = invOrgSelect.InvOrgCode;

                MpUsers user = VPClient.getInstance().getCurrentUser();
                // The current user object is changed in place and then set again, so the stored
                // user and the separate current-org id agree.
                user.orgId = orgId;
                VPClient.getInstance().setCurrentUser(user);
                VPClient.getInstance().setCurrentUserOrgId(orgId);
            } else {
                // On failure, the server's errMsg is shown and the org stays unchanged.
                Toast.makeText(context, data.get("errMsg").toString(), Toast.LENGTH_SHORT).show();
            }
        }

        return orgId;
    }
}
