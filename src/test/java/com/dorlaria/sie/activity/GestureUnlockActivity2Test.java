/*
 * Tests the start-up gesture lock. setUp logs in, stores pattern 1235 through LockUtil, enables
 * the lock and sets a long token. It then runs WelcomeActivity for 1.5 s of looper time and builds
 * GestureUnlockActivity2 from the intent that screen started. draw turns node digits into one
 * touch gesture on the GestureLockView. The tests check that a wrong pattern shows its error
 * count, that the right pattern sends one Login request with the stored credentials and opens
 * MainActivity, and that after five wrong patterns even the right one is refused.
 */
package com.dorlaria.sie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorlaria.TestSupport;
import com.dorlaria.app.VPClient;
import com.dorlaria.standin.StandInServer;
import com.dorlaria.utils.LockUtil;
import com.dorlaria.widget.GestureLockView;
import com.renlero.vchatplus.smom.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Gesture unlock at start: the pattern LockUtil keeps unlocks and logs in with the stored password. */
@RunWith(RobolectricTestRunner.class)
public class GestureUnlockActivity2Test {

    private StandInServer server;
    private GestureUnlockActivity2 lock;
    private GestureLockView pattern;
    private TextView tip;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        server = TestSupport.startServer();
        TestSupport.login();
        assertTrue(LockUtil.saveGesturePwd("1235"));
        assertTrue(LockUtil.setEnableGestureLock(true));
        VPClient.getInstance().setLongToken("LT-1");

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the main looper by 1.5 s of clock time, so work the welcome screen posted runs
        // before its started activity is read.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GestureUnlockActivity2.class.getName(), next.getComponent().getClassName());
        // The gesture screen is built from the welcome screen's own intent, so any extras it
        // carried arrive as in the app.
        lock = Robolectric.buildActivity(GestureUnlockActivity2.class, next).setup().get();
        pattern = (GestureLockView) lock.findViewById(com.lanrilor.sso.tcl.R.id.lockview_gesture_unlock);
        tip = (TextView) lock.findViewById(com.lanrilor.sso.tcl.R.id.text_gesture_unlock_tip);
    }

    /** Draws a path through the nodes, numbered 1 to 9 row by row. */
    private void draw(String nodes) {
        // One third of the view's width is used for rows as well as columns, so the grid is taken
        // to be square.
        float cell = pattern.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        float x = 0, y = 0;
        for (char node : nodes.toCharArray()) {
            // Example: node '6' gives index 5, column 5 % 3 = 2 and row 5 / 3 = 1; with a width of
            // 300 the cell is 100 and the touch lands at (250, 150).
            x = cell * ((node - '1') % 3) + cell / 2;
            y = cell * ((node - '1') / 3) + cell / 2;
            // The first node gets ACTION_DOWN and each later one ACTION_MOVE; all events share one
            // timestamp.
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        // ACTION_UP at the last node's point ends the pattern; an empty string would lift at (0,
        // 0) with no DOWN first.
        pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void rightPatternLogsInWithTheStoredPassword() throws Exception {
        assertEquals("张三", ((TextView) lock.findViewById(R.id.tv_user_name)).getText().toString());
        // "1236" differs from the stored "1235" only in its last node; the tip reports one error
        // through res25.
        draw("1236");
        assertEquals(String.format(lock.getString(R.string.res25), 1), tip.getText().toString());

        int sent = server.received().size();
        draw("1235");
        // Login after unlocking is asynchronous, so the test waits until a started activity is
        // queued.
        TestSupport.waitUntil(() -> shadowOf(lock).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
        // Unlocking sends exactly one request, and the last portal call carries the Login method
        // with the account and password stored from setUp's login.
        assertEquals(sent + 1, server.received().size());
        String login = server.last("/api/dataportal/invoke").body;
        assertTrue(login, login.contains("\"Login\"") && login.contains("\"zhangsan\"") && login.contains("\"123456\""));
    }

    @Test
    public void fiveWrongPatternsBlockTheLock() throws Exception {
        for (int i = 0; i < 5; i++) {
            // "159" is the diagonal, wrong on every try; each try raises the count shown in the
            // tip.
            draw("159");
        }
        assertEquals(String.format(lock.getString(R.string.res25), 5), tip.getText().toString());
        // The error count is kept on the current user, not only in the view.
        assertEquals(5, VPClient.getInstance().getCurrentUser().continueErrorTimes);

        // Even the right pattern is refused while blocked, with the seconds left shown.
        int sent = server.received().size();
        draw("1235");
        // res24's placeholder is replaced by the regex \d+, so the tip matches whatever number of
        // seconds remains.
        assertTrue(tip.getText().toString().matches(String.format(lock.getString(R.string.res24), "\\d+")));
        // A real 300 ms pause plus a looper idle gives any stray asynchronous login time to reach
        // the server before the request count is compared.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(sent, server.received().size());
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertFalse(lock.isFinishing());
    }
}
