/*
 * Robolectric tests of CameraPlugin actions that a page calls through TestSupport.exec: picking
 * photos from the gallery, taking a photo, watermarked copies, uploads, and picking a file. Each
 * test execs an action, reads the activity the plugin started, writes a real JPEG with photo where
 * a file is needed, and returns a result to the H5 activity with answer or receiveResult. Replies
 * are then parsed as JSON, either an object with an "images" array or an array of file objects,
 * and upload tests compare the file the server stored with the local file.
 */
package com.dorlaria.appshop.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.dorlaria.activity.ImageSelectorActivity;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.camera.opencamera.CameraActivity;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.filepicker.FilePickerActivity;
import com.dorlaria.standin.StandInServer;
import com.dorlaria.utils.FileUploadUtil;
import com.dorlaria.widget.DownloadDialog;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/** CameraPlugin as a page calls it: gallery, camera or file picker, then the paths or their upload. */
@RunWith(RobolectricTestRunner.class)
public class CameraPluginTest {

    /**
     * The page's activity, started fresh for each test after the process reset.
     */
    private H5Activity h5;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        h5 = TestSupport.startH5();
    }

    /** A JPEG photo at path (or a new one in DCIM); noisy pixels make it large. */
    static String photo(String path, int w, int h, boolean noise) throws Exception {
        int[] pixels = new int[w * h];
        // A fixed seed makes the noise, and so the JPEG's size, the same on every run.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Noise sets random RGB with full alpha so the JPEG compresses badly; white pixels
            // compress small. An 800 by 600 noisy photo exceeds the 300 KB the compression test
            // relies on.
            pixels[i] = noise ? 0xFF000000 | random.nextInt(0xFFFFFF) : 0xFFFFFFFF;
        }
        File file = new File(path != null ? path
                : Environment.getExternalStorageDirectory() + "/DCIM/p" + System.nanoTime() + ".jpg");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 keeps the file as large as the pixels allow.
        Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file.getPath();
    }

    /** The screen the plugin started hands back data, as Android returns it to the page's activity. */
    private Intent answer(Intent data) {
        // Takes the next activity the plugin started, returns RESULT_OK with the given data, and
        // hands back the started intent so a caller can check its extras.
        Intent started = shadowOf(h5).getNextStartedActivity();
        shadowOf(h5).receiveResult(started, Activity.RESULT_OK, data);
        return started;
    }

    static JSONArray images(TestSupport.Replies replies) throws Exception {
        // Waits for the first reply, then reads its "images" array; calling this again reads the
        // same first reply.
        TestSupport.waitUntil(() -> !replies.results.isEmpty());
        return new JSONObject(replies.results.get(0).getMessage()).getJSONArray("images");
    }

    @Test
    public void selectPhotoReturnsTheGalleryChoice() throws Exception {
        TestSupport.Replies replies = TestSupport.exec(h5, "CameraPlugin", "selectPhotoWidthConfig",
                "[{\"maxNum\":3,\"showCamera\":true}]");
        Intent started = shadowOf(h5).getNextStartedActivity();
        // The maxNum argument becomes the MaxSelectNum extra, next to a select mode of 1 and the
        // ShowCamera flag.
        assertEquals(3, started.getIntExtra("MaxSelectNum", 0));
        assertEquals(1, started.getIntExtra("SelectMode", 0));
        assertTrue(started.getBooleanExtra("ShowCamera", false));

        // The selector screen opens the gallery and returns what the user picked there.
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, started).setup().get();
        assertEquals(PictureSelectorActivity.class.getName(),
                shadowOf(selector).getNextStartedActivity().getComponent().getClassName());
        String a = photo(null, 40, 30, false);
        String b = photo(null, 40, 30, false);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (String path : new String[]{a, b}) {
            LocalMedia media = new LocalMedia();
            media.setPath(path);
            picked.add(media);
        }
        // Calls the gallery's static result listener directly, as the gallery would when the user
        // confirms these two photos.
        PictureSelectionConfig.listener.onResult(picked);
        assertTrue(selector.isFinishing());
        // Forwards the selector's result code and intent to the H5 activity, as Android would on
        // its return.
        shadowOf(h5).receiveResult(started, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The paths come back in the order picked.
        assertEquals(a, images(replies).getString(0));
        assertEquals(b, images(replies).getString(1));
        assertTrue(replies.results.get(0).getKeepCallback());
    }

    @Test
    public void takePhotoReturnsTheCameraFileAndCompressesOnlyWhenAsked() throws Exception {
        // Android 11 and later: the system camera writes to a file shared through the app's FileProvider.
        TestSupport.Replies plain = TestSupport.exec(h5, "CameraPlugin", "takePhoto", "[]");
        Intent camera = shadowOf(h5).getNextStartedActivity();
        // The capture intent's output URI is served by the package's ".luckProvider" authority.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(h5.getPackageName() + ".luckProvider",
                ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // The plugin names the output path in the "filePath" extra; the test writes a large noisy
        // photo there, as the camera would.
        String shot = photo(camera.getStringExtra("filePath"), 800, 600, true);
        assertTrue(new File(shot).length() > 300 * 1024);
        // Null data: the plugin takes the photo from the path it requested.
        shadowOf(h5).receiveResult(camera, Activity.RESULT_OK, null);
        // Without isCompression the reply holds the camera file itself, over 300 KB.
        assertEquals(shot, images(plain).getString(0));

        TestSupport.Replies compressed = TestSupport.exec(h5, "CameraPlugin", "takePhoto", "[{\"isCompression\":true}]");
        camera = shadowOf(h5).getNextStartedActivity();
        shot = photo(camera.getStringExtra("filePath"), 800, 600, true);
        shadowOf(h5).receiveResult(camera, Activity.RESULT_OK, null);
        File small = new File(images(compressed).getString(0));
        // With compression the reply names a new file in the image cache folder, at most 300 KB
        // and not empty.
        assertNotEquals(shot, small.getPath());
        assertEquals(new File(FilePathConstants.APP_IMAGE_CACHE_PATH), small.getParentFile());
        assertTrue(small.length() > 0 && small.length() <= 300 * 1024);

        // The camera was left without a photo.
        TestSupport.Replies none = TestSupport.exec(h5, "CameraPlugin", "takePhoto", "[]");
        camera = shadowOf(h5).getNextStartedActivity();
        shadowOf(h5).receiveResult(camera, Activity.RESULT_OK, null);
        // No file was written at the requested path, so the reply is an error naming that path.
        assertEquals("ERROR " + camera.getStringExtra("filePath") + " is not exists!", none.first());

        // A camera app that answers with an intent of its own, without "filePath".
        TestSupport.Replies answered = TestSupport.exec(h5, "CameraPlugin", "takePhoto", "[]");
        camera = shadowOf(h5).getNextStartedActivity();
        shot = photo(camera.getStringExtra("filePath"), 40, 30, false);
        // An empty intent without "filePath" still leads to the file at the requested path.
        shadowOf(h5).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(shot, images(answered).getString(0));
    }

    @Test
    public void takePhotoBeforeAndroid11UsesTheAppsCamera() throws Exception {
        // The real SDK level is saved and restored in finally, so only the exec call runs with
        // SDK_INT set to 29.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        TestSupport.Replies replies;
        try {
            replies = TestSupport.exec(h5, "CameraPlugin", "takePhoto", "[]");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent started = shadowOf(h5).getNextStartedActivity();
        // Below that level the plugin starts the app's own CameraActivity instead of the system
        // camera.
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());

        // The camera screen: the preview surface comes up, the user presses the shutter.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
        SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surface_camera);
        // The fake surface holder never creates a surface by itself, so each registered callback
        // is told it was created, as a real preview would trigger.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The shutter click saves a file under APP_IMAGE_ROOT_PATH and finishes with its path in
        // the result.
        camera.findViewById(R.id.btn_camera_take).performClick();
        assertTrue(camera.isFinishing());
        String path = shadowOf(camera).getResultIntent().getStringExtra("filePath");
        assertEquals(new File(FilePathConstants.APP_IMAGE_ROOT_PATH), new File(path).getParentFile());
        assertTrue(new File(path).isFile());
        // The camera's result is forwarded to the H5 activity, and the reply holds that same path.
        shadowOf(h5).receiveResult(started, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(path, images(replies).getString(0));
    }

    @Test
    public void morePicturesUploadReturnsWatermarkedCopies() throws Exception {
        TestSupport.Replies replies = TestSupport.exec(h5, "CameraPlugin", "morePicturesUpload",
                "[{\"isServerPath\":0,\"rowLord\":\"Site 4\",\"rowVice\":\"2024-01-01\",\"textColor\":\"FF0000\"}]");
        String original = photo(null, 600, 400, false);
        Intent started = answer(new Intent().putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(original))));
        // Without a maxNum argument the selector allows nine photos.
        assertEquals(9, started.getIntExtra("MaxSelectNum", 0));
        TestSupport.waitUntil(() -> !replies.results.isEmpty());
        // This action replies with a JSON array of file objects rather than an "images" object.
        JSONObject file = new JSONArray(replies.results.get(0).getMessage()).getJSONObject(0);
        // With isServerPath 0 the server path equals the local path of the copy, which differs
        // from the original photo.
        assertEquals(file.getString("filePath"), file.getString("serverPath"));
        assertNotEquals(original, file.getString("filePath"));
        // Robolectric's legacy graphics draw no text: the copy keeps the photo's size.
        Bitmap copy = BitmapFactory.decodeFile(file.getString("filePath"));
        assertEquals(600 * 400, copy.getWidth() * copy.getHeight());

        // Without rows or colour the copy is made too.
        TestSupport.Replies plain = TestSupport.exec(h5, "CameraPlugin", "morePicturesUpload", "[{\"isServerPath\":0}]");
        answer(new Intent().putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(original))));
        TestSupport.waitUntil(() -> !plain.results.isEmpty());
        // Without the row and colour options the reply still holds one file.
        assertEquals(1, new JSONArray(plain.results.get(0).getMessage()).length());

        // A later selectPhotoAndUpload uploads the photo itself, without the watermark options.
        StandInServer server = TestSupport.startServer();
        TestSupport.Replies upload = TestSupport.exec(h5, "CameraPlugin", "selectPhotoAndUpload", "[]");
        answer(new Intent().putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(original))));
        TestSupport.waitUntil(() -> !upload.results.isEmpty());
        JSONObject sent = new JSONArray(upload.results.get(0).getMessage()).getJSONObject(0);
        // Here filePath is the original photo, and the server's stored file has the original's
        // length, so it was sent unchanged.
        assertEquals(original, sent.getString("filePath"));
        assertEquals(new File(original).length(), UploadPluginTest.stored(server, sent.getString("serverPath")).length());
    }

    @Test
    public void selectPhotoAndUploadSendsThePhotoUnderAProgressDialog() throws Exception {
        StandInServer server = TestSupport.startServer();
        TestSupport.Replies replies = TestSupport.exec(h5, "CameraPlugin", "selectPhotoAndUpload", "[]");
        String photo = photo(null, 200, 100, false);
        answer(new Intent().putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(photo))));
        TestSupport.waitUntil(() -> !replies.results.isEmpty());
        JSONObject result = new JSONArray(replies.results.get(0).getMessage()).getJSONObject(0);
        assertEquals(photo, result.getString("filePath"));
        assertEquals(new File(photo).length(), UploadPluginTest.stored(server, result.getString("serverPath")).length());
        // The upload showed a DownloadDialog as its progress dialog and dismissed it once done.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void selectFileReturnsThePathAndSelectFileAndUploadQueuesIt() throws Exception {
        StandInServer server = TestSupport.startServer();
        // Logs in before the file actions, as the upload queue below needs.
        TestSupport.login();
        TestSupport.Replies replies = TestSupport.exec(h5, "CameraPlugin", "selectFile", "[]");
        String path = photo(null, 10, 10, false);
        assertEquals(FilePickerActivity.class.getName(),
                answer(new Intent().putExtra("filePath", path)).getComponent().getClassName());
        assertEquals(path, images(replies).getString(0));
        // An upload that another screen queues (a signature's) is no second reply to the pick.
        FileUploadUtil.toSendFile(path, h5);
        // Waits until the queue's record for this local path is marked "Y", meaning the upload
        // finished.
        TestSupport.waitUntil(() -> {
            MpPhysicalFiles record = (MpPhysicalFiles) DAOUtils.queryDataSimple4First(MpPhysicalFiles.class, "LOCAL_PATH", path);
            return record != null && "Y".equals(record.isComplete);
        });
        // The queued upload added no reply to the earlier pick.
        assertEquals(1, replies.results.size());

        // Uploaded through the upload queue (part "mFile"), answered by the H5 page's activity.
        TestSupport.Replies uploaded = TestSupport.exec(h5, "CameraPlugin", "selectFileAndUpload", "[]");
        answer(new Intent().putExtra("filePath", path));
        TestSupport.waitUntil(() -> !uploaded.results.isEmpty());
        JSONObject result = new JSONArray(uploaded.results.get(0).getMessage()).getJSONObject(0);
        assertEquals(new File(path).length(), UploadPluginTest.stored(server, result.getString("serverPath")).length());
        // The last request to the API carried the file as a multipart part named "mFile".
        assertTrue(server.last("/mp/Server.svc/api").body.contains("name=\"mFile\""));
    }
}
