/*
 * Drives the QR scanner through Robolectric's fake camera and surface and checks what it returns.
 * frameWith draws a QR code into a synthetic NV21 preview frame. The decode test creates the
 * activity, fires surfaceCreated so that the camera opens and previews, and reads the private
 * camera field. It then delivers frames until the activity finishes, checks the result, and tears
 * down in order so that camera release can be asserted. A second test checks that the status bar
 * colour is given as a resource.
 */
package com.dorlaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The QR scanner: decodes the camera's preview frames and returns the code's text as "result". */
@RunWith(RobolectricTestRunner.class)
public class ScanQrCodeActivityTest {

    /**
     * NV21 needs W*H luma bytes plus half as many interleaved chroma bytes: 640*480 = 307200, plus
     * 153600, gives 460800 bytes per frame.
     */
    private static final int W = 640, H = 480;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
    }

    /** An NV21 preview frame (the camera's default format) showing the given QR code. */
    private static byte[] frameWith(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        byte[] frame = new byte[W * H * 3 / 2];
        // 128 is the zero point of the chroma samples, so the chroma half of the frame stays
        // colourless; only the first W*H luma bytes are drawn below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Centres the 400x400 code: (640-400)/2 = 120 and (480-400)/2 = 40, so frame pixel
                // (120,40) is code module (0,0).
                int cx = x - (W - 400) / 2, cy = y - (H - 400) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < 400 && cy < 400 && code.get(cx, cy);
                // 16 and 235 are the video-range black and white luma levels; pixels outside the
                // code stay white.
                frame[y * W + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    @Test
    public void decodedCodeIsReturned() throws Exception {
        ActivityController<ScanQrCodeActivity> controller = Robolectric.buildActivity(ScanQrCodeActivity.class).setup();
        ScanQrCodeActivity scan = controller.get();
        SurfaceView surface = (SurfaceView) scan.findViewById(R.id.surface_scan);
        // The fake holder never calls its callbacks on its own, so surfaceCreated is fired by
        // hand; the isPreviewing check below shows the camera is opened and previewing from there.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // mCamera is private, so it is read by reflection; renaming that field breaks this test.
        Field field = ScanQrCodeActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        ShadowCamera camera = shadowOf((Camera) field.get(scan));
        assertTrue(camera.isPreviewing());

        // The camera keeps delivering frames: first one without a code, then the code.
        camera.invokePreviewCallback(new byte[W * H * 3 / 2]);
        String json = "{\"configUrl\":\"127.0.0.1:9001\",\"requestUrl\":\"127.0.0.1:9002\"}";
        byte[] frame = frameWith(json);
        // The code frame is delivered again on every check, until the activity is finishing.
        TestSupport.waitUntil(() -> {
            camera.invokePreviewCallback(frame);
            return scan.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(json, shadowOf(scan).getResultIntent().getStringExtra("result"));
        // The surface is destroyed only after the activity is destroyed, the same order as on a
        // device, and the camera must be released by then.
        controller.pause().stop().destroy();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        assertTrue(camera.isReleased());
    }

    @Test
    public void statusBarTakesAColourResource() throws Exception {
        ScanQrCodeActivity scan = Robolectric.buildActivity(ScanQrCodeActivity.class).setup().get();
        // The argument is a colour resource id, not a colour; the resolved colour must be the
        // background of the last view in the decor.
        scan.setStatusBarColor(R.color.title_background);
        ViewGroup decor = (ViewGroup) scan.getWindow().getDecorView();
        assertEquals(scan.getResources().getColor(R.color.title_background),
                ((ColorDrawable) decor.getChildAt(decor.getChildCount() - 1).getBackground()).getColor());
    }
}
