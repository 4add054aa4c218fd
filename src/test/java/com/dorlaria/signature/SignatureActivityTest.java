/*
 * Tests the signature flow that the signing plugin starts. setUp starts the test server, logs in,
 * calls sign from the page, and builds SignatureActivity from the exact intent the page started,
 * so the screen's result can later be fed back to the page. sign() draws one stroke on the palette
 * with touch events. The tests check the upload and the web path the page gets, that a failed
 * upload keeps the screen open, and that with no network nothing is saved and a cancel sends the
 * page nothing.
 */
package com.dorlaria.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** SignturePlugin's "sign": the signature screen, its upload through the queue, and the web path the page gets. */
@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

    private StandInServer server;
    private H5Activity h5;
    private TestSupport.Replies replies;
    private Intent started;
    private SignatureActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        server = TestSupport.startServer();
        TestSupport.login();
        h5 = TestSupport.startH5();
        replies = TestSupport.exec(h5, "SignturePlugin", "sign", "[]");
        started = shadowOf(h5).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), started.getComponent().getClassName());
        // The screen is built from the started intent, not a fresh one, so it sees whatever extras
        // the plugin set.
        screen = Robolectric.buildActivity(SignatureActivity.class, started).setup().get();
    }

    private void sign() {
        View palette = screen.findViewById(R.id.palette);
        // Down, move and up events at increasing times make a single continuous stroke.
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 80, 0));
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 60, 0));
    }

    @Test
    public void savedSignatureIsUploadedAndItsWebPathGoesToThePage() throws Exception {
        sign();
        // Clicking right_tv saves the drawing and starts the upload.
        screen.findViewById(R.id.right_tv).performClick();
        // The upload runs off the test thread, and the screen finishes once it succeeds.
        TestSupport.waitUntil(() -> screen.isFinishing());

        // The "result" extra holds the web path under /upload/ on the test server.
        String webPath = shadowOf(screen).getResultIntent().getStringExtra("result");
        assertTrue(webPath.startsWith("http://" + server.address() + "/upload/"));
        // The uploaded file is named after the last segment of the web path.
        File uploaded = new File(server.uploadDir(), webPath.substring(webPath.lastIndexOf('/') + 1));
        Bitmap image = BitmapFactory.decodeFile(uploaded.getPath());
        // The image is as wide as the palette view, so it is saved at view size.
        assertEquals(screen.findViewById(R.id.palette).getWidth(), image.getWidth());
        assertTrue(uploaded.getName().endsWith(".jpg"));
        // Exactly one file is left in the image cache after saving.
        assertEquals(new File(FilePathConstants.APP_IMAGE_CACHE_PATH).list().length, 1);
        // The upload showed its progress, and the dialog is gone once done.
        int progress = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                progress++;
                assertFalse(dialog.isShowing());
            }
        }
        // Exactly one progress dialog was shown, and it is no longer showing at the end.
        assertEquals(1, progress);

        shadowOf(h5).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Quotes are stripped because the reply may carry the path as a JSON string.
        assertEquals("OK " + webPath, replies.first().replace("\"", ""));
    }

    @Test
    public void failedUploadKeepsTheScreenOpen() throws Exception {
        // Stopping the server makes the upload fail; the screen then shows a toast instead of
        // finishing.
        server.stop();
        sign();
        screen.findViewById(R.id.right_tv).performClick();
        TestSupport.waitUntil(() -> "图片上传失败.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void withoutNetworkNothingIsSavedAndCancelAnswersNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so saving stops before any file is written.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sign();
        screen.findViewById(R.id.right_tv).performClick();
        assertEquals(screen.getString(R.string.request_nonetwork), ShadowToast.getTextOfLatestToast());
        String[] saved = new File(FilePathConstants.APP_IMAGE_CACHE_PATH).list();
        // The cache folder may not exist at all, in which case list() returns null.
        assertTrue(saved == null || saved.length == 0);

        // The user gives up: the page gets no answer.
        screen.findViewById(R.id.left_cancel).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(h5).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Cancel finishes the screen, and feeding its result to the page produces no reply.
        assertTrue(replies.results.isEmpty());
    }
}
