// A stand-in for the Pgyer update SDK's com.pgyersdk.update.UpdateManagerListener, which is not served.
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONObject;

/**
 * Told by PgyUpdateManager whether a newer version exists.
 */
public abstract class UpdateManagerListener {

    public abstract void onUpdateAvailable(String info);

    public abstract void onNoUpdateAvailable();

    /**
     * Reads the update info, a JSON object with releaseNote, versionName and downloadURL.
     */
    public static AppBean getAppBeanFromString(String info) {
        try {
            JSONObject json = new JSONObject(info);
            return new AppBean(json.optString("releaseNote"), json.optString("versionName"),
                    json.optString("downloadURL"));
        } catch (Exception e) {
            return new AppBean("", "", "");
        }
    }

    /**
     * Hands the download address to the browser.
     */
    public static void startDownloadTask(Activity activity, String downloadURL) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL)));
    }
}
