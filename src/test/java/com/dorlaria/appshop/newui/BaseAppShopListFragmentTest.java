/*
 * Robolectric tests of the Apps tab grid that MainActivity shows after login. installedRow saves
 * app rows and unzipped creates their files before mainWithGrid starts the main screen, waits for
 * a post seen by MainActivityTest.Events, and idles the main looper two seconds so the grid
 * reloads. cells, byTag and cell first lay out the RecyclerView at a fixed size, because a
 * RecyclerView creates child views only during layout, and then read the titles back. The tests
 * drive taps, long presses, dialogs, a swap and pull to refresh, then check database rows, files
 * on disk and the grid's text.
 */
package com.dorlaria.appshop.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.sie.activity.MainActivityTest;
import com.dorlaria.widget.PublicDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/** The Apps tab: the grid of installed apps as MainActivity shows it after login. */
@RunWith(RobolectricTestRunner.class)
public class BaseAppShopListFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test; the reset comes first so that the login that follows works on the
        // reset state and not on what an earlier test left behind.
        TestSupport.resetProcess();
        TestSupport.login();
    }

    /** An installed app's row, as the install saves the stand-in's app. */
    public static MpAppHisV installedRow(long appId, long appHisId, String name, String tags) {
        // lastHisId starts equal to appHisId, so no newer version is known yet; the version sync
        // test waits for this field to move from 110 to 111.
        MpAppHisV app = new MpAppHisV();
        app.appId = appId;
        app.appHisId = appHisId;
        app.lastHisId = appHisId;
        app.appName = name;
        app.versionName = "1.0.0";
        app.moduleType = "SHOP";
        app.appType = "HYBRID";
        app.allowDelete = "Y";
        // The entry page name matches the index.html file that unzipped creates in the app's
        // folder.
        app.attribute1 = "index.html";
        // The tag is the header the grid groups this app under; byTag reads it back as a map key.
        app.itemTags = tags;
        // The row is saved before it is returned, so a caller may change fields and save again, as
        // the reorder test does with moduleType.
        DAOUtils.saveEntity(app, 8);
        return app;
    }

    /** The unzipped files of an installed hybrid app: its folder and marker file. */
    static void unzipped(long appHisId) throws Exception {
        // The folder is named by the version id, e.g. 111 gives HYBRIDROOTPATH + "111" holding
        // 111.json, the marker the delete test expects to be removed.
        File dir = new File(FilePathConstants.HYBRIDROOTPATH + appHisId);
        // The folder must exist first: createNewFile throws an IOException when the parent
        // directory is missing.
        dir.mkdirs();
        new File(dir, appHisId + ".json").createNewFile();
        new File(dir, "index.html").createNewFile();
    }

    /** Main screen after login, once the runnable apps are known and the grid has reloaded (2 s later). */
    public static MainActivity mainWithGrid() throws Exception {
        // The listener is registered before the activity starts, so a post made during start-up is
        // not missed.
        MainActivityTest.Events events = new MainActivityTest.Events();
        org.greenrobot.eventbus.EventBus.getDefault().register(events);
        MainActivity main = MainActivityTest.startMain();
        // Blocks until at least one event has arrived; the two seconds of looper time that follow
        // then run the grid's delayed reload.
        TestSupport.waitUntil(() -> !events.posted.isEmpty());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return main;
    }

    static void layout(MainActivity main) {
        RecyclerView grid = grid(main);
        // Exact 1080 by 1920 specs make the RecyclerView bind only the cells that fit this area,
        // so a longer grid yields only its visible cells as children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
    }

    static RecyclerView grid(MainActivity main) {
        // Returns the grid of the first BaseAppShopListFragment the fragment manager holds; the
        // AssertionError fails the test plainly when the tab is missing.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseAppShopListFragment) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no Apps tab");
    }

    /** What the grid shows: tag titles and app titles, in order. */
    public static List<String> cells(MainActivity main) {
        // Lays out first so that getChildCount reflects the current adapter data rather than an
        // older layout pass.
        layout(main);
        RecyclerView grid = grid(main);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView t = cell.findViewById(R.id.title_tab);
            // A tag header cell has title_tab; any other cell is read as an app cell, whose title
            // holds the name and version on two lines, e.g. name + "\n1.0.0".
            texts.add(t != null ? t.getText().toString()
                    : ((TextView) cell.findViewById(R.id.txt_app_title)).getText().toString());
        }
        return texts;
    }

    /** The grid as tag title -> app titles under it (the order of the tags is the database's). */
    static Map<String, List<String>> byTag(MainActivity main) {
        // A TreeMap sorts the tag keys, so comparing with an expected TreeMap does not depend on
        // the order the grid shows the tags in.
        Map<String, List<String>> tags = new TreeMap<>();
        List<String> under = null;
        for (String text : cells(main)) {
            // App titles contain a newline and headers do not, so a text without one opens a new
            // list that later app cells are added to.
            if (!text.contains("\n")) {
                tags.put(text, under = new ArrayList<>());
            } else {
                // Each app goes under the header seen last; this relies on a header preceding
                // every app cell, since under is null until the first header.
                under.add(text);
            }
        }
        return tags;
    }

    static View cell(MainActivity main, String appName) {
        // Matching by prefix is needed because the cell text goes on with a newline and the
        // version after the name.
        layout(main);
        RecyclerView grid = grid(main);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.txt_app_title);
            if (t != null && t.getText().toString().startsWith(appName)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(appName + " not in the grid");
    }

    /** The last PublicDialog put on screen (the gesture tip of the login stays under it). */
    static PublicDialog shownPublicDialog() {
        // Shown dialogs are walked in order and the last PublicDialog still showing wins; the
        // result is null when none is showing.
        PublicDialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof PublicDialog && d.isShowing()) {
                last = (PublicDialog) d;
            }
        }
        return last;
    }

    @Test
    public void gridShowsTheInstalledAppsTheUserMayRunByTag() throws Exception {
        // App 99 is installed with the same tag yet is absent from the expected map below, so the
        // grid leaves out an installed app it is not told may run.
        installedRow(11, 111, "演示应用", "生产");
        installedRow(12, 121, "库存查询", "仓储");
        installedRow(99, 991, "已停用", "生产");
        MainActivity main = mainWithGrid();
        Map<String, List<String>> expected = new TreeMap<>();
        expected.put("生产", Arrays.asList("演示应用\n1.0.0"));
        expected.put("仓储", Arrays.asList("库存查询\n1.0.0"));
        assertEquals(expected, byTag(main));
    }

    @Test
    public void gridFollowsTheRunnableAppsWhenTheyComeLate() throws Exception {
        installedRow(11, 111, "演示应用", "生产");
        MainActivityTest.Events events = new MainActivityTest.Events();
        org.greenrobot.eventbus.EventBus.getDefault().register(events);
        MainActivity main;
        // The stand-in answers one call at a time: holding it keeps every reply back past the grid's 2 s reload.
        synchronized (TestSupport.server()) {
            main = MainActivityTest.startMain();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // Asserted while the lock is still held, so no reply can have arrived in between.
            assertEquals(new ArrayList<String>(), cells(main));
        }
        // Once the lock is released, the replies flow; after the event the grid holds the tag
        // header and the app.
        TestSupport.waitUntil(() -> !events.posted.isEmpty());
        assertEquals(Arrays.asList("生产", "演示应用\n1.0.0"), cells(main));
    }

    @Test
    public void tapOpensTheAppLongPressEditsAndDeleteUninstalls() throws Exception {
        installedRow(11, 111, "演示应用", "生产");
        installedRow(12, 121, "库存查询", "生产");
        // Only app 11 gets its files; the tap below opens that app.
        unzipped(111);
        MainActivity main = mainWithGrid();

        // A tap on the icon starts the web view action with the installed version id 111 as the
        // appHisId extra.
        cell(main, "演示应用").findViewById(R.id.img_app_icon).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActionConstans.ACTION_WEBVIEW, open.getAction());
        assertEquals(111L, open.getLongExtra("appHisId", 0));

        // A long press enters edit mode; idling the looper runs the work it posted, which shows
        // the cancel text and the delete badges.
        cell(main, "演示应用").findViewById(R.id.img_app_icon).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_left_cancel).getVisibility());
        View delete = cell(main, "演示应用").findViewById(R.id.img_tip);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The dialog's left button confirms the deletion.
        shownPublicDialog().findViewById(R.id.public_dialog_left).performClick();
        ShadowLooper.idleMainLooper();
        // The deletion removes both the database row and the unzipped marker file, and the grid
        // keeps only the other app under the tag.
        assertNull(DAOUtils.queryDataSimple4First(MpAppHisV.class, "APP_ID", 11L));
        assertFalse(new File(FilePathConstants.HYBRIDROOTPATH + "111/111.json").exists());
        assertEquals(Arrays.asList("生产", "库存查询\n1.0.0"), cells(main));

        // The cancel text leaves edit mode.
        main.findViewById(R.id.tv_left_cancel).performClick();
        // Leaving edit mode hides the cancel text and the delete badge on the remaining cell.
        assertEquals(View.GONE, main.findViewById(R.id.tv_left_cancel).getVisibility());
        assertEquals(View.GONE, cell(main, "库存查询").findViewById(R.id.img_tip).getVisibility());
    }

    @Test
    public void reorderingTheGridKeepsTheAppsOfOtherModules() throws Exception {
        installedRow(11, 111, "演示应用", "生产");
        installedRow(12, 121, "库存查询", "生产");
        // The row is saved once through installedRow and saved again below with the PUBLICNO
        // module, giving an app of another module under the same tag.
        MpAppHisV publicNo = installedRow(31, 311, "公众号", "生产");
        publicNo.moduleType = "PUBLICNO";
        DAOUtils.saveEntity(publicNo, 8);
        MainActivity main = mainWithGrid();
        // A drag ends in the manager's swap, which saves the new order.
        ((MineSetupAppAdapter) grid(main).getAdapter()).getAppMgr().swapItem(0, 1);
        // After the swap saves the new order, the other module's row is still in the database next
        // to the swapped shop app.
        assertNotNull(DAOUtils.queryDataSimple4First(MpAppHisV.class, "APP_ID", 31L));
        assertNotNull(DAOUtils.queryDataSimple4First(MpAppHisV.class, "APP_ID", 11L));
    }

    @Test
    public void versionSyncMarksTheUpgradeAndTapOffersIt() throws Exception {
        // Installed version is 110 and, through installedRow, its lastHisId is 110 too, so no
        // upgrade is known at start.
        installedRow(11, 110, "演示应用", "生产");
        unzipped(110);
        MainActivity main = mainWithGrid();
        // Request 10 tells that 111 is the latest version of app 11.
        TestSupport.waitUntil(() -> ((MpAppHisV) DAOUtils.queryDataSimple4First(MpAppHisV.class, "APP_ID", 11L))
                .lastHisId == 111);
        // Once lastHisId differs from appHisId, the cell shows its mask over the icon.
        assertEquals(View.VISIBLE, cell(main, "演示应用").findViewById(R.id.img_app_mask).getVisibility());

        cell(main, "演示应用").findViewById(R.id.img_app_icon).performClick();
        // The tap does not open the app; it shows a PublicDialog with the upgrade tip.
        PublicDialog upgrade = shownPublicDialog();
        assertEquals(main.getString(R.string.shop_upgrade_tip),
                ((TextView) upgrade.findViewById(R.id.public_dialog_content)).getText().toString());
        // Declining runs the installed version.
        upgrade.findViewById(R.id.public_dialog_right).performClick();
        // The right button declines, and the app starts with the installed version 110.
        assertEquals(110L, shadowOf(main).getNextStartedActivity().getLongExtra("appHisId", 0));

        // Accepting installs 111 in its place.
        cell(main, "演示应用").findViewById(R.id.img_app_icon).performClick();
        shownPublicDialog().findViewById(R.id.public_dialog_left).performClick();
        // The left button accepts; the row's appHisId becoming 111 shows the new version replaced
        // the old.
        TestSupport.waitUntil(() -> ((MpAppHisV) DAOUtils.queryDataSimple4First(MpAppHisV.class, "APP_ID", 11L))
                .appHisId == 111);
        // With the versions equal again the mask is hidden; polled because the grid updates after
        // the install finishes.
        TestSupport.waitUntil(() -> cell(main, "演示应用").findViewById(R.id.img_app_mask).getVisibility() == View.GONE);
    }

    @Test
    public void pullToRefreshShowsAppsSavedMeanwhile() throws Exception {
        installedRow(11, 111, "演示应用", "生产");
        MainActivity main = mainWithGrid();
        // Saved after the grid has loaded, so only a refresh can show it.
        installedRow(12, 121, "库存查询", "生产");
        SwipeRefreshLayout pull = main.findViewById(R.id.swiperefresh_message_setup);
        // The listener is held in a private field; reading it by reflection calls onRefresh
        // directly, as a completed pull would, without simulating touches.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        ShadowLooper.idleMainLooper();
        // Both apps appear under the tag, in the order they were saved.
        assertEquals(Arrays.asList("演示应用\n1.0.0", "库存查询\n1.0.0"), byTag(main).get("生产"));
    }

    /** A "me" tab on BaseMineListFragment with the layout that has pull to refresh and the collection card. */
    public static class PullMineFragment extends BaseMineListFragment {
        @Override
        protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflates the me-tab layout and passes its root to addSwipeRefresh, which the base
            // class uses to set up pull to refresh on it.
            View v = inflater.inflate(R.layout.fragment_mine_layout_newui, container, false);
            addSwipeRefresh(v);
            return v;
        }
    }

    @Test
    public void mineTabPullToRefreshShowsTheCollectionCard() throws Exception {
        MainActivity main = mainWithGrid();
        // The row's name is the app's own collection string, saved after the main screen is up.
        installedRow(21, 211, main.getString(R.string.input_app_collection), "生产");
        PullMineFragment mine = new PullMineFragment();
        // The fragment gets a non-null, empty arguments bundle before it is added.
        mine.setArguments(new Bundle());
        // commitNow adds the fragment synchronously, so its view exists before loadRefresh runs;
        // it is added by tag without a container.
        main.getSupportFragmentManager().beginTransaction().add(mine, "mine").commitNow();
        mine.loadRefresh();
        // After the refresh the collection card is visible.
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.collect_view).getVisibility());
    }
}
