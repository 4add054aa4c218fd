package com.dorlaria.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorlaria.TestSupport;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.standin.StandInServer;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.widget.h5.FinestWebViewActivity;
import com.igexin.sdk.message.GTTransmitMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Push: the login starts the SDK, which hands the client id and pass-through messages to the app's service. */
@RunWith(RobolectricTestRunner.class)
public class MyPushMessageServiceTest {

    /**
     * The shadow of this application records every service and activity started, which the tests
     * consume in order with getNext… calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test; later checks, such as the null sticky event and the single
        // SaveUserDevice request, assume that no preferences, events or requests remain from an
        // earlier test.
        TestSupport.resetProcess();
    }

    /** The SDK's delivery: the app's intent service, a message with this payload. */
    private static MyPushMessageService service() {
        // Each call builds and creates a new service instance, so no service state is shared
        // between deliveries or between the calls below.
        return Robolectric.buildService(MyPushMessageService.class).create().get();
    }

    private static void deliver(String payload) {
        MyPushMessageService service = service();
        // A null payload stays a null byte array rather than becoming an empty one, so
        // deliver(null) reaches the service with no data at all.
        service.onReceiveMessageData(service, new GTTransmitMessage(payload == null ? null : payload.getBytes()));
        // Idling runs what the service posted to the main looper, such as starting an activity,
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static String hybrid(String target, long appId) {
        // For example, hybrid("index.html#/task/7", 11) gives
        // {"msgType":"hybrid","target":"index.html#/task/7","appId":11}; the target is inserted
        // without escaping, so it must not contain a quote.
        return "{\"msgType\":\"hybrid\",\"target\":\"" + target + "\",\"appId\":" + appId + "}";
    }

    @Test
    public void loginStartsPushAndTheClientIdIsSavedAsTheUsersDevice() throws Exception {
        final StandInServer server = TestSupport.startServer();
        TestSupport.login();
        // Other services may start first, so the loop skips them until the GetuiPushService intent
        // appears; if it never started, the next call returns null and getComponent throws,
        // failing the test.
        Intent push = shadowOf(app).getNextStartedService();
        while (!GetuiPushService.class.getName().equals(push.getComponent().getClassName())) {
            push = shadowOf(app).getNextStartedService();
        }
        MyPushMessageService service = service();
        // The id is written to preferences at once, but the server update is asynchronous, hence
        // the wait on the next lines.
        service.onReceiveClientId(service, "cid-42");
        assertEquals("cid-42", SharedPreferencesUtils.getString(MyPushMessageService.PUSH_CLIENT_ID, null));
        TestSupport.waitUntil(() -> server.data().getAsJsonArray("users").get(0).getAsJsonObject().has("DeviceId"));
        assertEquals("cid-42", server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("DeviceId").getAsString());
    }

    @Test
    public void hybridMessageOpensTheAppsPageOrTheWebView() throws Exception {
        TestSupport.startServer();
        TestSupport.login();
        // Records app 11 as installed with history id 111, so the message's appId 11 resolves to
        // it and 111 travels as the appHisId extra.
        MpAppHisV installed = new MpAppHisV();
        installed.appId = 11;
        installed.appHisId = 111;
        installed.appName = "demo";
        DAOUtils.saveEntity(installed, 8);

        deliver(hybrid("index.html#/task/7", 11));
        Intent page = shadowOf(app).getNextStartedActivity();
        // An installed app is opened through the implicit action "<package>.webview.view", and
        // resolveActivity confirms that the manifest routes that action to H5Activity.
        assertEquals(app.getPackageName() + ".webview.view", page.getAction());
        assertEquals(111L, page.getLongExtra("appHisId", 0));
        assertEquals("index.html#/task/7", page.getStringExtra("indexPage"));
        assertEquals(H5Activity.class.getName(), app.getPackageManager().resolveActivity(page, 0).activityInfo.name);

        // App 99 has no installed record and the target is a full URL, so the web view activity is
        // started by explicit component instead.
        deliver(hybrid("http://127.0.0.1:9/notice.html", 99));
        assertEquals(FinestWebViewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hybridMessageBeforeLoginOpensWithTheMainScreen() throws Exception {
        // With no user logged in, no screen opens; the message waits as a sticky
        // RequestCompleteEvent whose what is 11.
        deliver(hybrid("http://127.0.0.1:9/notice.html", 99));
        assertEquals(11, EventBus.getDefault().getStickyEvent(RequestCompleteEvent.class).what);

        TestSupport.startServer();
        TestSupport.login();
        // Setting up MainActivity after login consumes the sticky event: it opens the web view,
        // and the event is gone afterwards.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(FinestWebViewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(EventBus.getDefault().getStickyEvent(RequestCompleteEvent.class));
    }

    @Test
    public void aPageOfMessagesMovesTheStampTheNextPageAsksFrom() throws Exception {
        TestSupport.startServer();
        TestSupport.login();
        // One message stamped 500, wrapped as a successful (errCode "S") reply with hasMore "Y",
        // is handed to the dispatcher as request 406 on the test thread.
        MpMsgHis message = new MpMsgHis();
        message.clientId = "c1";
        message.msgStamp = 500;
        HashMap<String, Object> reply = new HashMap<>();
        reply.put("errCode", "S");
        reply.put("singleMsg", new ArrayList<>(Arrays.asList(message)));
        reply.put("hasMore", "Y");
        RequestCompleteEvent page = new RequestCompleteEvent();
        page.what = 406;
        page.response = reply;
        PushMessageDispatcher.getInstance().onEventMainThread(page);
        // The stamp is kept per user under SINGLE_MAX_MSGSTAMP_ plus the user id, and moves from 0
        // to the page's 500.
        assertEquals(500, SharedPreferencesUtils.getLong("SINGLE_MAX_MSGSTAMP_" + VPClient.getUserId(), 0));
    }

    @Test
    public void otherMessagesAndEmptyIdsAreIgnored() throws Exception {
        MyPushMessageService service = service();
        // No server or login yet: this id may only be stored, not sent.
        service.onReceiveClientId(service, "cid-cold");
        // A different msgType, a missing msgType, text that is not JSON and a null payload must
        // each start nothing and park no event.
        deliver("{\"msgType\":\"notice\",\"target\":\"x\",\"appId\":1}");
        deliver("{\"target\":\"x\",\"appId\":1}");
        deliver("not json");
        deliver(null);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(EventBus.getDefault().getStickyEvent(RequestCompleteEvent.class));

        final StandInServer server = TestSupport.startServer();
        // Before login the id is still saved locally, replacing the earlier one.
        service.onReceiveClientId(service, "cid-1");
        assertEquals("cid-1", SharedPreferencesUtils.getString(MyPushMessageService.PUSH_CLIENT_ID, null));
        TestSupport.login();
        // An empty id leaves the stored id as it is; "cid-2" then replaces it and is what the
        // server receives.
        service.onReceiveClientId(service, "");
        service.onReceiveClientId(service, "cid-2");
        TestSupport.waitUntil(() -> server.data().getAsJsonArray("users").get(0).getAsJsonObject().has("DeviceId"));
        assertEquals("cid-2", SharedPreferencesUtils.getString(MyPushMessageService.PUSH_CLIENT_ID, null));
        // Counts requests whose body names SaveUserDevice: across the cold, cid-1, empty and cid-2
        // ids, exactly one reaches the server.
        int saves = 0;
        for (StandInServer.Received r : server.received()) {
            saves += r.body.contains("SaveUserDevice") ? 1 : 0;
        }
        assertEquals(1, saves);
    }
}
