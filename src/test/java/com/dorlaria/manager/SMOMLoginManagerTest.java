/*
 * Checks that logging in as a second user through LoginActivity, while the first user is still
 * signed in, posts exactly one LogoutEvent on the default EventBus and makes the second user
 * current. The test registers itself as a subscriber only after the first login, so only logouts
 * caused by the second login are counted.
 */
package com.dorlaria.manager;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.dorlaria.TestSupport;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.LogoutEvent;
import com.dorlaria.sie.activity.LoginActivity;
import com.renlero.vchatplus.smom.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The SMOM login manager: a login of another user logs the current one out first. */
@RunWith(RobolectricTestRunner.class)
public class SMOMLoginManagerTest {

    /**
     * Every LogoutEvent the bus delivers to this test object while it is registered.
     */
    private final List<LogoutEvent> logouts = new ArrayList<>();

    @Subscribe
    public void onLogout(LogoutEvent e) {
        logouts.add(e);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
    }

    @Test
    public void anotherUsersLoginLogsTheFirstOut() throws Exception {
        TestSupport.login();
        // Registering after TestSupport.login keeps that first sign-in's own events out of the
        // count.
        EventBus.getDefault().register(this);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText("lisi");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("654321");
        login.findViewById(R.id.btn_login_login).performClick();
        // The login does not complete within the click, so the test polls until VPClient reports
        // the second account's user id, 1002.
        TestSupport.waitUntil(() -> "1002".equals(VPClient.getUserId()));

        assertEquals(1, logouts.size());
        // The current user's name is the one belonging to the new account.
        assertEquals("李四", VPClient.getInstance().getCurrentUser().userName);
    }
}
