/*
 * Exercises SIESettingActivity one row at a time, with signIn logging a user in before each test.
 * The helpers handle the Robolectric plumbing. click performs a click, idles the main looper and
 * returns the next started intent. shown searches showing dialogs from newest to oldest, and
 * tapDialog and pickItem build on it to press a button or choose a list item. open builds the next
 * screen from the started intent, and tests that check events register this instance with EventBus
 * so onEvent records what is posted.
 */
package com.dorlaria.sie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.dorlaria.activity.SafeActivity;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.beans.LanguageSwitchEvent;
import com.dorlaria.beans.LogoutEvent;
import com.dorlaria.bluetoothPrint.BluetHelper;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.mine.AboutActivity;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.mine.BanNoticeActivity;
import com.dorlaria.mine.NewMsgNoticeActivity;
import com.dorlaria.mine.SearchAllowActivity;
import com.dorlaria.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;

/** The settings screen as the Me tab's gear opens it, one test per row's job. */
@RunWith(RobolectricTestRunner.class)
public class SIESettingActivityTest {

    /** The stand-in's test user's password. */
    public static final String PASSWORD = "123456";

    /**
     * Filled only after a test registers this instance with EventBus; JUnit makes a new instance
     * for each test method, so each test starts with an empty list.
     */
    private final List<Object> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        signIn();
    }

    /** A clean process with the stand-in's test user logged in. */
    public static void signIn() throws Exception {
        TestSupport.resetProcess();
        // Clears the static _Helper so a helper created in an earlier test is not reused.
        TestSupport.setStatic(BluetHelper.class, "_Helper", null);
        TestSupport.login();
    }

    @After
    public void tearDown() {
        // The static flag outlives a single test, so it is put back after every test, including
        // failing ones.
        AppConfigConstance.isMutiLanguage = false;
    }

    @Subscribe
    public void onEvent(Object event) {
        posted.add(event);
    }

    public static SIESettingActivity settings() {
        // Built from an explicit intent through the full lifecycle, the same way the gear's start
        // would build it.
        return Robolectric.buildActivity(SIESettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SIESettingActivity.class)).setup().get();
    }

    public static Intent click(Activity activity, int id) {
        // Idles the looper so work posted by the click runs before the intent is read; returns
        // null when nothing was started.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The newest dialog on screen of the type that passes the check (an earlier test's late dialog may be on top). */
    public static <T extends Dialog> T shown(Class<T> type, Predicate<T> check) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the end because the list is in show order; it throws rather than returning
        // null, so a missing dialog fails the test at once.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (type.isInstance(d) && d.isShowing() && check.test(type.cast(d))) {
                return type.cast(d);
            }
        }
        throw new AssertionError("no such dialog");
    }

    /** Taps a button of the PublicDialog on screen. */
    public static void tapDialog(int id) {
        // Chooses the newest showing dialog that contains the id, whatever dialog class holds the
        // button.
        shown(Dialog.class, d -> d.findViewById(id) != null).findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks an item of the list dialog on screen and returns the dialog. */
    public static <T extends Dialog> T pickItem(Class<T> type, int position) {
        T dialog = shown(type, d -> list(d) != null);
        // getChildAt supplies the row view at that position, and the position is also passed as
        // the item id.
        list(dialog).performItemClick(list(dialog).getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static AdapterView<?> list(Dialog d) {
        // Two AlertDialog classes are in use; any dialog that is not the platform one is cast to
        // the AndroidX one, so another type would throw ClassCastException.
        return d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                : ((androidx.appcompat.app.AlertDialog) d).getListView();
    }

    @Test
    public void changedOrganisationRefreshesOpenScreensAndTheMeTab() throws Exception {
        // Builds MainActivity without login extras and moves its pager to the last page, the Me
        // tab, where the gear is shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager_main_tab);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        // Drains the intents the main screen started on its own, so the next intent read is the
        // gear's.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen started on its own
        }
        Intent gear = click(main, R.id.setting_img);
        SIESettingActivity settings = Robolectric.buildActivity(SIESettingActivity.class, gear).setup().get();
        click(settings, R.id.reallayout_changeOrg);
        // Identifies the organisation list by its res03 title, because other AlertDialogs may also
        // be showing.
        Predicate<android.app.AlertDialog> orgs = d -> settings.getString(R.string.res03).equals(shadowOf(d).getTitle());
        TestSupport.waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(
                d -> d instanceof android.app.AlertDialog && orgs.test((android.app.AlertDialog) d)));
        // Chooses item 1 and confirms; the later asserts expect it to be organisation 102.
        pickItem(android.app.AlertDialog.class, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> settings.getString(R.string.res04).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(102, VPClient.getInstance().getCurrentUserOrgId());
        // The server's stored user record must change too, not only the client.
        assertEquals(102, TestSupport.server().data().getAsJsonArray("users").get(0).getAsJsonObject().get("InvOrg").getAsInt());
        assertTrue(((TextView) main.findViewById(R.id.tv_org)).getText().toString().endsWith("_102"));
        // After the change, the settings screen finishes and starts itself again, and the main
        // screen finishes too.
        assertTrue(settings.isFinishing());
        assertEquals(SIESettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Starts the screen the row's click starts, as the system would. */
    private static Activity open(Activity from, int row, Class<? extends Activity> expected) {
        Intent intent = click(from, row);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void rowsOpenTheirScreens() {
        SIESettingActivity settings = settings();
        open(settings, R.id.reallayout_setting_search_allow, SearchAllowActivity.class);
        open(settings, R.id.reallayout_setting_msg_notice, NewMsgNoticeActivity.class);
        open(settings, R.id.tvSafe, SafeActivity.class);
        Activity ban = open(settings, R.id.reallayout_setting_msg_bannotice, BanNoticeActivity.class);
        ban.findViewById(R.id.reallayout_bannotice_title).performClick();
        pickItem(androidx.appcompat.app.AlertDialog.class, 1);
        assertEquals(View.VISIBLE, ban.findViewById(R.id.reallayout_bannotice_info).getVisibility());
        assertEquals(ban.getString(R.string.setting_bannotice_status_open),
                ((TextView) ban.findViewById(R.id.text_bannotice_status)).getText().toString());
    }

    @Test
    public void bluetoothPrinterIsPickedFromBondedDevices() {
        // Granted before anything reads the adapter, so the screen can list bonded devices.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        // LinkedHashSet keeps insertion order, so list item 1 is PrinterB.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(printer("00:11:22:33:44:55", "PrinterA"),
                printer("66:77:88:99:AA:BB", "PrinterB"))));
        SIESettingActivity settings = settings();
        click(settings, R.id.reallayout_bluetoothPrinter);
        pickItem(android.app.AlertDialog.class, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The row shows the name and address joined by a dash, while only the address is stored,
        // under printer_settings.
        assertEquals("PrinterB-66:77:88:99:AA:BB", ((TextView) settings.findViewById(R.id.tv_printer_name)).getText().toString());
        assertEquals("66:77:88:99:AA:BB", settings.getSharedPreferences("printer_settings", Context.MODE_PRIVATE)
                .getString("address", ""));
    }

    private static BluetoothDevice printer(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // BluetoothClass has no public constructor, so it is built by reflection from an int.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, 1664)));
        return device;
    }

    @Test
    public void incomingSwitchAsksForTheOverlayPermission() {
        // With overlay permission denied, the switch must show the permission hint and open the
        // system overlay permission page.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        SIESettingActivity settings = settings();
        settings.findViewById(R.id.switch_setting_incoming).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.text_setting_incoming_permission).getVisibility());
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void clearCacheDeletesTheImageCache() throws Exception {
        // The file is created in the image cache path so the test can prove that clearing deletes
        // it.
        File cached = new File(FilePathConstants.APP_IMAGE_CACHE_PATH, "a.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        SIESettingActivity settings = settings();
        click(settings, R.id.reallayout_setting_clear_cache);
        // The left button confirms the clear here.
        tapDialog(R.id.public_dialog_left);
        assertFalse(cached.exists());
        assertEquals(settings.getString(R.string.dialog_clear_cache_clean_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newVersionIsOffered() throws Exception {
        SIESettingActivity settings = settings();
        click(settings, R.id.reallayout_setting_check_new_version);
        // The version check is asynchronous; wait for an AndroidX AlertDialog, whose message comes
        // from the server's config.
        TestSupport.waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d instanceof androidx.appcompat.app.AlertDialog));
        TextView message = shown(androidx.appcompat.app.AlertDialog.class, d -> true).findViewById(android.R.id.message);
        assertEquals("Stand-in release", message.getText().toString());
        // last returns the latest request to that path, which shows the config was fetched from
        // the server.
        assertNotNull(TestSupport.server().last("/AppMenuAttachment/config.json"));
    }

    @Test
    public void aboutShowsVersionsAndSetsTheDebugPageThatH5Loads() throws Exception {
        Activity about = open(settings(), R.id.reallayout_setting_about, AboutActivity.class);
        TextView version = about.findViewById(R.id.tv_about_version);
        assertTrue(version.getText().toString().endsWith(com.dorlaria.utils.DeviceUtils.getVersionName()));
        assertTrue(((TextView) about.findViewById(R.id.tv_kernel_version)).getText().toString().startsWith("kernel version: "));
        EditText url = about.findViewById(R.id.et_url);
        // Four taps on the version leave the debug URL field hidden; the fifth tap reveals it.
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        assertEquals(View.GONE, url.getVisibility());
        version.performClick();
        assertEquals(View.VISIBLE, url.getVisibility());
        url.setText(" 127.0.0.1:9/debug.html ");
        about.findViewById(R.id.btn_open_debug).performClick();
        // startH5 builds an H5Activity, which is expected to load the debug page set here.
        H5Activity h5 = TestSupport.startH5();
        assertEquals("http://127.0.0.1:9/debug.html",
                shadowOf((WebView) TestSupport.webView(h5).getView()).getLastLoadedUrl());
        TestSupport.webView(h5).stopLoading(); // no load-timeout error dialog 20 s later, in another test
        about.findViewById(R.id.btn_close_debug).performClick();
        // Closing debug stores the string "false" under IS_DEBUG_H5 in the user settings.
        assertEquals("false", VPClient.getInstance().getUserSetting("IS_DEBUG_H5"));
    }

    @Test
    public void logoutGoesToTheLoginScreenAndExitEndsTheApp() {
        SIESettingActivity settings = settings();
        EventBus.getDefault().register(this);
        // Item 1 of the logout list finishes the screen and posts a LogoutEvent.
        click(settings, R.id.reallayout_setting_logout);
        pickItem(androidx.appcompat.app.AlertDialog.class, 1);
        tapDialog(R.id.public_dialog_left);
        assertTrue(settings.isFinishing());
        assertTrue(posted.stream().anyMatch(e -> e instanceof LogoutEvent));
        // On a new screen, item 0 starts the login-user screen by action and clears the current
        // user.
        settings = settings();
        click(settings, R.id.reallayout_setting_logout);
        pickItem(androidx.appcompat.app.AlertDialog.class, 0);
        tapDialog(R.id.public_dialog_left);
        assertEquals(ActionConstans.ACTION_LOGIN_USER, shadowOf(settings).getNextStartedActivity().getAction());
        assertNull(VPClient.getInstance().getCurrentUser());
    }

    @Test
    public void languageSwitchWorksWhenShown() {
        // Must be set before the screen is built so the language row is visible; tearDown turns it
        // off.
        AppConfigConstance.isMutiLanguage = true;
        SIESettingActivity settings = settings();
        EventBus.getDefault().register(this);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.linearlayout_setting_language).getVisibility());
        click(settings, R.id.linearlayout_setting_language);
        // Item 1 is stored as LANGUAGE_ENGLISH under a key ending in the user id and posted in a
        // LanguageSwitchEvent, after which the screen finishes.
        pickItem(androidx.appcompat.app.AlertDialog.class, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("LANGUAGE_ENGLISH", SharedPreferencesUtils.getString("LANGUAGE_1001", ""));
        assertTrue(posted.stream().anyMatch(e -> e instanceof LanguageSwitchEvent
                && "LANGUAGE_ENGLISH".equals(((LanguageSwitchEvent) e).getLanguage())));
        assertTrue(settings.isFinishing());
    }
}
