/*
 * Checks which screen WelcomeActivity opens after its start delay, from a fresh process each time.
 * screenAfterStart builds the activity, advances the main looper by 1500 ms so the delayed start
 * runs, and returns the class of the screen it started. A saved LAST_USER_ACCOUNT in the package's
 * preferences leads to LoginUserActivity, and a fresh install leads to LoginActivity.
 */
package com.dorlaria.sie.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorlaria.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start: the launcher screen initialises the client and, after its delay, opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
    }

    private String screenAfterStart() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // If the delay were longer than 1500 ms, nothing would have been started yet and next
        // would be null.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void freshInstallOpensLogin() {
        assertEquals(LoginActivity.class.getName(), screenAfterStart());
    }

    @Test
    public void savedAccountOpensLoginUser() {
        Application app = RuntimeEnvironment.getApplication();
        // commit so the account is stored before the activity is built.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("LAST_USER_ACCOUNT", "zhangsan").commit();
        assertEquals(LoginUserActivity.class.getName(), screenAfterStart());
    }
}
