/*
 * Runs a single-shot camera screen. surfaceCreated opens the camera and starts a portrait preview,
 * and the button calls takePicture. Its JPEG callback writes the bytes to a new file and finishes
 * with the path. surfaceDestroyed releases the camera again. The static startPreview and release
 * helpers hold the setup and teardown steps so other camera screens can share them.
 */
package com.dorlaria.camera.opencamera;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.file.FilePathConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one photo with the back camera, writes it as a JPEG under the user's image folder and
 * returns its path in the extra "filePath" with RESULT_OK.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Null before surfaceCreated, after surfaceDestroyed, or when opening failed. takePicture
     * returns early in those cases.
     */
    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ((SurfaceView) findViewById(R.id.surface_camera)).getHolder().addCallback(this);
        findViewById(R.id.btn_camera_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
    }

    @Override
    protected void registerRequestHandler() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() returns null when the device has no back camera. startPreview then
            // throws, and the catch below closes the screen.
            mCamera = Camera.open();
            startPreview(mCamera, holder);
        } catch (Exception e) {
            e.printStackTrace();
            // Releases whatever was opened before finishing, so a half-set-up camera is not left
            // held by this screen.
            mCamera = release(mCamera);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Resetting the field to null here makes a button press after the surface is gone do
        // nothing.
        mCamera = release(mCamera);
    }

    /** A portrait preview of the opened camera on holder, focusing continuously where it can (the QR scanner's too). */
    public static void startPreview(Camera camera, SurfaceHolder holder) throws IOException {
        // Turns the preview 90 degrees for a portrait screen. setRotation below does the same for
        // the saved JPEG, so the photo matches what was shown.
        camera.setDisplayOrientation(90);
        Camera.Parameters params = camera.getParameters();
        params.setRotation(90);
        // Continuous focus is set only when the device lists it, because setParameters throws on
        // an unsupported focus mode.
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(params);
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    /** Stops the preview and its frame callback and releases the camera, if there is one; null, for the caller's field. */
    public static Camera release(Camera camera) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
        return null;
    }

    private void takePicture() {
        if (mCamera == null) {
            return;
        }
        // Only the JPEG callback is given. The shutter and raw callbacks are null.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File dir = new File(FilePathConstants.APP_IMAGE_ROOT_PATH);
                dir.mkdirs();
                // The name comes from the current millisecond, so each shot gets its own file.
                File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // The inner finally closes the stream even when the write fails. The outer
                    // catch handles failures both in opening the file and in writing it.
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(getString(R.string.camera_save_fail));
                    // The preview stops once a picture is taken, so it is restarted here to let
                    // the user try again.
                    camera.startPreview();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("filePath", file.getAbsolutePath());
                // A result is set only after the file was written. On failure the screen stays
                // open and sets no result.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
