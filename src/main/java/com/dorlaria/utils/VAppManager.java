package com.dorlaria.utils;

import com.dorlaria.manager.AppLockManager;

/**
 * Hands out the app-level managers.
 */
public class VAppManager {

    public AppLockManager getAppLockManager() {
        return new AppLockManager();
    }
}
