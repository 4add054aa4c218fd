/*
 * Tests the scanner plugin by playing the scanner service's broadcast. scan() sends the code bytes
 * with a declared length and idles the main looper so the receiver runs. A StartScan call stays
 * unanswered until a good scan arrives, and then it gets the code and a beep. The tests also check
 * that a later call does not take a pending reply, and that scans with a wrong length or scans
 * after CloseAll get no answer. setUp clears the helper's static instance so each test opens the
 * scanner anew.
 */
package com.dorlaria.softscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.dorlaria.appshop.H5Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The handheld's laser scanner: a call is answered by the next scan the scanner service broadcasts, with a beep. */
@RunWith(RobolectricTestRunner.class)
public class SoftScanPluginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        TestSupport.setStatic(SoftScanHelper.class, "_Helper", null);
    }

    /** What the device's scanner service sends after a scan: the bytes (key "barocode", sic) and their length. */
    private static void scan(String code, int length) {
        // The reply is cut to length bytes, so any bytes past that length are dropped.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("scan.rcv.message")
                .putExtra("barocode", code.getBytes()).putExtra("length", length));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startScanAnswersTheNextScanWithABeep() throws Exception {
        H5Activity h5 = TestSupport.startH5();
        TestSupport.Replies replies = TestSupport.exec(h5, "SoftScanPlugin", "StartScan", "[]");
        // There is no reply yet because StartScan waits for a scan.
        assertEquals(null, replies.first());

        scan("6901234567892XYZ", 13);
        // Length 13 keeps the first 13 characters of "6901234567892XYZ", which gives
        // "6901234567892".
        assertEquals("OK 6901234567892", replies.first());
        // The beep is the msg raw resource, played on the sound pool.
        assertTrue(shadowOf(UtilSound.sp).wasResourcePlayed(R.raw.msg));
    }

    @Test
    public void aLaterCallDoesNotTakeTheScanOfAPendingStartScan() throws Exception {
        H5Activity h5 = TestSupport.startH5();
        TestSupport.Replies start = TestSupport.exec(h5, "SoftScanPlugin", "StartScan", "[]");
        // ChangeMode0 is called while StartScan is pending, and the scan still answers StartScan.
        TestSupport.exec(h5, "SoftScanPlugin", "ChangeMode0", "[]");
        scan("789", 3);
        assertEquals("OK 789", start.first());
    }

    @Test
    public void badScansAndScansAfterCloseAllAreNotAnswered() throws Exception {
        H5Activity h5 = TestSupport.startH5();
        TestSupport.Replies replies = TestSupport.exec(h5, "SoftScanPlugin", "StartScan", "[]");
        // A length of 4 for three bytes is more than was sent, so the scan is dropped and the call
        // stays unanswered.
        scan("123", 4);
        assertEquals(null, replies.first());

        // After CloseAll, even a good scan answers nothing.
        TestSupport.exec(h5, "SoftScanPlugin", "CloseAll", "[]");
        scan("123", 3);
        assertEquals(null, replies.first());
        // the next call opens the scanner again
        replies = TestSupport.exec(h5, "SoftScanPlugin", "StartScan", "[]");
        scan("456", 3);
        assertEquals("OK 456", replies.first());
    }
}
