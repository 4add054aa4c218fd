/*
 * Runs each app shop plugin through TestSupport.exec against a started H5Activity and checks the
 * replies, started intents, dialogs and rows each call produces. setUp stores LAST_USER_ID before
 * starting the activity, so the page starts with that user's database open. Replies read as a
 * status word, a space and the message. A callback resolved later, such as a picker choice or a
 * second page's result, fills the same Replies object once the test drives that UI event. The
 * nested Calendar provider is registered under the calendar authority so the rows the calendar
 * plugin writes can be queried with plain SQL.
 */
package com.dorlaria.appshop.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.dorlaria.activity.FormImageShowActivity;
import com.dorlaria.TestSupport.Replies;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.db.DAOUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The app shop's plugins, called from a running H5 page the way Cordova's bridge calls them. */
@RunWith(RobolectricTestRunner.class)
public class ShopPluginsTest {

    private H5Activity h5;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        // the user who logged in last: the client opens their database at start
        Application app = RuntimeEnvironment.getApplication();
        // The preferences file is named after the package; commit() writes synchronously, so the
        // value is in place before startH5 runs.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("LAST_USER_ID", "1").commit();
        h5 = TestSupport.startH5();
    }

    @Test
    public void l18nPluginGivesTheLanguage() throws Exception {
        // The test environment's language comes back as the code en inside a one-object array.
        assertEquals("OK [{\"languageCode\":\"en\"}]", TestSupport.exec(h5, "L18NPlugin", "getLanguage", "[{}]").first());
    }

    @Test
    public void usersInfoPluginGivesTheLoggedInUser() throws Exception {
        // login() must run first; without it there is no user for getUsersInfo to report.
        TestSupport.login();
        String info = TestSupport.exec(h5, "UsersInfoPlugin", "getUsersInfo", "[]").first();
        assertTrue(info, info.startsWith("OK {") && info.contains("\"userCode\":\"zhangsan\""));
        // The reply carries the user's details but never a password field.
        assertFalse(info, info.contains("password"));
        assertTrue(TestSupport.exec(h5, "UsersInfoPlugin", "getVessionid", "[]").first().contains("\"userID\":\"1001\""));
    }

    @Test
    public void activityPluginOpensASecondPageAndGetsItsResult() throws Exception {
        Replies opened = TestSupport.exec(h5, "ActivityPlugin", "openNewWeb", "[{url:'detail.html?id=7', params:{title:'Detail'}}]");
        Intent next = shadowOf(h5).getNextStartedActivity();
        // The second page is opened through an action built from the package name, not an explicit
        // class.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".webview.view", next.getAction());
        // Starting a new H5Activity from a copy of that intent plays the part of the system
        // delivering it.
        H5Activity detail = TestSupport.startH5(new Intent(next));
        // The relative url is resolved against the base address with its query string kept, and
        // params.title becomes the page title.
        assertEquals("http://127.0.0.1:9/detail.html?id=7", shadowOf((WebView) TestSupport.webView(detail).getView()).getLastLoadedUrl());
        assertEquals("Detail", detail.getCfg().title);

        TestSupport.exec(detail, "ActivityPlugin", "closeWeb", "[{picked:'A1'}]");
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Handing the detail page's result intent back to the first page completes the reply
        // openNewWeb left pending, with the object closeWeb was given.
        shadowOf(h5).receiveResult(next, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals("OK {\"picked\":\"A1\"}", opened.first());

        // a page without params opens too
        TestSupport.exec(h5, "ActivityPlugin", "openNewWeb", "[{url:'http://127.0.0.1:9/other.html'}]");
        // Without params an absolute url is passed on unchanged in the url extra.
        assertEquals("http://127.0.0.1:9/other.html", shadowOf(h5).getNextStartedActivity().getStringExtra("url"));

        // The first argument becomes the broadcast action and the second its extras; the reply's
        // message is empty.
        assertEquals("OK ", TestSupport.exec(h5, "ActivityPlugin", "sendBroadcast", "['com.dorlaria.demo.REFRESH', {id:7}]").first());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(7, sent.getIntExtra("id", 0));
    }

    @Test
    public void activityPluginBrowsesThePagesImages() throws Exception {
        TestSupport.exec(h5, "ActivityPlugin", "browseImages",
                "[{title:'Receipt', images:[{fileId:'f1', filePath:'/none/f1.jpg', itemName:'Front'}]}]");
        Intent next = shadowOf(h5).getNextStartedActivity();
        assertEquals(FormImageShowActivity.class.getName(), next.getComponent().getClassName());
        Activity gallery = Robolectric.buildActivity(FormImageShowActivity.class, next).setup().get();
        // One image in the list shows the counter as 1/1.
        assertEquals("1/1", ((TextView) gallery.findViewById(R.id.text_imgsum)).getText().toString());
    }

    @Test
    public void widgetPluginShowsDialogsAndPickers() throws Exception {
        Replies dialog = TestSupport.exec(h5, "WidgetPlugin", "showDialog",
                "[{title:'Post', content:'Post the receipt?', leftButtonTitle:'No', rightButtonTitle:'Yes'}]");
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Post the receipt?", ((TextView) shown.findViewById(R.id.public_dialog_content)).getText().toString());
        // The right button answers index 1 and echoes the dialog's content as text, then dismisses
        // the dialog.
        shown.findViewById(R.id.public_dialog_right).performClick();
        assertEquals("OK {\"index\":1,\"text\":\"Post the receipt?\"}", dialog.first());
        assertFalse(shown.isShowing());

        Replies day = TestSupport.exec(h5, "WidgetPlugin", "selectDay", "[{initDate:'2024-05-09'}]");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based: month 11 comes back as 12 in a zero-padded
        // year-month-day string.
        picker.updateDate(2024, 11, 24);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The answer is posted to the main looper, so the looper must be idled before the reply
        // exists.
        ShadowLooper.idleMainLooper();
        assertEquals("OK 2024-12-24", day.first());
    }

    @Test
    public void widgetPluginShowsTheYearPickersOnTheUiThread() throws Exception {
        Replies year = TestSupport.exec(h5, "WidgetPlugin", "selectYear", "[]");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 4, 9);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // selectYear answers the year alone.
        assertEquals("OK 2030", year.first());

        Replies month = TestSupport.exec(h5, "WidgetPlugin", "selectYearAndMonths", "[]");
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 4, 9);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // selectYearAndMonths reports month 4 as 5, unpadded and followed by a newline.
        assertEquals("OK 2030-5\n", month.first());
    }

    @Test
    public void devicePluginReportsThePhone() throws Exception {
        MpAppHisV installed = new MpAppHisV();
        installed.appHisId = 31;
        installed.packageName = "com.dorlaria.demo";
        // A history row with this package name is what makes appInstallDoubt answer state 1; an
        // unknown package answers state 2.
        DAOUtils.saveEntity(installed, 8);
        assertEquals("OK {\"state\":1}", TestSupport.exec(h5, "DevicePlugin", "appInstallDoubt", "[{appName:'com.dorlaria.demo'}]").first());
        assertEquals("OK {\"state\":2}", TestSupport.exec(h5, "DevicePlugin", "appInstallDoubt", "[{appName:'com.example.none'}]").first());

        // callType DIAL opens the dialer (ACTION_DIAL) with the number as a tel: URI.
        TestSupport.exec(h5, "DevicePlugin", "takeTel", "[{telNo:'10086', callType:'DIAL'}]");
        Intent dial = shadowOf(h5).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        assertTrue(TestSupport.exec(h5, "DevicePlugin", "checkNetStatus", "[]").first().startsWith("OK {\"netStatus\":\"Y\""));
        assertTrue(TestSupport.exec(h5, "DevicePlugin", "checkPhoneInfo", "[]").first().contains("\"osName\":\"ANDROID\""));
    }

    /** The phone's calendar provider: a table each for calendars, events and reminders. */
    public static class Calendar extends ContentProvider {
        /**
         * In-memory database created in onCreate; the test seeds and reads it directly, around the
         * provider.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens a database that lives only in memory, so each provider instance
            // starts empty.
            db = SQLiteDatabase.create(null);
            // Untyped columns accept any value; only _id, calendar_id and the event times are
            // typed, and the names follow CalendarContract's columns.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, account_name, account_type, calendar_displayName,"
                    + " visible, calendar_color, calendar_access_level, sync_events, calendar_timezone, ownerAccount)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title, description,"
                    + " dtstart INTEGER, dtend INTEGER, hasAlarm, eventTimezone)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The table is the URI's last segment, so a URI ending in /events inserts into events;
            // query parameters are cleared so the returned URI is the table path plus the new row
            // id.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(uri.getLastPathSegment(), null, values));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Same table lookup as insert; selection, arguments and order are honoured, grouping
            // is not.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes matching rows from the table named by the last path segment and returns
            // their count.
            return db.delete(uri.getLastPathSegment(), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void dateManagerPluginKeepsEventsInTheAppsOwnCalendar() throws Exception {
        // Registers the provider under CalendarContract.AUTHORITY so the plugin's ContentResolver
        // calls reach it.
        Calendar calendar = Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        // another account's calendar on the phone, with an event of the same title
        calendar.db.execSQL("INSERT INTO calendars (_id, account_name) VALUES (7, 'someone@example.com')");
        // Epoch milliseconds for the same start time the plugin will be given, parsed with the
        // plugin's own format.
        long nine = CalendarReminderUtils.stringToLong("2024-05-09 09:00:00", DateManagerPlugin.dateformat);
        // This foreign event gets id 1 and shares the title and start, so search and delete below
        // must keep it out.
        calendar.db.execSQL("INSERT INTO events (calendar_id, title, dtstart, dtend) VALUES (7, 'Stocktake', ?, ?)", new Object[]{nine, nine});

        assertEquals("OK {\"state\":\"1\",\"msg\":\"Calendar event added\"}", TestSupport.exec(h5, "DateManagerPlugin", "addEventForTime",
                "[{title:'Stocktake', startDate:'2024-05-09 09:00:00', endDate:'2024-05-09 10:00:00', alarms:'15', notes:'Hall B'}]").first());
        // The app's own calendar takes the next id, 8, after the foreign calendar at 7.
        assertEquals("8|vplus@dorlaria.com", DatabaseUtils.stringForQuery(calendar.db,
                "SELECT _id || '|' || account_name FROM calendars WHERE _id > 7", null));
        // Event 2 sits in calendar 8, notes become the description, and the one-hour span gives
        // 3600000 ms.
        assertEquals("8|Stocktake|Hall B|3600000", DatabaseUtils.stringForQuery(calendar.db,
                "SELECT calendar_id || '|' || title || '|' || description || '|' || (dtend - dtstart) FROM events WHERE _id = 2", null));
        // alarms '15' becomes a single reminder row of 15 minutes on event 2.
        assertEquals("2|15", DatabaseUtils.stringForQuery(calendar.db, "SELECT event_id || '|' || minutes FROM reminders", null));

        // search and delete see the app's calendar alone
        JSONObject found = new JSONObject(TestSupport.exec(h5, "DateManagerPlugin", "searchEvent",
                "[{startDate:'2024-05-09 00:00:00', endDate:'2024-05-10 00:00:00'}]").results.get(0).getMessage());
        // The window covers the whole day yet only the app's event comes back, its description
        // returned as notes.
        assertEquals("Hall B", found.getJSONArray("list").getJSONObject(0).getString("notes"));
        assertEquals(1, found.getJSONArray("list").length());
        TestSupport.exec(h5, "DateManagerPlugin", "delEventForTitle", "[{title:'Stocktake'}]");
        // Deleting by title leaves only the foreign event in calendar 7.
        assertEquals("7", DatabaseUtils.stringForQuery(calendar.db, "SELECT group_concat(calendar_id) FROM events", null));
    }

    @Test
    public void pluginsRefuseMissingArguments() throws Exception {
        // An empty argument array is refused, where [{}] succeeded in the first test.
        assertEquals("INVALID_ACTION Invalid action", TestSupport.exec(h5, "L18NPlugin", "getLanguage", "[]").first());
        // openNewWeb without a url fails with a JSON error rather than INVALID_ACTION.
        assertEquals("JSON_EXCEPTION JSON Exception", TestSupport.exec(h5, "ActivityPlugin", "openNewWeb", "[{}]").first());
        assertEquals("INVALID_ACTION Invalid action", TestSupport.exec(h5, "WidgetPlugin", "showSheet", "[{cancelButtonTitle:'x'}]").first());
        assertEquals("INVALID_ACTION Invalid action", TestSupport.exec(h5, "WidgetPlugin", "showDialog", "[{content:'c'}]").first());
        assertEquals("INVALID_ACTION Invalid action", TestSupport.exec(h5, "DevicePlugin", "takeTel", "[]").first());
        // the calendar names the first missing field in a toast, and the page gets no answer
        Replies noTitle = TestSupport.exec(h5, "DateManagerPlugin", "addEventForTime", "[{startDate:'2024-05-09 09:00:00'}]");
        // A missing title shows a toast naming the field and leaves the reply unanswered.
        assertTrue(noTitle.results.isEmpty());
        assertEquals(h5.getString(R.string.date_title), ShadowToast.getTextOfLatestToast());
    }
}
