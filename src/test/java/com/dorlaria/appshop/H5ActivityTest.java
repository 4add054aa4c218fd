/*
 * Tests H5Activity as the host of installed apps on Cordova. setUp stores a last user id and
 * installs and initialises a fresh client. installed() writes an app's version row, its config row
 * and, for hybrid apps, its unzipped folder. launch() starts the app the way a screen does and
 * checks that the manifest resolves the intent to H5Activity. The other helpers read the URL the
 * web view last loaded and Cordova's private queue of messages to the page, and the tests check
 * the page, toolbar, tabs, plugins, pickers, snackbar, menu and list choices.
 */
package com.dorlaria.appshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppConfig;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.sie.app.SIEVPClient;
import com.google.android.material.tabs.TabLayout;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginEntry;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** The H5 host: an app from the launcher opens in H5Activity with its page and its config, on stock Cordova. */
@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Each test starts with the same stored user id and a newly made client instance.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("LAST_USER_ID", "1").commit();
        SIEVPClient.setInstance(new SIEVPClient());
        VPClient.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** The app as the shop's install leaves it: its row, its config row and, for a hybrid app, its unzipped folder. */
    private MpAppHisV installed(long hisId, String type, String url, String config) throws Exception {
        MpAppHisV h = new MpAppHisV();
        h.appHisId = hisId;
        // The config row is keyed by this derived app id, for example 7001 gives 8001, so
        // H5Activity can find the config only through the app.
        h.appId = hisId + 1000;
        h.appName = "demo";
        h.appType = type;
        h.appUrl = url;
        DAOUtils.saveEntity(h, 8);
        MpAppConfig c = new MpAppConfig();
        c.appId = h.appId;
        c.appConfig = config;
        DAOUtils.saveEntity(c, 8);
        // Only a hybrid app gets a folder, named by its version id, holding main.html and a
        // <hisId>.json file; a web app loads its appUrl instead.
        if ("HYBRID".equals(type)) {
            File dir = new File(FilePathConstants.HYBRIDROOTPATH + hisId);
            dir.mkdirs();
            Files.write(new File(dir, "main.html").toPath(), "<html></html>".getBytes());
            new File(dir, hisId + ".json").createNewFile();
        }
        return h;
    }

    /** AppLauncher.callApp from a screen, and the activity Android resolves its intent to, started. */
    private H5Activity launch(MpAppHisV h) throws Exception {
        // A bare activity is enough as the screen the launch starts from.
        Activity grid = Robolectric.buildActivity(Activity.class).setup().get();
        AppLauncher.getInstance().callApp(grid, h);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(),
                grid.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return TestSupport.startH5(intent);
    }

    private static String loaded(H5Activity h5) throws Exception {
        // The last URL handed to the underlying WebView, read through its shadow.
        return shadowOf((WebView) TestSupport.webView(h5).getView()).getLastLoadedUrl();
    }

    /** What native code sends the page: the polling bridge's queue, as DonwloadPluginTest reads it. */
    private static NativeToJsMessageQueue toPage(H5Activity h5) throws Exception {
        Field queue = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        queue.setAccessible(true);
        NativeToJsMessageQueue toPage = (NativeToJsMessageQueue) queue.get(TestSupport.webView(h5));
        // In this bridge mode the messages stay queued until popAndEncodeAsJs takes them, so a
        // test can read what would reach the page.
        toPage.setBridgeMode(0);
        return toPage;
    }

    @Test
    public void hybridAppOpensItsPageWithItsConfig() throws Exception {
        // The config is written with unquoted keys and single quotes, and the host must still read
        // it.
        H5Activity h5 = launch(installed(7001, "HYBRID", null, "{indexPage:'main.html', title:'Stock', toolbarColor:'#336699',"
                + "menus:[{id:5, title:'Scan'}], tabs:[{id:1, title:'Todo'}, {id:2, title:'Done'}]}"));

        // indexPage is resolved inside the app's own folder, named by its version id.
        assertEquals("file://" + FilePathConstants.HYBRIDROOTPATH + "7001/main.html", loaded(h5));
        Toolbar toolbar = h5.findViewById(R.id.toolbar_actionbar);
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) toolbar.getBackground()).getColor());
        LinearLayout center = h5.findViewById(R.id.toolbae_center_container);
        assertEquals("Stock", ((TextView) center.getChildAt(0)).getText().toString());
        assertEquals("Scan", toolbar.getMenu().findItem(5).getTitle().toString());
        LinearLayout tabs = h5.findViewById(R.id.h5_footers);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getChildCount());
        // Tabs are laid out in config order, so the second one, Done, is child 1.
        assertEquals("Done", ((TextView) tabs.getChildAt(1).findViewById(R.id.txt_tabs_title)).getText().toString());

        // the page's load progress shows in the bar under the toolbar, which goes away once the page is in
        WebView web = (WebView) TestSupport.webView(h5).getView();
        ProgressBar progress = h5.findViewById(R.id.progressBar);
        // The progress is driven through the chrome client directly: 40 shows the bar with that
        // value, and 100 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // the toolbar's back closes the app
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's back arrow is an ImageButton child, so every such child is clicked.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(h5.isFinishing());
    }

    @Test
    public void webAppOpensItsUrl() throws Exception {
        H5Activity h5 = launch(installed(7002, "WEB", "http://127.0.0.1:9/erp/index.html", "{title:'ERP'}"));
        // A web app's appUrl is loaded unchanged.
        assertEquals("http://127.0.0.1:9/erp/index.html", loaded(h5));
    }

    @Test
    public void everyFeatureResolvesToItsPlugin() throws Exception {
        H5Activity h5 = TestSupport.startH5();
        ConfigXmlParser config = new ConfigXmlParser();
        // Reads the app's Cordova config, and each service it names must resolve to an instance of
        // exactly the listed class.
        config.parse(h5);
        int features = 0;
        for (PluginEntry entry : config.getPluginEntries()) {
            CordovaPlugin plugin = TestSupport.webView(h5).getPluginManager().getPlugin(entry.service);
            assertEquals(entry.service, Class.forName(entry.pluginClass), plugin.getClass());
            features += entry.pluginClass.startsWith("com.dorlaria.") ? 1 : 0;
        }
        // Exactly 28 entries must name classes under com.dorlaria.; the others are stock Cordova
        // plugins.
        assertEquals(28, features);
    }

    @Test
    public void choosingATopTabTellsThePage() throws Exception {
        H5Activity h5 = launch(installed(7003, "HYBRID", null, "{indexPage:'main.html', tabPosition:1,"
                + "tabs:[{id:1, title:'Todo'}, {id:2, title:'Done'}]}"));
        NativeToJsMessageQueue page = toPage(h5);
        ((TabLayout) h5.findViewById(R.id.h5_tabs)).getTabAt(1).select();
        // The page is told the tab's configured id, 2, not its position, 1.
        assertTrue(String.valueOf(page.popAndEncodeAsJs()).contains("onTabSelected(2)"));
    }

    @Test
    public void dateTimePickerOpensOnADefaultOfAnotherFormat() throws Exception {
        H5Activity h5 = TestSupport.startH5();
        // Only a date is given, no time, and the picker must still open.
        h5.pickupDateTime("2024-05-09", null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void snackbarKeepsItsDurationAndCallback() throws Exception {
        H5Activity h5 = TestSupport.startH5();
        NativeToJsMessageQueue page = toPage(h5);
        TestSupport.exec(h5, "WidgetPlugin", "snakbar", "['Saved', 'Undo', -1]");
        // -1 is Snackbar's short duration, so after 5 s the snackbar, and with it its action, is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(null, h5.findViewById(R.id.snackbar_action));
        // -2 is the indefinite duration, so the action stays until clicked, and clicking it sends
        // the given script to the page.
        TestSupport.exec(h5, "WidgetPlugin", "snakbar", "['Saved', 'Undo', -2, 'undoSave()']");
        h5.findViewById(R.id.snackbar_action).performClick();
        assertTrue(String.valueOf(page.popAndEncodeAsJs()).contains("undoSave()"));
    }

    @Test
    public void appendedActionShowsInAnEmptyMenu() throws Exception {
        H5Activity h5 = TestSupport.startH5();
        H5Action print = new H5Action();
        print.id = 9;
        print.title = "Print";
        // The action must show even though this page set up no menu of its own.
        h5.appendAction(print);
        Toolbar toolbar = h5.findViewById(R.id.toolbar_actionbar);
        assertEquals("Print", toolbar.getMenu().findItem(9).getTitle().toString());
    }

    @Test
    public void itemPickedFromAListReachesThePage() throws Exception {
        H5Activity h5 = TestSupport.startH5();
        NativeToJsMessageQueue page = toPage(h5);
        h5.showSingleLov(3, new String[]{"Box", "Pallet"});
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // The page gets the list's id and the index of the chosen item.
        assertTrue(String.valueOf(page.popAndEncodeAsJs()).contains("onLovItemSelected(3,1)"));
    }

    @Test
    public void timeAndDatePickersOpenAtEachCallsValue() throws Exception {
        H5Activity h5 = TestSupport.startH5();
        TestSupport.exec(h5, "WidgetPlugin", "selectTime", "[{hour:8, minute:30}]");
        ShadowDialog.getLatestDialog().dismiss();
        // The dismissal is processed before the next call. The second picker must then show that
        // call's values, 14:15 and 2025, not the ones from the first call.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.exec(h5, "WidgetPlugin", "selectTime", "[{hour:14, minute:15}]");
        assertEquals(14, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
        ShadowDialog.getLatestDialog().dismiss();

        TestSupport.exec(h5, "WidgetPlugin", "selectDay", "[{initDate:'2024-05-09'}]");
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.exec(h5, "WidgetPlugin", "selectDay", "[{initDate:'2025-01-20'}]");
        assertEquals(2025, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getYear());
    }
}
