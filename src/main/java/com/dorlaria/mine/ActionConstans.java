/*
 * Holds the intent action strings that open the app's screens, plus helpers that check, start or
 * look up the activity behind an action. Each field starts as a bare suffix and becomes a full
 * action only after initAction prefixes the current package name, so initAction must run before
 * the fields are used to build intents. isActionSupport and getClassByAction both ask the package
 * manager for activities matching an action with MATCH_DEFAULT_ONLY; forwardActivityByAction
 * starts one directly.
 */
package com.dorlaria.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.dorlaria.app.VPClient;

import java.util.List;

public class ActionConstans {
    public static String ACTION_LOGIN = ".action.LOGIN";
    public static String ACTION_LOGIN_USER = ".action.LOGIN_USER";
    public static String ACTION_SERVICENO = ".action.SERVICENO";//服务号配置界面
    public static String ACTION_SERVICENOLIST = ".shop.servicenolist";//服务号列表
    public static String ACTION_APPLIST = ".shop.applist";//APP应用列表
    public static String ACTION_WEBVIEW = ".webview.view";//内置webView
    public static String ACTION_WEBVIEW_CVTE = ".webview.view.cvte";//内置webView
    public static String ACTION_VIDEO_AUDIO_CHAT = ".video.audio.chat";//呼叫
    public static String ACTION_SEARCH_NEW_FRIEND_ACTIVITY = ".SearchNewFriendActivity";//通讯录搜索
    public static String ACTION_SEARCH_MSG = ".search.msg";//会话界面上查询消息
    public static String ACTION_PHONE_CALL_RESPOND = ".phone.call.respond";//接通话电话
    public static String ACTION_PHONE_CALL_RESPOND_GROUP = ".phone.call.respond.group";//接收多人通话电话
    public static String ACTION_NETDIC_LIST = ".netdic.netdiclist";//网络词典界面
    public static String ACTION_SINGLE_CHAT = ".single.chat";
    public static String ACTION_GROUP_CHAT = ".group.chat";

    /**
     * Rewrites every field from its suffix to package name plus suffix; e.g. with package
     * com.example.app, ACTION_LOGIN becomes com.example.app.action.LOGIN. The suffixes are
     * repeated as literals here, so a changed suffix must be changed in both places, and calling
     * this again yields the same values.
     */
    public static void initAction() {
        ACTION_LOGIN = VPClient.getInstance().getApplicationContext().getApplicationContext().getPackageName()+".action.LOGIN";
        ACTION_LOGIN_USER = VPClient.getInstance().getApplicationContext().getPackageName()+".action.LOGIN_USER";
        ACTION_SERVICENO = VPClient.getInstance().getApplicationContext().getPackageName()+".action.SERVICENO";
        ACTION_SERVICENOLIST = VPClient.getInstance().getApplicationContext().getPackageName()+".shop.servicenolist";
        ACTION_APPLIST = VPClient.getInstance().getApplicationContext().getPackageName()+".shop.applist";
        ACTION_WEBVIEW = VPClient.getInstance().getApplicationContext().getPackageName()+".webview.view";
        ACTION_WEBVIEW_CVTE = VPClient.getInstance().getApplicationContext().getPackageName()+".webview.view.cvte";
        ACTION_VIDEO_AUDIO_CHAT = VPClient.getInstance().getApplicationContext().getPackageName()+".video.audio.chat";
        ACTION_SEARCH_NEW_FRIEND_ACTIVITY = VPClient.getInstance().getApplicationContext().getPackageName()+".SearchNewFriendActivity";
        ACTION_SEARCH_MSG = VPClient.getInstance().getApplicationContext().getPackageName()+".search.msg";
        ACTION_PHONE_CALL_RESPOND = VPClient.getInstance().getApplicationContext().getPackageName()+".phone.call.respond";
        ACTION_PHONE_CALL_RESPOND_GROUP = VPClient.getInstance().getApplicationContext().getPackageName()+".phone.call.respond.group";
        ACTION_NETDIC_LIST = VPClient.getInstance().getApplicationContext().getPackageName()+".netdic.netdiclist";
        ACTION_SINGLE_CHAT = VPClient.getInstance().getApplicationContext().getPackageName()+".single.chat";
        ACTION_GROUP_CHAT = VPClient.getInstance().getApplicationContext().getPackageName()+".group.chat";

    }

    /**
     * 判断Action页是否存在
     *
     * @param context : 上下文
     * @param action  : Action页别名
     * @return true:存在 , false:不存在
     */
    public static boolean isActionSupport(Context context, String action) {
        boolean result = false;
        if (context == null || TextUtils.isEmpty(action)) {
            return result;
        }
        // MATCH_DEFAULT_ONLY counts only activities whose filters include the default category,
        // the same set an implicit startActivity with this intent can reach.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(new Intent(action),
                PackageManager.MATCH_DEFAULT_ONLY);
        if (activities != null && activities.size() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * 直接展示Action的页面
     *
     * @param activity : 当前Activity
     * @param action   : Action页别名
     */
    public static void forwardActivityByAction(Activity activity, String action) {
        // A null activity or empty action is ignored; when no activity matches, startActivity
        // throws ActivityNotFoundException, so isActionSupport can be checked first.
        if (activity == null || TextUtils.isEmpty(action)) {
            return;
        }
        activity.startActivity(new Intent(action));
    }

    /**
     * 利用Action获取对应的页面类
     */
    public static Class getClassByAction(Context context, String action) {
        // Returns null for a null context, an empty action, no matching activity, or a class name
        // that cannot be loaded; only ClassNotFoundException is caught.
        try {
            if (context == null || TextUtils.isEmpty(action)) {
                return null;
            }
            // 获取所有的Activity
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(new Intent(action),
                    PackageManager.MATCH_DEFAULT_ONLY);
            // 获取第一个Activity
            if (activities != null && activities.size() > 0) {
                // When several activities match, only the first in the package manager's list is
                // used.
                ActivityInfo activityInfo = activities.get(0).activityInfo;
                if (activityInfo != null && !TextUtils.isEmpty(activityInfo.name)) {
                    // 获取这个Activity名称
                    String className = activityInfo.name;
                    if (!TextUtils.isEmpty(className)) {
                        // 返回类型Class
                        return Class.forName(className);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
