/*
 * Opens ChangePwd2Activity with the intent that the settings screen's change-password row starts,
 * for a user signed in by SIESettingActivityTest.signIn. The tests type the old password and the
 * new one twice. A valid change shows the success toast and updates both the test server's stored
 * password and the encrypted "userPwd" preference. New passwords that differ are refused before
 * any UpdatePassword request is sent. A wrong old password gets the "原密码错误" toast and both stored
 * passwords stay unchanged.
 */
package com.dorlaria.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.dorlaria.sie.activity.SIESettingActivityTest;
import com.dorlaria.utils.EncryptUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Changing the login password from the settings screen (request 17). */
@RunWith(RobolectricTestRunner.class)
public class ChangePwd2ActivityTest {

    private ChangePwd2Activity screen;

    @Before
    public void setUp() throws Exception {
        SIESettingActivityTest.signIn();
        // The screen is built from the very intent the settings row produced, so any extras that
        // row adds are present.
        screen = Robolectric.buildActivity(ChangePwd2Activity.class,
                SIESettingActivityTest.click(SIESettingActivityTest.settings(), R.id.tvChangePwd)).setup().get();
    }

    private void submit(String old, String pwd, String again) {
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.et_new_pwd_again)).setText(again);
        // Old toasts are cleared so the checks that follow see only this submission's toast.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_sure).performClick();
        // Idling the main looper runs posted work, so a local validation toast is shown before
        // submit returns. Server answers can arrive later, which is why some tests still wait for
        // a toast.
        ShadowLooper.idleMainLooper();
    }

    private String password() throws Exception {
        // Reads the first user's "Password" from the test server's data, that is, the password the
        // server currently holds.
        return TestSupport.server().data().getAsJsonArray("users").get(0).getAsJsonObject().get("Password").getAsString();
    }

    @Test
    public void passwordIsChangedWithTheOldOne() throws Exception {
        submit(SIESettingActivityTest.PASSWORD, "abc789", "abc789");
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abc789", password());
        // The app keeps the login password encrypted in preferences; decrypting it must give the
        // new password.
        assertEquals("abc789", EncryptUtils.getInstance().decrypt(SharedPreferencesUtils.getString("userPwd", "")));
    }

    @Test
    public void mistakesAreRefused() throws Exception {
        submit(SIESettingActivityTest.PASSWORD, "abc789", "abc788");
        assertEquals(screen.getString(R.string.two_input_pwd_no_same), ShadowToast.getTextOfLatestToast());
        // The mismatch is caught before any request is made: no request body the server received
        // mentions UpdatePassword.
        assertFalse(TestSupport.server().received().stream().anyMatch(r -> r.body.contains("UpdatePassword")));
        submit("wrong", "abc789", "abc789");
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(SIESettingActivityTest.PASSWORD, password());
        assertEquals(SIESettingActivityTest.PASSWORD,
                EncryptUtils.getInstance().decrypt(SharedPreferencesUtils.getString("userPwd", "")));
    }
}
