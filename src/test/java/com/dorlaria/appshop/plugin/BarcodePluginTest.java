/*
 * Robolectric test of the BarcodePlugin scanCode action as an H5 page calls it through
 * TestSupport.exec. The plugin starts ScanQrCodeActivity for a result; feeding a result back into
 * the H5 activity makes the plugin reply, "OK" with the scanned text and a kept callback on
 * success, or "ERROR cancelled" when the user leaves without a code.
 */
package com.dorlaria.appshop.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorlaria.TestSupport;
import com.dorlaria.activity.ScanQrCodeActivity;
import com.dorlaria.appshop.H5Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** scanCode: the page opens the scanner screen and gets the scanned text back, the callback kept for more. */
@RunWith(RobolectricTestRunner.class)
public class BarcodePluginTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a reset process.
        TestSupport.resetProcess();
    }

    @Test
    public void scanCodeAnswersTheScannedText() throws Exception {
        H5Activity h5 = TestSupport.startH5();
        TestSupport.Replies replies = TestSupport.exec(h5, "BarcodePlugin", "scanCode", "[]");
        // The intent is taken as started for a result, so the request code stays attached and
        // receiveResult can route the answer back to the plugin.
        ShadowActivity.IntentForResult scan = shadowOf(h5).getNextStartedActivityForResult();
        assertEquals(ScanQrCodeActivity.class.getName(), scan.intent.getComponent().getClassName());

        // Simulates the scanner finishing with RESULT_OK and the text under
        // ScanQrCodeActivity.RESULT.
        shadowOf(h5).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(ScanQrCodeActivity.RESULT, "6901234567892"));
        assertEquals("OK 6901234567892", replies.first());
        // The callback is kept after the reply, so the page's callback stays open for further
        // messages.
        assertTrue(replies.results.get(0).getKeepCallback());

        // The user leaves the scanner without a code.
        TestSupport.Replies cancelled = TestSupport.exec(h5, "BarcodePlugin", "scanCode", "[]");
        // A cancelled scanner with no data intent gives the error reply.
        shadowOf(h5).receiveResult(shadowOf(h5).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("ERROR cancelled", cancelled.first());
    }
}
