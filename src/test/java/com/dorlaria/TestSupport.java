package com.dorlaria;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.dorlaria.app.VPClient;
import com.dorlaria.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests share: a clean process per test, and waiting for work that crosses threads. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Robolectric keeps static state from one test to the next, while each test gets a new application: drop the
     * singletons that the previous test's application left behind, and grant what the start asks for.
     */
    public static void resetProcess() throws Exception {
        // Crash reports would go to Bugly's servers, outside this machine: off under test, and kept on loopback.
        com.tencent.bugly.crashreport.CrashReport.enableBugly(false);
        com.tencent.bugly.crashreport.CrashReport.setServerUrl("http://127.0.0.1:9/");
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(com.dorlaria.atlas.PluginsApi.class, "api", null);
        setStatic(com.dorlaria.contentprovider.ContextHelper.class, "instance", null);
        setStatic(com.dorlaria.appshop.AppLauncher.class, "instance", null);
        // The database helper is a static too: without this the previous test's database is reopened.
        com.j256.ormlite.android.apptools.OpenHelperManager.setHelper(null);
        if (VPClient.getInstance() != null) {
            setStatic(SharedPreferencesUtils.class, "sharedPreferencesUtils", null);
            setStatic(VPClient.class, "vpClient", null);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Requests run on worker threads and come back through the main looper: run it until the condition holds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static com.dorlaria.standin.StandInServer server;
    private static Object serverApp;

    /**
     * A fresh stand-in server (stubs/server; the previous one is stopped, so no data change leaks between tests), with
     * the app pointed at it as the login screen's address dialog saves the settings. Starts the client if none runs.
     */
    public static com.dorlaria.standin.StandInServer startServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = com.dorlaria.standin.StandInServer.start();
        serverApp = RuntimeEnvironment.getApplication();
        // The MP interface (uploads) at the stand-in too: SIEVPClient reads this user setting when it starts, so a
        // client that already runs gets the address as it would have read it.
        String mpUrl = "http://" + server.address() + "/mp/Server.svc/api/";
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
                .edit().putString("SMOM_MP_URL", mpUrl).commit();
        if (VPClient.getInstance() == null) {
            com.dorlaria.sie.app.SIEVPClient.setInstance(new com.dorlaria.sie.app.SIEVPClient());
            VPClient.getInstance().init(RuntimeEnvironment.getApplication());
        } else {
            com.dorlaria.request.UrlConstants.MP_HOST = com.dorlaria.request.UrlConstants.MP_UPLOAD_URL = mpUrl;
        }
        VPClient client = VPClient.getInstance();
        client.setUserSetting("SMOM_REQUEST_SERVER_URL", server.address());
        client.setUserSetting("SMOM_REQUEST_CONFIG_URL", server.address());
        client.setRequestServerUrl(server.address());
        client.setConfigUrl(server.address());
        com.dorlaria.contentprovider.ContextHelper.getInstance().insertPlatformContext("requestUrl", server.address());
        com.dorlaria.contentprovider.ContextHelper.getInstance().insertPlatformContext("configUrl", server.address());
        return server;
    }

    /** This test's stand-in server, started on first use. */
    public static com.dorlaria.standin.StandInServer server() throws Exception {
        return server != null && serverApp == RuntimeEnvironment.getApplication() ? server : startServer();
    }

    /**
     * Logs the stand-in's first user in through request 1 and SMOMLoginManager, storing what the login screen stores
     * (ticket and user in the platform context), and returns the current user.
     */
    public static com.dorlaria.beans.gen.MpUsers login() throws Exception {
        com.google.gson.JsonObject user = server().data().getAsJsonArray("users").get(0).getAsJsonObject();
        LoginReply reply = new LoginReply();
        EventBus.getDefault().register(reply);
        try {
            VPClient.sendRequest(1, "userCode", user.get("UserCode").getAsString(), "pwd",
                    user.get("Password").getAsString(), "stamp", "TestSupport.login");
            waitUntil(() -> reply.result != null);
        } finally {
            EventBus.getDefault().unregister(reply);
        }
        java.util.HashMap<String, Object> result = reply.result;
        if (!VPClient.getInstance().getLoginManager().loginSuccess(result)) {
            throw new AssertionError("login failed: " + result.get("errMsg"));
        }
        SharedPreferencesUtils.setString("userPwd",
                com.dorlaria.utils.EncryptUtils.getInstance().encrypt(user.get("Password").getAsString()));
        com.dorlaria.beans.gen.MpUsers current = VPClient.getInstance().getCurrentUser();
        com.dorlaria.contentprovider.ContextHelper context = com.dorlaria.contentprovider.ContextHelper.getInstance();
        context.insertPlatformContext("loginName", current.userName);
        context.insertPlatformContext("userId", current.userId);
        context.insertPlatformContext("groupId", String.valueOf(current.orgId));
        context.insertPlatformContext("Ticket", String.valueOf(result.get("Ticket")));
        return current;
    }

    /** Catches the reply to login()'s request (EventBus calls public methods of public classes only). */
    public static final class LoginReply {
        java.util.HashMap<String, Object> result;

        @org.greenrobot.eventbus.Subscribe
        @SuppressWarnings("unchecked")
        public void onEvent(com.dorlaria.request.RequestCompleteEvent e) {
            if (e.what == 1 && "TestSupport.login".equals(((java.util.HashMap<String, Object>) e.response).get("stamp"))) {
                result = (java.util.HashMap<String, Object>) e.response;
            }
        }
    }

    /** A running H5 page, as the shop opens one (nothing answers at its address), the client started first. */
    public static com.dorlaria.appshop.H5Activity startH5() throws Exception {
        if (VPClient.getInstance() == null) {
            com.dorlaria.sie.app.SIEVPClient.setInstance(new com.dorlaria.sie.app.SIEVPClient());
            VPClient.getInstance().init(RuntimeEnvironment.getApplication());
        }
        android.content.Intent start = new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.dorlaria.appshop.H5Activity.class).putExtra("url", "http://127.0.0.1:9/index.html");
        return startH5(start);
    }

    /**
     * H5Activity started with this intent, its page then reported loaded as the WebView reports it (Robolectric's
     * loads nothing). That ends Cordova's load timer (20 s), whose "connection to the server was unsuccessful" dialog
     * would otherwise come up during a later test.
     */
    public static com.dorlaria.appshop.H5Activity startH5(android.content.Intent start) throws Exception {
        com.dorlaria.appshop.H5Activity h5 =
                org.robolectric.Robolectric.buildActivity(com.dorlaria.appshop.H5Activity.class, start).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) webView(h5).getView();
        String url = shadowOf(view).getLastLoadedUrl();
        if (url != null) {
            view.getWebViewClient().onPageStarted(view, url, null);
            view.getWebViewClient().onPageFinished(view, url);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return h5;
    }

    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The Cordova web view of a running CordovaActivity (H5Activity): its protected appView. */
    public static CordovaWebView webView(CordovaActivity activity) throws Exception {
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    /** A page's callback: records the replies that reach JS (Cordova drops a finished callback's later sends). */
    public static final class Replies extends CallbackContext {
        public final List<PluginResult> results = java.util.Collections.synchronizedList(new ArrayList<>());

        Replies(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            if (!finished) {
                results.add(result);
            }
            super.sendPluginResult(result);
        }

        /** The first reply's status and message, e.g. "OK {..}" or "ERROR text"; null while none came. */
        public String first() {
            if (results.isEmpty()) {
                return null;
            }
            PluginResult r = results.get(0);
            return PluginResult.Status.values()[r.getStatus()] + " "
                    + (r.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? r.getStrMessage() : r.getMessage());
        }
    }

    private static android.os.HandlerThread bridge;
    private static Object bridgeApp;

    /**
     * cordova.exec(service, action, args) as Cordova's PluginManager runs it for a page of the running activity: on
     * the WebView's "JavaBridge" thread (a looper thread, not the main one, so UI work a plugin does inside execute
     * runs there as on a device), the main looper idled until execute returns. An unknown action (execute returns
     * false) is INVALID_ACTION, a JSONException JSON_EXCEPTION, another exception an error with its message.
     */
    public static Replies exec(CordovaActivity activity, String service, String action, String jsonArgs)
            throws Exception {
        if (bridge == null || bridgeApp != RuntimeEnvironment.getApplication()) {
            if (bridge != null) {
                bridge.quitSafely();
            }
            bridge = new android.os.HandlerThread("JavaBridge");
            bridge.start();
            bridgeApp = RuntimeEnvironment.getApplication();
        }
        CordovaWebView webView = webView(activity);
        Replies replies = new Replies(webView);
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        new android.os.Handler(bridge.getLooper()).post(() -> {
            try {
                if (!webView.getPluginManager().getPlugin(service).execute(action, jsonArgs, replies)) {
                    replies.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
                }
            } catch (JSONException e) {
                replies.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
            } catch (Exception e) {
                replies.error(e.getMessage());
            } catch (Throwable e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        waitUntil(() -> done.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        return replies;
    }
}
