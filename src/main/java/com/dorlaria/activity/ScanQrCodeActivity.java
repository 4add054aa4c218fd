/*
 * Opens the camera once the preview surface exists and asks for one preview frame at a time. Each
 * frame is decoded in an AsyncTask by a shared MultiFormatReader limited to QR codes. The decoding
 * flag and setOneShotPreviewCallback keep at most one frame in work, because the next frame is
 * requested only after the previous decode found nothing. The camera is released when the surface
 * goes away, and a found text ends the screen with RESULT_OK.
 */
package com.dorlaria.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorlaria.R;
import com.dorlaria.camera.opencamera.CameraActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Camera screen that decodes a QR code (zxing) from the preview and returns its text in the
 * extra "result" with RESULT_OK.
 */
public class ScanQrCodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String RESULT = "result";

    /**
     * Null until the surface is created and after release; onPreviewFrame and onPostExecute check
     * it so no callback goes to a released camera.
     */
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * The hints are set once in onCreate, and decodeWithState reuses them for every frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean decoding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_code);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        // Trying only QR_CODE saves work on each frame; the text is read as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        mHolder = ((SurfaceView) findViewById(R.id.surface_scan)).getHolder();
        mHolder.addCallback(this);
    }

    @Override
    protected void registerRequestHandler() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            CameraActivity.startPreview(mCamera, holder);
            // One-shot means only the next frame is delivered; onPostExecute asks again when that
            // frame has no code.
            mCamera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            toast(getString(R.string.no_camera));
            mCamera = CameraActivity.release(mCamera);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCamera = CameraActivity.release(mCamera);
    }

    /**
     * Each preview frame is decoded off the UI thread; a frame without a code asks for the next one.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive while a decode runs, or after the camera is released, are ignored.
        if (decoding || mCamera == null) {
            return;
        }
        decoding = true;
        // The preview size is read here, on the UI thread, while the camera is known to be open.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Decoding runs on a worker thread so the preview stays responsive.
                return decode(data, width, height);
            }

            @Override
            protected void onPostExecute(String text) {
                // Cleared on the UI thread before the next frame is requested, so that frame is
                // not ignored.
                decoding = false;
                if (text != null) {
                    Intent intent = new Intent();
                    intent.putExtra(RESULT, text);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (mCamera != null) {
                    mCamera.setOneShotPreviewCallback(ScanQrCodeActivity.this);
                }
            }
        }.execute();
    }

    private String decode(byte[] data, int width, int height) {
        try {
            // The whole frame is the crop area; the first width*height bytes are read as
            // luminance, which is the Y plane of the camera's default NV21 format.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // reset clears the reader's per-decode state after both success and failure, so each
            // frame starts fresh.
            reader.reset();
        }
    }
}
