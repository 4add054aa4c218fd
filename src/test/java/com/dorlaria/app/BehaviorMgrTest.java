/*
 * Checks the behaviour log when the device is offline. The test logs in against the test server,
 * saves an installed-version row for app 11 and clears the active network. It then opens an H5
 * page for app 11 through AppLauncher and closes it. Once the page is closed, two MpUserBehavior
 * rows must be in the local database: first the page's OPEN, then the app's LAUNCH.
 */
package com.dorlaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorlaria.TestSupport;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpUserBehavior;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.mine.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The behaviour log: an H5 app's launch is recorded when its page closes, offline in the user's database. */
@RunWith(RobolectricTestRunner.class)
public class BehaviorMgrTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
    }

    @Test
    public void offlineLaunchOfAnAppIsStoredWhenItsPageCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
        TestSupport.login();
        MpAppHisV demo = new MpAppHisV();
        demo.appId = 11;
        demo.appHisId = 111;
        demo.appName = "demo";
        DAOUtils.saveEntity(demo, 8);
        // With no active network info the device looks offline, so the records must be kept in the
        // local database.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Robolectric.buildActivity(AboutActivity.class).setup().get().finish();
        AppLauncher.getInstance().openUrlWithH5ActivityFromgetui(app, "http://127.0.0.1:9/index.html", 11);
        Intent open = shadowOf(app).getNextStartedActivity();
        H5Activity page = TestSupport.startH5(open);
        page.finish();

        // The page's OPEN (of the URL it started), then the app's LAUNCH.
        TestSupport.waitUntil(() -> DAOUtils.queryForAll(MpUserBehavior.class).size() == 2);
        @SuppressWarnings("unchecked")
        List<MpUserBehavior> rows = DAOUtils.queryForAll(MpUserBehavior.class);
        assertEquals("OPEN", rows.get(0).behaviorType);
        MpUserBehavior launch = rows.get(1);
        assertEquals("LAUNCH", launch.behaviorType);
        // 111 comes from the saved row for app 11, so the launch was matched from the app id to
        // its installed version.
        assertEquals(111L, launch.appHisId);
        assertEquals(-1L, launch.behaviorId);
        assertEquals(VPClient.getUserId(), launch.userId);
        assertNotNull(launch.endDate);
    }
}
