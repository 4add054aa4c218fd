// A stand-in for the Pgyer update SDK's com.pgyersdk.update.PgyUpdateManager, which is not served.
package com.pgyersdk.update;

import android.app.Activity;

/**
 * Update check against the Pgyer service. The stand-in has no service to ask, so it reports that
 * no update is available.
 */
public class PgyUpdateManager {

    public static void register(Activity activity, UpdateManagerListener listener) {
        listener.onNoUpdateAvailable();
    }
}
