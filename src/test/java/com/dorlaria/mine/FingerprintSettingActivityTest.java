/*
 * Covers the fingerprint lock for the signed-in user "zhangsan". The settings row opens
 * FingerprintSettingActivity. Its switch turns the lock on only after the login password is
 * confirmed in a PublicDialog, and turns it off only after FingerprintUnLockActivity returns
 * RESULT_OK. setUp enables the app flag and uses Robolectric shadows to give the device the
 * permission, fingerprint hardware, one enrolled finger and a secure keyguard.
 * FingerprintLockUtil's static instance is cleared before and after each test. The tests also
 * check that a returning app opens the fingerprint unlock screen, which stays up after a failed
 * match and finishes with RESULT_OK after a match or a new login.
 */
package com.dorlaria.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.sie.activity.SIESettingActivity;
import com.dorlaria.sie.activity.SIESettingActivityTest;
import com.dorlaria.utils.FingerprintLockUtil;
import com.dorlaria.widget.PublicDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The fingerprint lock: its settings row (when the app allows it), turning it on and off, and its lock screen. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintSettingActivityTest {

    /**
     * Robolectric's shadow of the platform FingerprintManager. It sets up hardware and enrolment,
     * and it triggers match results for the unlock screen.
     */
    private ShadowFingerprintManager fingerprints;

    @Before
    public void setUp() throws Exception {
        SIESettingActivityTest.signIn();
        // The static "instance" field is cleared by reflection so this test does not reuse a
        // FingerprintLockUtil object from an earlier test.
        TestSupport.setStatic(FingerprintLockUtil.class, "instance", null);
        // With this flag set, the settings screen shows the fingerprint row; open() asserts that
        // the row is visible.
        AppConfigConstance.isFingerprintLock = true;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        // Every device condition is set to its ready state: permission, hardware feature, detected
        // hardware, one enrolled finger and a secure keyguard.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
    }

    @After
    public void tearDown() throws Exception {
        // The flag is static, so it is reset here to keep it from staying on for later tests in
        // the same process.
        AppConfigConstance.isFingerprintLock = false;
        TestSupport.setStatic(FingerprintLockUtil.class, "instance", null);
    }

    /**
     * Reaches the fingerprint screen the way a user does: through the visible settings row and the
     * intent its click starts.
     */
    private static FingerprintSettingActivity open() {
        SIESettingActivity settings = SIESettingActivityTest.settings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.reallayout_setting_fingerprint).getVisibility());
        Intent intent = SIESettingActivityTest.click(settings, R.id.reallayout_setting_fingerprint);
        return Robolectric.buildActivity(FingerprintSettingActivity.class, intent).setup().get();
    }

    /** Turns the switch on and answers the password check with the given password. */
    private static void turnOn(Switch lock, String password) {
        lock.setChecked(true);
        // The password dialog appears through posted main-thread work, so the looper is idled
        // before the dialog is looked up.
        ShadowLooper.idleMainLooper();
        // The password field is the last child of the dialog's content container, and the dialog's
        // left button submits it.
        FrameLayout content = SIESettingActivityTest.shown(PublicDialog.class, d -> true)
                .findViewById(R.id.public_dialog_content_container);
        ((EditText) content.getChildAt(content.getChildCount() - 1)).setText(password);
        SIESettingActivityTest.tapDialog(R.id.public_dialog_left);
    }

    @Test
    public void lockIsTurnedOnOnlyWithTheLoginPassword() {
        FingerprintSettingActivity setting = open();
        Switch lock = setting.findViewById(R.id.switch_fingerprint_setting);
        turnOn(lock, "wrong");
        assertEquals(setting.getString(R.string.toast_fingerprint_setting_checkuser_error), ShadowToast.getTextOfLatestToast());
        // A wrong password shows the checkuser error toast, leaves the switch off and leaves the
        // user unlocked.
        assertFalse(lock.isChecked());
        assertFalse(FingerprintLockUtil.getInstance().isLocked("zhangsan"));
        turnOn(lock, SIESettingActivityTest.PASSWORD);
        assertTrue(lock.isChecked());
        assertTrue(FingerprintLockUtil.getInstance().isLocked("zhangsan"));
    }

    @Test
    public void returningAppAsksForTheFingerAndTheLockIsTurnedOffWithIt() {
        // Marks zhangsan as locked directly, without going through the settings screen.
        FingerprintLockUtil.getInstance().lock("zhangsan");
        Intent next = GestureUnLockActivityTest.appReturns();
        // With the fingerprint lock on, returning to the app starts FingerprintUnLockActivity, not
        // the gesture lock screen.
        assertEquals(FingerprintUnLockActivity.class.getName(), next.getComponent().getClassName());
        FingerprintUnLockActivity unlock = Robolectric.buildActivity(FingerprintUnLockActivity.class, next).setup().get();
        // The shadow reports a failed match to the callback the unlock screen registered; idling
        // the looper lets that callback run.
        fingerprints.authenticationFails();
        ShadowLooper.idleMainLooper();
        assertFalse(unlock.isFinishing());
        fingerprints.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());

        FingerprintSettingActivity setting = open();
        Switch lock = setting.findViewById(R.id.switch_fingerprint_setting);
        assertTrue(lock.isChecked());
        lock.setChecked(false);
        // Switching off does not clear the lock at once. It starts FingerprintUnLockActivity for a
        // result, with type TYPE_CLEARCLOCK.
        Intent confirm = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(FingerprintUnLockActivity.TYPE_CLEARCLOCK, confirm.getIntExtra("type", 0));
        // A cancelled confirmation puts the switch back on and keeps the lock.
        shadowOf(setting).receiveResult(confirm, Activity.RESULT_CANCELED, null);
        assertTrue(lock.isChecked());
        assertTrue(FingerprintLockUtil.getInstance().isLocked("zhangsan"));
        lock.setChecked(false);
        // The second attempt is answered with RESULT_OK, and that clears the lock.
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertFalse(FingerprintLockUtil.getInstance().isLocked("zhangsan"));
    }

    @Test
    public void forgottenFingerIsReplacedByLoggingInAgain() {
        FingerprintLockUtil.getInstance().lock("zhangsan");
        FingerprintUnLockActivity unlock = Robolectric.buildActivity(FingerprintUnLockActivity.class,
                GestureUnLockActivityTest.appReturns()).setup().get();
        // The forgot link starts a login for a result. A RESULT_OK from that login finishes the
        // unlock screen with RESULT_OK too.
        unlock.findViewById(R.id.text_gesture_unlock_forgetpwd).performClick();
        Intent login = shadowOf(unlock).getNextStartedActivityForResult().intent;
        shadowOf(unlock).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
    }
}
