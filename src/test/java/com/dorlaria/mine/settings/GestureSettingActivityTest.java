/*
 * Tests GestureSettingActivity, which is opened from the settings screen's gesture row for a
 * signed-in user, together with the edit and reset screens it starts for a result. edit hands the
 * result of GestureLockEditActivity2 back to the settings screen only when the edit screen has
 * finished. A refused drawing therefore leaves the settings untouched, and edit returns the
 * screen's tip text so the test can check it. The tests cover turning the lock on by drawing a new
 * pattern twice, changing it after drawing the old one, resetting it with the login password, and
 * closing it with the current pattern, which also empties the long token.
 */
package com.dorlaria.mine.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.dorlaria.app.VPClient;
import com.dorlaria.sie.activity.SIESettingActivityTest;
import com.dorlaria.utils.LockUtil;
import com.dorlaria.widget.GestureLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock settings (the settings screen's gesture row): set, change, close and reset a pattern. */
@RunWith(RobolectricTestRunner.class)
public class GestureSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        SIESettingActivityTest.signIn();
    }

    /** Draws a pattern (nodes 1-9 row by row) over the view's 3x3 grid with one finger. */
    public static void draw(GestureLockView view, String pattern) {
        // Cells are square and sized from the shorter side, and the grid is centred. For example,
        // a 300x450 view gives 100-pixel cells with left 0 and top 75.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - cell * 3) / 2, top = (view.getHeight() - cell * 3) / 2;
        long t = SystemClock.uptimeMillis();
        // Runs one step past the pattern. Step 0 is ACTION_DOWN on the first node, the middle
        // steps are ACTION_MOVE to each next node, and the last step is ACTION_UP on the last node
        // again, because min clamps the index. For "1235" this gives DOWN on 1, MOVE to 2, 3 and
        // 5, then UP on 5.
        for (int i = 0; i <= pattern.length(); i++) {
            // Node digits 1-9 become indexes 0-8, with column node % 3 and row node / 3. For
            // example, '5' is index 4, which is column 1, row 1: the centre cell.
            int node = pattern.charAt(Math.min(i, pattern.length() - 1)) - '1';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == pattern.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times advance 1 ms per step from t, so each event comes after the one before
            // it.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    left + cell * (node % 3) + cell / 2, top + cell * (node / 3) + cell / 2, 0));
        }
        // Lets the view's and the activity's posted work run before the caller checks the outcome.
        ShadowLooper.idleMainLooper();
    }

    /** The settings screen's gesture row opens this screen. */
    static GestureSettingActivity open() {
        Intent intent = SIESettingActivityTest.click(SIESettingActivityTest.settings(), R.id.reallayout_setting_gesture_password);
        return Robolectric.buildActivity(GestureSettingActivity.class, intent).setup().get();
    }

    /** Runs the edit screen the settings screen started, draws the patterns, and hands its result back. */
    static String edit(GestureSettingActivity settings, String... patterns) {
        // The edit screen is whatever the settings screen last started for a result, so edit must
        // be called right after the click that starts it.
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        GestureLockEditActivity2 edit = Robolectric.buildActivity(GestureLockEditActivity2.class, intent).setup().get();
        for (String pattern : patterns) {
            draw((GestureLockView) edit.findViewById(R.id.lockview_gesture), pattern);
        }
        // Only a finished edit screen has a result to deliver; if it has not finished, the drawing
        // was refused.
        if (edit.isFinishing()) {
            shadowOf(settings).receiveResult(intent, shadowOf(edit).getResultCode(), null);
        }
        // The tip text holds the screen's last message, such as the draw-again failure.
        return ((TextView) edit.findViewById(R.id.txt_gesture_lock)).getText().toString();
    }

    private static boolean enabled() {
        return VPClient.getInstance().getCurrentUser().enableGesture;
    }

    @Test
    public void firstPatternIsDrawnTwiceAndTurnsTheLockOn() throws Exception {
        GestureSettingActivity settings = open();
        Switch lock = settings.findViewById(R.id.switch_enable_lock);
        settings.findViewById(R.id.ll_enable_lock).performClick();
        // The row first asks in a PublicDialog; its right button goes on to the edit screen.
        SIESettingActivityTest.tapDialog(R.id.public_dialog_right);
        // Too short, then a second draw that differs: the screen stays and says so.
        assertEquals(settings.getString(R.string.setting_gesturelock_draw_again_fail), edit(settings, "123", "1235", "1236"));
        // After the refused attempt no pattern is saved ("-1") and the switch stays off.
        assertEquals("-1", LockUtil.getGesturePwd());
        assertFalse(lock.isChecked());
        settings.findViewById(R.id.ll_enable_lock).performClick();
        SIESettingActivityTest.tapDialog(R.id.public_dialog_right);
        // Drawing the same pattern twice saves it, enables the lock, turns the switch on and shows
        // the res12 toast.
        edit(settings, "1235", "1235");
        assertEquals("1235", LockUtil.getGesturePwd());
        assertTrue(enabled());
        assertTrue(lock.isChecked());
        assertEquals(settings.getString(R.string.res12), ShadowToast.getTextOfLatestToast());
        // The lock comes with a long token for logging in again by pattern (request 14).
        TestSupport.waitUntil(() -> VPClient.getInstance().getLongToken().startsWith("LT-"));
    }

    @Test
    public void patternIsChangedAfterTheOldOne() {
        LockUtil.saveGesturePwd("1235");
        GestureSettingActivity settings = open();
        settings.findViewById(R.id.tv_edit_gesture_lock).performClick();
        // A first drawing that does not match the saved pattern is refused, and its tip is
        // returned.
        assertEquals(settings.getString(R.string.setting_gesturelock_draw_orginal_fail), edit(settings, "7895"));
        settings.findViewById(R.id.tv_edit_gesture_lock).performClick();
        // The old pattern is drawn first, then the new one twice.
        edit(settings, "1235", "7895", "7895");
        assertEquals("7895", LockUtil.getGesturePwd());
        assertEquals(settings.getString(R.string.res14), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetTakesTheLoginPasswordOnly() throws Exception {
        LockUtil.saveGesturePwd("1235");
        LockUtil.setEnableGestureLock(true);
        GestureSettingActivity settings = open();
        settings.findViewById(R.id.tv_reset_gesture_lock).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Reset starts GestureLockResetActivity for a result; it is built from that intent so its
        // result can be handed back.
        GestureLockResetActivity reset = Robolectric.buildActivity(GestureLockResetActivity.class, intent).setup().get();
        EditText password = reset.findViewById(R.id.et_pwd);
        password.setText("wrong");
        reset.findViewById(R.id.btn_reset).performClick();
        // The password check does not complete within the click. A wrong password shows res18 and
        // leaves the reset screen open.
        TestSupport.waitUntil(() -> reset.getString(R.string.res18).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());
        password.setText(SIESettingActivityTest.PASSWORD);
        reset.findViewById(R.id.btn_reset).performClick();
        TestSupport.waitUntil(reset::isFinishing);
        // Handing the reset result to the settings screen is what clears the pattern, disables the
        // lock and turns the switch off.
        shadowOf(settings).receiveResult(intent, shadowOf(reset).getResultCode(), null);
        assertEquals("-1", LockUtil.getGesturePwd());
        assertFalse(enabled());
        assertFalse(((Switch) settings.findViewById(R.id.switch_enable_lock)).isChecked());
        assertEquals(settings.getString(R.string.res15), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockIsClosedWithTheCurrentPattern() {
        LockUtil.saveGesturePwd("1235");
        LockUtil.setEnableGestureLock(true);
        // A non-empty long token is set so the test can see it being cleared when the lock is
        // closed.
        VPClient.getInstance().setLongToken("token");
        GestureSettingActivity settings = open();
        Switch lock = settings.findViewById(R.id.switch_enable_lock);
        assertTrue(lock.isChecked());
        settings.findViewById(R.id.ll_enable_lock).performClick();
        // Drawing a pattern other than the current one leaves the lock enabled.
        edit(settings, "1478");
        assertTrue(enabled());
        settings.findViewById(R.id.ll_enable_lock).performClick();
        edit(settings, "1235");
        assertFalse(enabled());
        assertFalse(lock.isChecked());
        // Closing the lock with the current pattern also empties the long token.
        assertEquals("", VPClient.getInstance().getLongToken());
    }
}
