/*
 * Tests the app shop as it is reached from the main screen's add menu item, against TestSupport's
 * server. openShop logs in, builds the main screen and fires the menu item. It catches the started
 * intent, builds the shop from it and waits for the demo app's row. The row, button and installed
 * helpers read the shop's lists and the local database, and the tests use them to follow install,
 * progress saving, upgrade, a failed download and unzipping. The main field keeps the main screen
 * that openShop built, so a test can later look at its Apps tab.
 */
package com.dorlaria.appshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.dorlaria.appshop.newui.BaseAppShopListFragmentTest;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpDownloadTasks;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.DownloadEvent;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.sie.activity.MainActivity;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The app shop as the Apps tab's add item opens it: categories, app lists, install, upgrade, launch. */
@RunWith(RobolectricTestRunner.class)
public class BaseShopAppListActivityTest {

    /**
     * Set by openShop; the install test reads it to check the Apps tab.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        // Every test starts logged in against a freshly reset process.
        TestSupport.login();
    }

    /** Main screen after login, then its add item, which opens the shop. */
    private BaseShopAppListActivity openShop() throws Exception {
        main = BaseAppShopListFragmentTest.mainWithGrid();
        MenuItem add = main.getPortletMenuItem(MainActivity.class.getName(), 1);
        ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(add.getItemId(), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActionConstans.ACTION_APPLIST, intent.getAction());
        // The shop is built from the very intent the main screen started, so it sees that intent's
        // extras.
        BaseShopAppListActivity shop = Robolectric.buildActivity(BaseShopAppListActivity.class, intent).setup().get();
        // The list fills from a server reply, so the test waits for the demo row.
        TestSupport.waitUntil(() -> row(shop, 0, "演示应用") != null);
        return shop;
    }

    /** The row of an app on page i (the category's list), or null. */
    static View row(BaseShopAppListActivity shop, int page, String appName) {
        // The list is told of new data 50 ms after a reply.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
            // Pages count from 0 and category ids from 1, so page 0 matches typeId 1; a fragment
            // without a view is not shown yet and is skipped.
            if (f instanceof AppShopListFragment && f.getView() != null
                    && f.getArguments().getLong("typeId") == page + 1) {
                ListView list = f.getView().findViewById(R.id.lv_listview);
                // A ListView creates its row views only during layout, so without measure and
                // layout getChildCount stays 0.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    // Matches by prefix because the name text also holds the version, for example
                    // "演示应用   1.0.0".
                    if (((TextView) row.findViewById(R.id.txt_app_name)).getText().toString().startsWith(appName)) {
                        return row;
                    }
                }
            }
        }
        // Null both when no fragment for that page is shown and when no row starts with the name.
        return null;
    }

    static String button(View row) {
        // btn_operator2 holds the state-dependent action label: setup, run or upgrade.
        return ((TextView) row.findViewById(R.id.btn_operator2)).getText().toString();
    }

    static MpAppHisV installed(long appId) {
        // The first saved version row of the app, or null while it is not installed.
        return (MpAppHisV) DAOUtils.queryDataSimple4First(MpAppHisV.class, "APP_ID", appId);
    }

    @Test
    public void oneTabPerCategoryEachListingItsApps() throws Exception {
        BaseShopAppListActivity shop = openShop();
        TabLayout tabs = shop.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("生产", tabs.getTabAt(0).getText().toString());
        assertEquals("仓储", tabs.getTabAt(1).getText().toString());
        View demo = row(shop, 0, "演示应用");
        assertEquals("演示应用   1.0.0", ((TextView) demo.findViewById(R.id.txt_app_name)).getText().toString());
        assertEquals(shop.getString(R.string.shop_list_operation_setup), button(demo));
        // 库存查询 belongs to the second category, so page 0 must not list it.
        assertNull(row(shop, 0, "库存查询"));

        tabs.getTabAt(1).select();
        // Selecting the tab makes that category's list load, so the test waits for its row.
        TestSupport.waitUntil(() -> row(shop, 1, "库存查询") != null);
    }

    @Test
    public void installDownloadsUnzipsSavesAndTheAppRuns() throws Exception {
        BaseShopAppListActivity shop = openShop();
        row(shop, 0, "演示应用").findViewById(R.id.btn_operator2).performClick();
        TestSupport.waitUntil(() -> installed(11) != null);
        // The zip is fetched from the path the listing gave for the app.
        assertEquals("/apps/demo.zip", TestSupport.server().last("/apps/").path);
        // The unzip folder is named by the version id 111, not by the app id 11.
        String dir = FilePathConstants.HYBRIDROOTPATH + "111/";
        assertTrue(new File(dir + "index.html").isFile());
        assertTrue(new File(dir + "111.json").isFile());
        // The temporary zip is removed once it has been unzipped.
        assertFalse(new File(FilePathConstants.HYBRIDROOTPATH_TMP + "111.zip").exists());
        // itemTags holds the name of the category the app was installed from.
        assertEquals("生产", installed(11).itemTags);

        TestSupport.waitUntil(() -> button(row(shop, 0, "演示应用"))
                .equals(shop.getString(R.string.shop_list_operation_run)));
        // The Apps tab shows it too.
        TestSupport.waitUntil(() -> BaseAppShopListFragmentTest.cells(main).contains("演示应用\n1.0.0"));

        row(shop, 0, "演示应用").findViewById(R.id.btn_operator2).performClick();
        // Once the app is installed the same button runs it: it starts an ACTION_WEBVIEW intent
        // that carries the version id.
        Intent open = shadowOf(shop).getNextStartedActivity();
        assertEquals(ActionConstans.ACTION_WEBVIEW, open.getAction());
        assertEquals(111L, open.getLongExtra("appHisId", 0));
        // The H5 host takes it and loads the unzipped page.
        assertEquals(H5Activity.class.getName(),
                shop.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        H5Activity h5 = TestSupport.startH5(open);
        assertEquals("file://" + dir + "index.html", TestSupport.webView(h5).getUrl());
    }

    /** The download task's saved progress (MP_DOWNLOAD_TASKS) whenever a DownloadEvent is posted. */
    public static class SavedProgress {
        /**
         * One entry per event with progress strictly between 0 and 1, holding the progress saved
         * in the database at that moment.
         */
        final java.util.List<Float> whileRunning = new java.util.ArrayList<>();

        @Subscribe
        public void onEvent(DownloadEvent e) {
            if (e.progress > 0 && e.progress < 1) {
                // Reads the task row by source code "APP" and source id 11, the app being
                // installed.
                whileRunning.add(((MpDownloadTasks) DAOUtils.queryDataSimple4First(MpDownloadTasks.class,
                        "SOURCE_CODE", "APP", "SOURCE_ID", 11L)).downloadProgress);
            }
        }
    }

    @Test
    public void theTaskSavesItsProgressWhileTheZipArrives() throws Exception {
        // The demo zip (with its 19 KB image) arrives in several 8 KB reads.
        BaseShopAppListActivity shop = openShop();
        SavedProgress saved = new SavedProgress();
        EventBus.getDefault().register(saved);
        row(shop, 0, "演示应用").findViewById(R.id.btn_operator2).performClick();
        TestSupport.waitUntil(() -> installed(11) != null);
        // Collections.max throws if no mid-download event arrived. A saved value above 0.1 and
        // below 1 shows the row was updated during the download, not only at its end.
        float max = java.util.Collections.max(saved.whileRunning);
        assertTrue("saved " + saved.whileRunning, max > 0.1f && max < 1);
    }

    @Test
    public void upgradeReplacesTheInstalledVersion() throws Exception {
        // Version 110 installed; the server's latest of app 11 is 111 (as request 10 records it).
        MpAppHisV old = BaseAppShopListFragmentTest.installedRow(11, 110, "演示应用", "生产");
        old.lastHisId = 111;
        DAOUtils.saveEntity(old, 8);
        BaseShopAppListActivity shop = openShop();
        View demo = row(shop, 0, "演示应用");
        assertEquals(shop.getString(R.string.shop_list_operation_upgrade), button(demo));
        demo.findViewById(R.id.btn_operator2).performClick();
        TestSupport.waitUntil(() -> installed(11).appHisId == 111);
        // The upgrade replaces the row for app 11 instead of adding a second one.
        assertEquals(1, DAOUtils.queryDataSimple(MpAppHisV.class, "APP_ID", 11L).size());
        assertTrue(new File(FilePathConstants.HYBRIDROOTPATH + "111/111.json").isFile());
    }

    @Test
    public void aFailedDownloadLeavesNothingInstalled() throws Exception {
        // The listing is changed before the shop opens, so the install asks for a zip the server
        // does not have.
        TestSupport.server().data().getAsJsonArray("apps").get(0).getAsJsonObject()
                .addProperty("appFilePath", "apps/missing.zip");
        BaseShopAppListActivity shop = openShop();
        row(shop, 0, "演示应用").findViewById(R.id.btn_operator2).performClick();
        // Waits until the zip was requested and the install task has been dropped.
        TestSupport.waitUntil(() -> TestSupport.server().last("/apps/") != null
                && AppLauncher.getInstance().findInstallTask(11) == null);
        assertNull(installed(11));
        assertFalse(new File(FilePathConstants.HYBRIDROOTPATH + "111/111.json").exists());
        View demo = row(shop, 0, "演示应用");
        assertEquals(shop.getString(R.string.shop_list_operation_setup), button(demo));
        // The failed download also hides the row's progress bar.
        assertEquals(View.GONE, demo.findViewById(R.id.prg_download).getVisibility());
    }

    @Test
    public void aZipWithoutFolderEntriesInstallsToo() throws Exception {
        // Zip tools need not list a folder before the files in it.
        new File(FilePathConstants.HYBRIDROOTPATH_TMP).mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(FilePathConstants.HYBRIDROOTPATH_TMP + "111.zip"))) {
            // The only entry is img/banner.png, with no img/ entry of its own, so the unzip has to
            // create the parent folder itself.
            zip.putNextEntry(new ZipEntry("img/banner.png"));
            zip.write(1);
        }
        MpAppHisV h = new MpAppHisV();
        h.appId = 11;
        h.appHisId = 111;
        h.appType = "HYBRID";
        AppLauncher launcher = AppLauncher.getInstance();
        // The install task is added and unzipped directly, so the download is skipped.
        launcher.unzip4Downloadcomplete(launcher.addInstallTask(h, AppLauncher.DOWN_TYPE_INSTALL, 0));
        TestSupport.waitUntil(() -> installed(11) != null);
        assertTrue(new File(FilePathConstants.HYBRIDROOTPATH + "111/img/banner.png").isFile());
    }
}
