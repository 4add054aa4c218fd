/*
 * Decides when to show the lock screen by recording at activity stop whether the app is still in
 * the foreground, then checking that record at restart. Two static flags carry the state between
 * those calls: the stop check updates isCurrentRunningForeground only while isNeedLockApp is true,
 * and the restart check sets isNeedLockApp back to true. If the current user is locked and the app
 * was recorded as background, the restart check marks it foreground again and opens the lock
 * activity.
 */
package com.dorlaria.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.dorlaria.app.VPClient;
import com.dorlaria.manager.AppLockManager;

import java.lang.reflect.Field;
import java.util.List;

public class AppLockUtils {
    /**
     * Defaults to true so that a restart with no recorded stop does not lock.
     */
    public static boolean isCurrentRunningForeground = true;
    public static boolean isNeedLockApp = true;

    /**1.判断运行在前台*/
    public static void isRunningForegroun4OnStop(Context context){
        if(isNeedLockApp){
            isCurrentRunningForeground = isRunningForeground(context);
        }
    }

    /**2.判断运行在前台：锁LOCKAPP*/
    public static boolean isRunningForegroun4OnRestart(Context context){
        isNeedLockApp = true;

        if(VPClient.getInstance().getCurrentUser()!=null&& AppLockManager.getInstance().isLocked(VPClient.getInstance().getCurrentUser().userCode)){
            if(!AppLockUtils.isCurrentRunningForeground){
                isCurrentRunningForeground = true;
                AppLockManager.getInstance().toLockedActivity(context);
            }
        }
        // Returns true only when the app was recorded as background and no lock screen was opened.
        // The flag then stays false, so further restarts also return true until a stop check
        // records the foreground again.
        return !isCurrentRunningForeground;
    }


    //后台任务是否且运行在前端
    public static boolean isRunningForeground(Context context){
        if(Build.VERSION.SDK_INT >= 21){
            ActivityManager.RunningAppProcessInfo currentInfo = null;
            Field field = null;
            int START_TASK_TO_FRONT = 2;
            try {
                // If the processState field cannot be found, field stays null and the loop below
                // accepts the first process with foreground importance.
                field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (Exception ignored) {
            }
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();

            if (appList != null) {
                for (ActivityManager.RunningAppProcessInfo app : appList) {
                    if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        Integer state = null;
                        try {
                            // With field null this throws and is caught, leaving state null.
                            state = field.getInt(app);
                        } catch (Exception e) {
                        }
                        // Takes the first foreground-importance process whose processState equals
                        // START_TASK_TO_FRONT (2), or the first one at all when the field is
                        // missing.
                        if (field == null || (state != null && state == START_TASK_TO_FRONT)) {
                            currentInfo = app;
                            break;
                        }
                    }
                }
            }
            if(currentInfo!=null){
                // A matched process with an empty name counts as foreground.
                if(StringUtils.isNullOrEmpty(currentInfo.processName)){
                    return true;
                }
                // Case-insensitive match against the package name; a process named with a suffix,
                // such as package plus ":remote", does not match.
                return currentInfo.processName.equalsIgnoreCase(VPClient.getInstance().getApplicationContext().getPackageName());
            }else{
                return false;
            }
        }else{
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Before API 21, only the top task's package is compared; a null list leaves
            // cmpNameTemp null, and the comparison is then false.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            String cmpNameTemp  = null;
            if(runningTaskInfos != null){
                ComponentName cpn = runningTaskInfos.get(0).topActivity;
                cmpNameTemp=cpn.getPackageName();
            }
            return VPClient.getInstance().getApplicationContext().getPackageName().equalsIgnoreCase(cmpNameTemp);
        }
    }
}
