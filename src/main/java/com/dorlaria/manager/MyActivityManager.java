package com.dorlaria.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity last created or resumed (set from VPClient's lifecycle callbacks), for code
 * that must show a dialog without an activity of its own. Held weakly so a finished activity can
 * be collected.
 */
public class MyActivityManager {

    private static final MyActivityManager instance = new MyActivityManager();

    private WeakReference<Activity> currentActivity;

    public static MyActivityManager getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }
}
