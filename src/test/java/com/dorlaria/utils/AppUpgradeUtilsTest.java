/*
 * Tests self-update against the test server's config data. Clicking the settings row fetches the
 * version info, and a newer versionCode is offered in an AlertDialog. Accepting downloads the
 * package, posts a notification and opens the package installer. offerFromSettings() performs that
 * click on a fresh settings activity and waits for the dialog. The tests change the server's
 * mainApk entry before the check to force an update or to report the current version, and they
 * stop the server to make the download fail.
 */
package com.dorlaria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorlaria.TestSupport;
import com.dorlaria.beans.gen.MpDownloadTasks;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.sie.activity.SIESettingActivity;
import com.dorlaria.standin.StandInServer;
import com.dorlaria.widget.PublicDialog;
import com.renlero.vchatplus.smom.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/** Self-update: the settings row reads config.json from the config server, offers the newer version, fetches it. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        server = TestSupport.startServer();
        TestSupport.login();
    }

    private AlertDialog offerFromSettings() throws Exception {
        Robolectric.buildActivity(SIESettingActivity.class).setup().get()
                .findViewById(R.id.reallayout_setting_check_new_version).performClick();
        // The check runs in the background, so the test waits until the latest dialog is an
        // AlertDialog.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private List<Notification> notifications() {
        // Returns every notification posted through the notification manager during the test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        AlertDialog offer = offerFromSettings();
        // The dialog message is the description text taken from the server's data.
        assertEquals("Stand-in release", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The download finishes asynchronously, and the installer is started as an activity on the
        // application.
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries a content URI that the resolver can open, and it reads back
        // the downloaded bytes.
        InputStream apk = app.getContentResolver().openInputStream(install.getData());
        assertEquals("stand-in package, not installable", new Scanner(apk, "UTF-8").useDelimiter("\\A").next());
        Notification done = notifications().get(0);
        // The finished notification has two actions, and its title is the app name plus the
        // version name.
        assertEquals(2, done.actions.length);
        assertEquals(app.getString(R.string.app_name) + " v2.0.0", done.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void forcedUpdateCannotBeDeclinedAndEndsInTheInstallDialog() throws Exception {
        // forceUpdate "Y" hides the decline button and makes both the offer and the install dialog
        // uncancelable.
        server.data().getAsJsonObject("mainApk").addProperty("forceUpdate", "Y");
        AlertDialog offer = offerFromSettings();
        assertFalse(offer.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertFalse(shadowOf(offer).isCancelable());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(install).isCancelable());
        // Earlier starts are cleared, so the next started activity is the one the install button
        // opens.
        shadowOf(app).clearNextStartedActivities();
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the click's posted work start the installer.
        ShadowLooper.idleMainLooper();
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void currentVersionIsReportedOnlyFromSettingsAndAFailedDownloadIsOfferedAgain() throws Exception {
        // With versionCode 0, nothing is newer than the installed app, so no offer follows.
        server.data().getAsJsonObject("mainApk").addProperty("versionCode", "0");
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The test waits for a download task row with status FINISH before checking that no toast
        // appeared.
        TestSupport.waitUntil(() -> !DAOUtils.queryDataSimple(MpDownloadTasks.class, "TASK_STATUS", "FINISH").isEmpty());
        // The start-up check stays silent when nothing is newer.
        assertNull(ShadowToast.getLatestToast());

        Robolectric.buildActivity(SIESettingActivity.class).setup().get()
                .findViewById(R.id.reallayout_setting_check_new_version).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        // From settings, the same case shows a toast saying the current version is the latest.
        assertEquals(app.getString(R.string.toast_upgrade_lastest_current), ShadowToast.getTextOfLatestToast());

        server.data().getAsJsonObject("mainApk").addProperty("versionCode", "2");
        AlertDialog offer = offerFromSettings();
        // The server is stopped after the offer, so only the download fails.
        server.stop();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PublicDialog);
        // The failed download leaves no package file behind, shows a PublicDialog and posts an
        // error notification.
        assertFalse(new File(FilePathConstants.APKROOTPATH, "smom.apk").exists());
        assertEquals(app.getString(R.string.upgrade_notification_ticker_error),
                notifications().get(0).tickerText.toString());
    }
}
