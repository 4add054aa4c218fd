/*
 * Robolectric tests of DonwloadPlugin as an H5 page calls it: downloading with progress callbacks,
 * opening the image gallery, and opening local or web files. setUp starts a test server, logs in,
 * starts the H5 activity, takes the WebView's native-to-JS queue by reflection so scripts sent to
 * the page can be read, and puts 200000 random bytes in the server's upload folder as report.pdf.
 * The tests check the saved bytes, the download task row in the database, the progress calls
 * queued for the page, and the activities and toasts the plugin leads to.
 */
package com.dorlaria.appshop.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.dorlaria.activity.DownloadActivity;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.appshop.WebGalleryActivity;
import com.dorlaria.beans.gen.MpDownloadTasks;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.standin.StandInServer;

import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

/** DonwloadPlugin: downloads with progress to the page, the image gallery, and opening files. */
@RunWith(RobolectricTestRunner.class)
public class DonwloadPluginTest {

    /**
     * Serves the files the tests download; url builds addresses under its /upload/ path.
     */
    private StandInServer server;
    private H5Activity h5;
    /**
     * The queue of scripts the native side sends to the page; popAndEncodeAsJs drains it for the
     * progress assertions.
     */
    private NativeToJsMessageQueue toPage;
    /**
     * The random body of report.pdf, compared byte for byte with each downloaded copy.
     */
    private byte[] content;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        server = TestSupport.startServer();
        TestSupport.login();
        h5 = TestSupport.startH5();
        // The page's cordova.js has chosen the polling bridge: what native code sends it waits in this queue.
        Field queue = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        queue.setAccessible(true);
        toPage = (NativeToJsMessageQueue) queue.get(TestSupport.webView(h5));
        toPage.setBridgeMode(0);
        content = new byte[200000];
        // A fixed seed gives the same content on every run; 200000 bytes leave room for several
        // progress steps.
        new Random(7).nextBytes(content);
        FileOutputStream out = new FileOutputStream(new File(server.uploadDir(), "report.pdf"));
        out.write(content);
        out.close();
    }

    private String url(String name) {
        return "http://" + server.address() + "/upload/" + name;
    }

    @Test
    public void downFileSavesTheFileAndReportsProgressToThePage() throws Exception {
        TestSupport.Replies replies = TestSupport.exec(h5, "DonwloadPlugin", "downFile",
                "[{\"filePath\":\"" + url("report.pdf") + "\",\"callProgress\":\"onDown\"}]");
        // The reply comes straight away with a relative file name and a download task id, before
        // the download ends.
        JSONObject reply = new JSONObject(replies.results.get(0).getMessage());
        assertTrue(reply.getString("filePath").endsWith(".pdf"));
        // Polls the task row keyed by that id until its status is FINISH, then reads the file
        // under HYBRIDROOTPATH_TMP.
        TestSupport.waitUntil(() -> "FINISH".equals(((MpDownloadTasks) DAOUtils.queryDataSimple4First(
                MpDownloadTasks.class, "SOURCE_ID", reply.getLong("downloadTaskId"))).taskStatus));
        assertArrayEquals(content, Files.readAllBytes(
                new File(FilePathConstants.HYBRIDROOTPATH_TMP, reply.getString("filePath")).toPath()));
        String script = toPage.popAndEncodeAsJs();
        // Percentages, and 100 once done.
        assertTrue(script, script.matches(".*onDown\\([1-9][0-9]?\\).*onDown\\(100\\).*"));
        assertTrue(script, !script.contains("onDown(10000)"));

        // A missing file on the server: the page hears of the failure as a negative progress.
        TestSupport.exec(h5, "DonwloadPlugin", "openFileOther", "[{\"filePath\":\"" + url("none.pdf") + "\",\"callProgress\":\"onDown\"}]");
        // The page hears of the missing file as onDown(-100); the queue is polled because that
        // failure arrives after the call returns.
        TestSupport.waitUntil(() -> {
            String js = toPage.popAndEncodeAsJs();
            return js != null && js.contains("onDown(-100)");
        });

        // Only http(s) addresses are downloaded.
        TestSupport.Replies ftp = TestSupport.exec(h5, "DonwloadPlugin", "downFile", "[{\"filePath\":\"ftp://host/a.pdf\"}]");
        // Quotes are stripped because the error message arrives JSON-encoded.
        assertEquals("ERROR " + h5.getString(R.string.download_url_error), ftp.first().replace("\"", ""));
    }

    @Test
    public void showImgOpensTheGallery() throws Exception {
        // The middle entry is a single space; the intent's images list below leaves it out, so two
        // URLs remain.
        TestSupport.exec(h5, "DonwloadPlugin", "showImg", "[[\"" + url("a.jpg") + "\",\" \",\"" + url("b.jpg") + "\"]]");
        Intent started = shadowOf(h5).getNextStartedActivity();
        assertEquals(WebGalleryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("[{\"url\":\"" + url("a.jpg") + "\"},{\"url\":\"" + url("b.jpg") + "\"}]",
                started.getStringExtra("images"));

        WebGalleryActivity gallery = Robolectric.buildActivity(WebGalleryActivity.class, started).setup().get();
        // The pager is the first child of the gallery's content view and holds one page per URL.
        ViewPager pager = (ViewPager) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        // Clicking a page closes the gallery.
        pager.getChildAt(0).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void openFileDownloadsAWebFileAndOpensItInAViewer() throws Exception {
        TestSupport.exec(h5, "DonwloadPlugin", "openFile",
                "[{\"filePath\":\"" + url("report.pdf") + "\",\"fileName\":\"Q3.pdf\"}]");
        Intent started = shadowOf(h5).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
        // The fileName argument travels as the "file_name" extra and names the saved file.
        assertEquals("Q3.pdf", started.getStringExtra("file_name"));

        final DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, started).setup().get();
        // Building the activity starts the download; it finishes on its own once done.
        TestSupport.waitUntil(() -> download.isFinishing());
        assertArrayEquals(content, Files.readAllBytes(new File(FilePathConstants.APP_FILE_PATH, "Q3.pdf").toPath()));
        Intent viewer = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The viewer gets a content URI from the ".luckProvider" authority with read permission
        // granted, typed application/pdf from the name's extension.
        assertEquals(h5.getPackageName() + ".luckProvider", viewer.getData().getAuthority());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void openFileOfAMissingOrUnreachableFile() throws Exception {
        TestSupport.Replies local = TestSupport.exec(h5, "DonwloadPlugin", "openFile", "[{\"filePath\":\"/sdcard/none.pdf\"}]");
        // A local path that does not exist is answered at once with an error, and no activity
        // starts.
        assertEquals("ERROR " + h5.getString(R.string.file_not_exists), local.first().replace("\"", ""));
        assertNull("no viewer opens on a missing file", shadowOf(h5).getNextStartedActivity());

        TestSupport.exec(h5, "DonwloadPlugin", "openFile", "[{\"filePath\":\"" + url("none.pdf") + "\"}]");
        Intent started = shadowOf(h5).getNextStartedActivity();
        final DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, started).setup().get();
        TestSupport.waitUntil(() -> download.isFinishing());
        // A web file that fails to download ends the activity with the download failure toast and
        // opens no viewer.
        assertEquals(download.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(download).getNextStartedActivity());
    }
}
