/*
 * Drives LoginUserActivity through its login button and checks where each attempt leads. Each test
 * starts from TestSupport.resetProcess, so preferences, static flags and the server begin fresh.
 * loginAs either builds a screen or reuses one, then types the password and clicks, so one screen
 * can take several attempts in turn. The online test waits on answers from a server started by
 * TestSupport.startServer. The offline test instead saves an encrypted password and clears the
 * active network, then checks the outcome right after the click with no waiting.
 */
package com.dorlaria.sie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.dorlaria.TestSupport;
import com.dorlaria.contentprovider.ContextHelper;
import com.dorlaria.standin.StandInServer;
import com.dorlaria.utils.EncryptUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.renlero.vchatplus.smom.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login screen for a saved account: password login against the server, and offline login. */
@RunWith(RobolectricTestRunner.class)
public class LoginUserActivityTest {

    /**
     * Fetched again after resetProcess in every setUp, so each test writes preferences into the
     * current application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        app = RuntimeEnvironment.getApplication();
    }

    private LoginUserActivity loginAs(String pwd) {
        // Builds a new screen through the full create, start and resume cycle before typing, so
        // anything the screen reads on start must be in place before this call.
        return loginAs(Robolectric.buildActivity(LoginUserActivity.class).setup().get(), pwd);
    }

    /**
     * Returns the same screen so a caller can make a second attempt on it, as the wrong-then-right
     * sequence does.
     */
    private static LoginUserActivity loginAs(LoginUserActivity screen, String pwd) {
        ((EditText) screen.findViewById(R.id.et_login_pwd)).setText(pwd);
        screen.findViewById(R.id.btn_login_user_login).performClick();
        return screen;
    }

    @Test
    public void passwordLoginForTheSavedAccount() throws Exception {
        StandInServer server = TestSupport.startServer();
        // Set before the screen is built; the later check that the request body quotes this
        // account shows that the login sends the saved account.
        SharedPreferencesUtils.setString("LAST_USER_ACCOUNT", "zhangsan");
        // A wrong password must produce the server's error toast and start nothing; waitUntil
        // polls because the answer arrives asynchronously.
        LoginUserActivity screen = loginAs("wrong");
        TestSupport.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        loginAs(screen, "123456");
        // peek rather than get, so the started intent stays queued for the next assertion to
        // consume.
        TestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A successful login stores the user id that the server returns in ContextHelper's
        // platform context.
        assertEquals("1001", ContextHelper.getInstance().getPlatformContextByKey("userId"));
        assertTrue(server.last("/api/dataportal/invoke").body.contains("\"zhangsan\""));

        // Opened again to renew an expired ticket, the screen just closes after the login.
        Intent renew = new Intent(app, LoginUserActivity.class).putExtra("reason", "ticket expired");
        // Same password, but the intent carries a reason extra; with it the screen is expected to
        // finish instead of starting MainActivity.
        LoginUserActivity again = loginAs(Robolectric.buildActivity(LoginUserActivity.class, renew).setup().get(), "123456");
        TestSupport.waitUntil(again::isFinishing);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void offlineLoginWithTheSavedPassword() throws Exception {
        // commit rather than apply, so the values are written before the screen reads them; the
        // password is stored encrypted and both request URLs are set.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("LAST_USER_ACCOUNT", "zhangsan")
                .putString("userPwd", EncryptUtils.getInstance().encrypt("123456"))
                .putString("SMOM_REQUEST_SERVER_URL", "127.0.0.1:9")
                .putString("SMOM_REQUEST_CONFIG_URL", "127.0.0.1:9").commit();
        // A null active network makes the device look offline, which selects the offline login
        // path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        LoginUserActivity screen = loginAs("123456");
        // No wait here: offline login starts MainActivity during the click itself.
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // isLoginEnter tells MainActivity it was opened by a login, and
        // NetworkUtils.IsOffLineLogined is set to true for this session.
        assertTrue(main.getBooleanExtra("isLoginEnter", false));
        assertTrue(NetworkUtils.IsOffLineLogined);
        assertTrue(screen.isFinishing());

        // A fresh screen with a wrong password resets the flag to false, shows the login_fail
        // toast and starts nothing.
        screen = loginAs("12345");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(NetworkUtils.IsOffLineLogined);
        assertEquals(screen.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
    }
}
