/*
 * Exercises UploadPlugin against a local server started in setUp after login, so uploads really
 * reach it and its stored copies can be compared byte for byte with the sent files. file writes
 * test files under external storage, stored maps a returned serverPath to the server's copy, and
 * pick drives the file-picker round trip behind selectFileAndUpload. Results are read from the
 * first reply, a JSON array with one object per file.
 */
package com.dorlaria.appshop.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.filepicker.FilePickerActivity;
import com.dorlaria.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

/** UploadPlugin: the page's files, or one picked, sent to the upload server. */
@RunWith(RobolectricTestRunner.class)
public class UploadPluginTest {

    /**
     * Receives the uploads; its received() count and last() request show whether anything was
     * sent.
     */
    private StandInServer server;
    private H5Activity h5;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        server = TestSupport.startServer();
        TestSupport.login();
        h5 = TestSupport.startH5();
    }

    /**
     * The Random is seeded with the size, so a given size always yields the same bytes; size 0
     * leaves an empty file.
     */
    static File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /** The stand-in's copy of an uploaded file. */
    static File stored(StandInServer server, String serverPath) {
        // The server keeps each file under the last segment of its serverPath, so a path ending in
        // /x.bin maps to x.bin in uploadDir.
        return new File(server.uploadDir(), serverPath.substring(serverPath.lastIndexOf('/') + 1));
    }

    /** The file picker of selectFileAndUpload returns path. */
    private TestSupport.Replies pick(String path) throws Exception {
        // The call opens the picker and stays pending until a result arrives.
        TestSupport.Replies replies = TestSupport.exec(h5, "UploadPlugin", "selectFileAndUpload", "[]");
        Intent picker = shadowOf(h5).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's answer travels in the filePath extra, which the plugin reads.
        shadowOf(h5).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("filePath", path));
        return replies;
    }

    @Test
    public void uploadFileSendsEachFileAndReportsProgressToThePage() throws Exception {
        File a = file("a.bin", 40000);
        File b = file("b.bin", 60000);
        TestSupport.Replies replies = TestSupport.exec(h5, "UploadPlugin", "uploadFile",
                "[{\"filePaths\":[\"" + a + "\",\"" + b + "\"],\"callProgress\":\"onProgress\"}]");
        // Uploads finish off the calling thread, so the test waits for the reply.
        TestSupport.waitUntil(() -> !replies.results.isEmpty());
        JSONArray uploaded = new JSONArray(replies.results.get(0).getMessage());
        for (int i = 0; i < 2; i++) {
            JSONObject result = uploaded.getJSONObject(i);
            File sent = i == 0 ? a : b;
            assertEquals(sent.getName(), result.getString("fileName"));
            // Each stored copy must equal its source, in the order the paths were given.
            assertArrayEquals(Files.readAllBytes(sent.toPath()),
                    Files.readAllBytes(stored(server, result.getString("serverPath")).toPath()));
        }
        // The last request is multipart, with the file under the field name fileInfo for this
        // call.
        assertTrue(server.last("/mp/Server.svc/api").body.contains("name=\"fileInfo\"; filename=\"b.bin\""));
        assertEquals("javascript:onProgress('100')",
                shadowOf((WebView) TestSupport.webView(h5).getView()).getLastLoadedUrl());

        // A file that is not there stops the call before anything is sent.
        int sent = server.received().size();
        TestSupport.Replies missing = TestSupport.exec(h5, "UploadPlugin", "uploadFile",
                "[{\"filePaths\":[\"" + a + "\",\"/sdcard/none.bin\"],\"callProgress\":\"\"}]");
        assertEquals("ERROR /sdcard/none.bin is not exists!", missing.first());
        // Paths are checked up front: the missing second path fails the whole call, so even the
        // existing first file is not sent.
        assertEquals(sent, server.received().size());

        // Without callProgress the upload runs under the dialog; an empty file goes too.
        File empty = file("empty.bin", 0);
        // No callProgress key at all; the empty file still yields a result naming it.
        TestSupport.Replies plain = TestSupport.exec(h5, "UploadPlugin", "uploadFile", "[{\"filePaths\":[\"" + empty + "\"]}]");
        TestSupport.waitUntil(() -> !plain.results.isEmpty());
        assertEquals("empty.bin", new JSONArray(plain.results.get(0).getMessage()).getJSONObject(0).getString("fileName"));

        // The server is gone: the file comes back with its exception and no server path.
        server.stop();
        TestSupport.Replies failed = TestSupport.exec(h5, "UploadPlugin", "uploadFile",
                "[{\"filePaths\":[\"" + a + "\"],\"callProgress\":\"onProgress\"}]");
        TestSupport.waitUntil(() -> !failed.results.isEmpty());
        JSONObject result = new JSONArray(failed.results.get(0).getMessage()).getJSONObject(0);
        assertFalse(result.has("serverPath"));
        assertTrue(result.has("exception"));
    }

    @Test
    public void selectFileAndUploadQueuesThePickedFile() throws Exception {
        File picked = file("picked.bin", 30000);
        TestSupport.Replies replies = pick(picked.getPath());
        TestSupport.waitUntil(() -> !replies.results.isEmpty());
        JSONObject result = new JSONArray(replies.results.get(0).getMessage()).getJSONObject(0);
        assertEquals("picked.bin", result.getString("fileName"));
        assertEquals(picked.getPath(), result.getString("filePath"));
        assertArrayEquals(Files.readAllBytes(picked.toPath()),
                Files.readAllBytes(stored(server, result.getString("serverPath")).toPath()));
        // This entry point posts the file under the field name mFile.
        assertTrue(server.last("/mp/Server.svc/api").body.contains("name=\"mFile\"; filename=\"picked.bin\""));
        // The queue's record of the file is complete, with its web path.
        MpPhysicalFiles record = (MpPhysicalFiles) DAOUtils.queryDataSimple4First(MpPhysicalFiles.class,
                "LOCAL_PATH", picked.getPath());
        assertEquals("Y", record.isComplete);
        assertEquals(result.getString("serverPath"), record.webPath);

        // A picked file that has gone meanwhile: a toast, nothing sent.
        int sent = server.received().size();
        // A path that does not exist: the toast and the unchanged request count show it was caught
        // before sending.
        pick("/sdcard/gone.bin");
        assertEquals(h5.getString(R.string.itb_file_select_error), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.received().size());
    }

    @Test
    public void selectFileAnswersThePickedPath() throws Exception {
        File picked = file("picked.bin", 100);
        TestSupport.Replies replies = TestSupport.exec(h5, "UploadPlugin", "selectFile", "[]");
        // selectFile only answers the picked path, without uploading it.
        shadowOf(h5).receiveResult(shadowOf(h5).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("filePath", picked.getPath()));
        assertEquals(picked.getPath(), CameraPluginTest.images(replies).getString(0));
    }

    @Test
    public void aFileOver5MbIsSentOnlyAfterConfirmation() throws Exception {
        File big = new File(Environment.getExternalStorageDirectory(), "big.bin");
        java.io.RandomAccessFile out = new java.io.RandomAccessFile(big, "rw");
        // setLength gives 6 × 1024 × 1024 = 6291456 bytes without writing them, above the 5 MB
        // limit.
        out.setLength(6 * 1024 * 1024);
        out.close();
        TestSupport.Replies replies = pick(big.getPath());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // While the confirmation dialog is open no upload request has reached the server.
        assertNull(server.last("/mp/Server.svc/api"));
        // The left button confirms; the upload then runs and the stored copy has the full length.
        confirm.findViewById(R.id.public_dialog_left).performClick();
        TestSupport.waitUntil(() -> !replies.results.isEmpty());
        assertEquals(big.length(), stored(server,
                new JSONArray(replies.results.get(0).getMessage()).getJSONObject(0).getString("serverPath")).length());
    }
}
