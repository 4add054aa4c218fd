/*
 * Exercises MainActivity as a completed login opens it, with TestSupport preparing the server and
 * the login before each test. startMain builds the screen with the three login extras and idles
 * the main looper so that posted work has run. The tests then click tabs, toolbar items and
 * dialogs, and read started intents, toasts and dialogs through Robolectric shadows. Work that
 * finishes off the main thread is awaited with TestSupport.waitUntil, often until the loading mask
 * goes away. serverCalls reduces the server's received request bodies to their Method names, so a
 * test can check which queries were made and in what order.
 */
package com.dorlaria.sie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.dorlaria.activity.ScanQrCodeActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.newui.NormalEvent;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.mine.MineInfoActivity;
import com.dorlaria.mine.settings.GestureLockEditActivity2;
import com.dorlaria.standin.StandInServer;
import com.dorlaria.utils.LockUtil;
import com.dorlaria.widget.PublicDialog;
import com.dorlaria.widget.h5.FinestWebViewActivity;
import com.google.gson.JsonArray;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen as login opens it: tabs, title menu, gesture tip, network bar, Back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Order matters: resetProcess clears process state, then login sets up the session every test
     * here relies on.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        TestSupport.login();
    }

    public static MainActivity startMain() {
        // isLoginEnter and pwdLogin mark a password login; isUnlockGesture false means no gesture
        // unlock came before it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("isLoginEnter", true).putExtra("isUnlockGesture", false).putExtra("pwdLogin", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs what the screen posted to the main looper during setup, such as the gesture tip,
        // before the caller inspects it.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Clicks toolbar item 1 (the add item) as the user does. */
    private static void clickAdd(MainActivity main) {
        // Looks up item 1 of the menu registered under MainActivity's class name; the click goes
        // through the toolbar's menu so the activity's own item handler runs.
        MenuItem add = main.getPortletMenuItem(MainActivity.class.getName(), 1);
        Toolbar toolbar = main.findViewById(R.id.toolbar_actionbar);
        toolbar.getMenu().performIdentifierAction(add.getItemId(), 0);
    }

    private static String centerTitle(MainActivity main) {
        // The title is read from the first child of the center container, so this cast fails if
        // that child is not a TextView.
        ViewGroup center = main.findViewById(R.id.toolbae_center_container);
        return ((TextView) center.getChildAt(0)).getText().toString();
    }

    /** Whether a loading mask (a dialog other than the gesture tip) is on screen. */
    static boolean maskShowing() {
        // getShownDialogs also lists dialogs shown earlier in the test, so isShowing filters out
        // dismissed ones; any showing non-PublicDialog counts as a mask.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!(d instanceof PublicDialog) && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The gesture tip, shown before the loading mask of the can-run query. */
    static PublicDialog gestureTip() {
        // Returns the first showing PublicDialog, or null when none is up; the cancel test relies
        // on that null.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof PublicDialog && d.isShowing()) {
                return (PublicDialog) d;
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchTitleAndGearOpensSettings() throws Exception {
        final MainActivity main = startMain();
        ViewGroup tabs = main.findViewById(R.id.ll_main_tab);
        // Two tabs: the applications tab at index 0 and the Me tab at index 1; the settings gear
        // is hidden on the first.
        assertEquals(2, tabs.getChildCount());
        assertEquals(main.getString(R.string.application), centerTitle(main));
        View gear = main.findViewById(R.id.setting_img);
        assertEquals(View.GONE, gear.getVisibility());

        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.my), centerTitle(main));
        // The Me tab: the user and the current organisation (request 6).
        assertEquals("张三", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        // The organisation line fills in only after the organisation query answers, so it is
        // polled; the expected text is the label resource followed by the organisation name, an
        // underscore and its id.
        TestSupport.waitUntil(() -> ((TextView) main.findViewById(R.id.tv_org)).getText().toString()
                .equals(main.getString(R.string.user_current_orgName) + "总装事业部_101"));
        assertEquals(View.VISIBLE, gear.getVisibility());
        gear.performClick();
        // getNextStartedActivity consumes the intent, so the next click's intent is the one read
        // after it.
        assertEquals(SIESettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The user panel opens the profile.
        main.findViewById(R.id.ll_user_info).performClick();
        assertEquals(MineInfoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back on the first tab the gear is hidden again.
        tabs.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, gear.getVisibility());
    }

    @Test
    public void addItemOpensShopOnAppsTabAndScanPopupOnMeTab() {
        MainActivity main = startMain();
        // On the apps tab the add item opens the shop list by action, with moduleType SHOP, rather
        // than by class name.
        clickAdd(main);
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(ActionConstans.ACTION_APPLIST, shop.getAction());
        assertEquals("SHOP", shop.getStringExtra("moduleType"));

        ((ViewGroup) main.findViewById(R.id.ll_main_tab)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // On the Me tab the same item shows a popup instead; choosing scan dismisses the popup and
        // starts ScanQrCodeActivity.
        clickAdd(main);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ll_scan).performClick();
        assertFalse(popup.isShowing());
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanQrCodeActivity.class.getName(), scan.getComponent().getClassName());

        // The scan result goes to QrCodeResultManger: a web link opens in the web view screen.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result", "http://127.0.0.1/page"));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(FinestWebViewActivity.class.getName(), web.getComponent().getClassName());
        // An organisation's card whose name holds a brace.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result",
                "BEGIN:VCARD\nFN:Team {A}\nX-APPLYJOINORG:{\"orgId\":5,\"fromId\":7}\nEND:VCARD"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void gestureTipLeadsToGestureSetupAndEnablesTheLock() throws Exception {
        MainActivity main = startMain();
        // The right button accepts the tip and starts gesture setup, flagged as a first setting.
        gestureTip().findViewById(R.id.public_dialog_right).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(GestureLockEditActivity2.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isFirstSetting", false));

        // What the gesture screen does before it answers RESULT_OK.
        LockUtil.saveGesturePwd("1235");
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(VPClient.getInstance().getCurrentUser().enableGesture);
        assertEquals(main.getString(com.renlero.vchatplus.smom.R.string.res36), ShadowToast.getTextOfLatestToast());
        // With the lock on, a long token is fetched (request 14).
        TestSupport.waitUntil(() -> VPClient.getInstance().getLongToken().startsWith("LT-"));
    }

    @Test
    public void cancellingTheGestureTipTurnsItOff() {
        startMain();
        // The left button sets disableTips on the current user, so a second startMain shows no
        // tip.
        gestureTip().findViewById(R.id.public_dialog_left).performClick();
        assertTrue(VPClient.getInstance().getCurrentUser().disableTips);
        startMain();
        assertNull(gestureTip());
    }

    @Test
    public void networkBarFollowsTheConnection() {
        MainActivity main = startMain();
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // Clearing the active network does not notify the screen on its own; the
        // CONNECTIVITY_ACTION broadcast is sent by hand, and idling the looper delivers it.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        ViewGroup bar = main.findViewById(R.id.app_msg_container);
        // Offline, the bar holds exactly one message view, and clicking it opens Wi-Fi settings.
        assertEquals(1, bar.getChildCount());
        assertEquals(main.getString(R.string.net_error_tip),
                ((TextView) bar.getChildAt(0).findViewById(android.R.id.message)).getText().toString());
        bar.getChildAt(0).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // A connected Wi-Fi network plus a second broadcast must empty the bar.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(0, bar.getChildCount());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = startMain();
        // The first Back only warns with a toast; the second finishes the screen.
        main.onBackPressed();
        assertEquals(main.getString(R.string.main_exit_back), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        // The app exits; the user stays logged in.
        assertNotNull(VPClient.getInstance().getCurrentUser());
    }

    /** The data-portal methods the stand-in was asked for, in order. */
    static List<String> serverCalls() throws Exception {
        List<String> calls = new ArrayList<>();
        for (StandInServer.Received r : TestSupport.server().received()) {
            // The regex keeps only the captured Method value; a body it does not match is returned
            // unchanged, and retainAll later filters such bodies out.
            calls.add(r.body.replaceAll(".*\"Method\":\"(\\w+)\".*", "$1"));
        }
        return calls;
    }

    public static class Events {
        public final List<NormalEvent> posted = new ArrayList<>();

        @Subscribe
        public void onEvent(NormalEvent e) {
            posted.add(e);
        }
    }

    @Test
    public void afterLoginAskWhichAppsTheUserMayRun() throws Exception {
        Events events = new Events();
        EventBus.getDefault().register(events);
        startMain();
        // Both conditions are needed, because an event on its own does not mean the screen has
        // ended its wait.
        TestSupport.waitUntil(() -> !events.posted.isEmpty() && !maskShowing());
        assertEquals(1, events.posted.get(0).what);
        // Request 3, then one request 4 per category of the stand-in.
        List<String> calls = serverCalls();
        // retainAll drops all other calls but keeps order and duplicates, so the list shows one
        // category query followed by one app query per category, two here.
        calls.retainAll(Arrays.asList("GetAppCategorys", "GetAppsByCategoryId"));
        assertEquals(Arrays.asList("GetAppCategorys", "GetAppsByCategoryId", "GetAppsByCategoryId"), calls);
        // After the queries, ids 11 and 12 are expected to be runnable and 99 not.
        assertTrue(VPClient.getInstance().IsCanRunApp(11L));
        assertTrue(VPClient.getInstance().IsCanRunApp(12L));
        assertFalse(VPClient.getInstance().IsCanRunApp(99L));
    }

    @Test
    public void passwordLoginGetsALongTokenOnlyWithRememberedPassword() throws Exception {
        startMain();
        // Waiting for the mask to clear first keeps the no-GenerateLongToken check from passing
        // just because it ran too early.
        TestSupport.waitUntil(() -> !maskShowing());
        assertFalse(serverCalls().contains("GenerateLongToken"));

        // With remembering turned on, a second startMain in the same process must fetch the token.
        LockUtil.setEnableRememberPwd(true);
        startMain();
        TestSupport.waitUntil(() -> !VPClient.getInstance().getLongToken().isEmpty());
        assertTrue(VPClient.getInstance().getLongToken().startsWith("LT-"));
    }

    @Test
    public void failedAppQueriesStillEndTheWait() throws Exception {
        // An entry the stand-in cannot read makes it fail every request 4 (HTTP 500).
        TestSupport.server().data().getAsJsonArray("apps").add(1);
        Events events = new Events();
        EventBus.getDefault().register(events);
        MainActivity main = startMain();
        // the events reach this subscriber on the posting thread, before the screen's handler runs on the main one
        TestSupport.waitUntil(() -> !events.posted.isEmpty() && !maskShowing());
        assertEquals(main.getString(R.string.request_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAppCategoriesStillEndTheWait() throws Exception {
        // With an empty categories array there are no per-category queries, and the wait must
        // still end.
        TestSupport.server().data().add("categories", new JsonArray());
        Events events = new Events();
        EventBus.getDefault().register(events);
        startMain();
        TestSupport.waitUntil(() -> !events.posted.isEmpty() && !maskShowing());
    }

    @Test
    public void aFailedOrganisationQueryEndsTheMeTabsWait() throws Exception {
        // An entry the stand-in cannot read makes it fail request 6 (HTTP 500).
        TestSupport.server().data().getAsJsonArray("orgs").add(1);
        startMain();
        // Waiting for the request to be sent first keeps the mask check from passing before the
        // query has even started.
        TestSupport.waitUntil(() -> serverCalls().contains("getinvorguser"));
        TestSupport.waitUntil(() -> !maskShowing());
    }
}
