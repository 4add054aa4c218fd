/*
 * Checks that the system's boot-completed broadcast ends with the welcome screen being started.
 * Each test first resets shared process state, then sends the broadcast and runs the main looper
 * so the receiver gets to run.
 */
package com.dorlaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorlaria.TestSupport;
import com.dorlaria.sie.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Start after boot: the system's boot broadcast reaches the manifest's receiver, which starts the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AutoStartReceiverTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
    }

    @Test
    public void bootCompletedStartsTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // sendBroadcast only queues the delivery, so the main looper must run before any started
        // activity can be read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        // A receiver is not an activity, so the launch must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
