/*
 * Tests the gesture unlock screen for a signed-in user whose saved pattern is "1235" and whose
 * gesture lock is on. appReturns sends a settings screen to the background and brings it back,
 * then returns the activity it started. lockScreenOnReturn builds GestureUnLockActivity from that
 * intent. The tests check that only the saved pattern finishes the screen with RESULT_OK. A login
 * started from the forgot link clears the pattern and the lock. A screen-on broadcast over
 * MainActivity also starts the lock screen.
 */
package com.dorlaria.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.sie.activity.SIESettingActivity;
import com.dorlaria.sie.activity.SIESettingActivityTest;
import com.dorlaria.utils.GestureLockUtil;
import com.dorlaria.utils.LockUtil;
import com.dorlaria.widget.GestureLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static com.dorlaria.mine.settings.GestureSettingActivityTest.draw;

/** The gesture lock screen that BaseActivity puts in front of the app when the lock is on. */
@RunWith(RobolectricTestRunner.class)
public class GestureUnLockActivityTest {

    @Before
    public void setUp() throws Exception {
        SIESettingActivityTest.signIn();
        // Pattern and lock are set before any screen is built, so the first return already finds
        // the lock on.
        LockUtil.saveGesturePwd("1235");
        LockUtil.setEnableGestureLock(true);
    }

    /** The app goes to the background and comes back: what the screen it returns to starts. */
    static Intent appReturns() {
        // The pause, stop, restart, start and resume sequence plays leaving and reopening the app.
        // The method returns the next activity the screen started, or null if it started none.
        ActivityController<SIESettingActivity> app = Robolectric.buildActivity(SIESettingActivity.class).setup();
        app.pause().stop().restart().start().resume();
        return shadowOf(app.get()).getNextStartedActivity();
    }

    static GestureUnLockActivity lockScreenOnReturn() {
        Intent next = appReturns();
        // Fails straight away if the return did not start the gesture lock screen.
        assertEquals(GestureUnLockActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(GestureUnLockActivity.class, next).setup().get();
    }

    @Test
    public void returningAppIsUnlockedOnlyByThePattern() {
        GestureUnLockActivity lock = lockScreenOnReturn();
        GestureLockView view = lock.findViewById(R.id.lockview_gesture_unlock);
        // A wrong pattern keeps the screen up and shows the fail tip.
        draw(view, "1478");
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.setting_gestureunlock_fail),
                ((TextView) lock.findViewById(R.id.text_gesture_unlock_tip)).getText().toString());
        draw(view, "1235");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    @Test
    public void forgottenPatternIsClearedByLoggingInAgain() {
        GestureUnLockActivity lock = lockScreenOnReturn();
        lock.findViewById(R.id.text_gesture_unlock_forgetpwd).performClick();
        Intent login = shadowOf(lock).getNextStartedActivityForResult().intent;
        // The login is started for a result with the login action and isUnlockGesture set to true.
        assertEquals(ActionConstans.ACTION_LOGIN_USER, login.getAction());
        assertTrue(login.getBooleanExtra("isUnlockGesture", false));
        shadowOf(lock).receiveResult(login, Activity.RESULT_OK, null);
        assertFalse(GestureLockUtil.getInstance().isLocked("zhangsan"));
        // A successful login clears the saved pattern to "-1", the same value the settings tests
        // expect when no pattern is saved.
        assertEquals("-1", LockUtil.getGesturePwd());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void screenOnOverTheMainScreenPutsUpTheLockScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The empty loop pops every activity the main screen started during setup, so the next
        // check sees only what the broadcast starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen started on its own
        }
        // The screen-on broadcast is delivered through the main looper, so the looper is idled
        // before the started activity is read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GestureUnLockActivity.class.getName(), next.getComponent().getClassName());
    }
}
