package com.dorlaria.request.smom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.dorlaria.TestSupport;
import com.dorlaria.app.VPClient;
import com.dorlaria.sie.activity.LoginActivity;
import com.dorlaria.standin.StandInServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlero.vchatplus.smom.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Numbered requests: through the dispatcher and RequestCenter to the SMOM data portal, and what comes back. */
@RunWith(RobolectricTestRunner.class)
public class RequestEntryPointTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        // Each test gets its own server, so received() holds only that test's requests; the
        // failure test stops it to simulate no answer.
        server = TestSupport.startServer();
    }

    @Test
    public void eachRequestCarriesTheAuthorizationAndTheTicket() throws Exception {
        VPClient.getInstance().setUserSetting("SMOM_REQUEST_AUTHORIZATION", "Basic abc");
        TestSupport.login();
        // Request number 6 with one key/value pair; the body checked below shows that 6 maps to
        // InvOrgController.getinvorguser.
        VPClient.sendRequest(6, "userId", VPClient.getUserId());
        // The login's request is first, so the second received entry is request 6.
        TestSupport.waitUntil(() -> server.received().size() == 2);

        StandInServer.Received sent = server.received().get(1);
        JsonObject body = JsonParser.parseString(sent.body).getAsJsonObject();
        assertEquals("InvOrgController.getinvorguser", body.get("ApiType").getAsString() + "." + body.get("Method").getAsString());
        // The user id 1001 set by login becomes the only parameter, as a single Value object.
        assertEquals("[{\"Value\":\"1001\"}]", body.get("Parameters").toString());
        assertEquals(VPClient.getInstance().getTicket(), body.getAsJsonObject("Context").get("Ticket").getAsString());
        // The header value was saved as a user setting before login and is read back under the
        // lower-case name the server records.
        assertEquals("Basic abc", sent.headers.get("authorization"));
    }

    @Test
    public void failuresComeBackToTheScreensErrorHandler() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");

        // No answer from the server.
        server.stop();
        // With the server stopped, the click gets no answer, and the screen's error handler shows
        // login_fail.
        login.findViewById(R.id.btn_login_login).performClick();
        String failed = login.getString(R.string.login_fail);
        TestSupport.waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

        // No network: nothing is sent.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // With no active network info, the request is refused before sending, and the toast text
        // comes from the library's resources rather than the app's.
        login.findViewById(R.id.btn_login_login).performClick();
        String offline = login.getString(com.lanrilor.sso.tcl.R.string.request_nonetwork);
        TestSupport.waitUntil(() -> offline.equals(ShadowToast.getTextOfLatestToast()));
    }
}
