/*
 * Calls several page plugins from a started H5 activity. Each call goes through TestSupport.exec,
 * and its first reply is read as a status word followed by the message. Plugins that call the
 * server reply asynchronously, so await() polls until a reply arrives; the others answer at once.
 * loggedInPage() logs in before starting the page and is used by the tests whose plugins act for
 * the current user or call the server. The SQLite, file, keyboard and picker tests start the page
 * without a login.
 */
package com.dorlaria.sie.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.dorlaria.TestSupport;
import com.dorlaria.TestSupport.Replies;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.contentprovider.ContextHelper;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.manager.SMOMLoginManager;
import com.dorlaria.sie.activity.PdfActivity;
import com.dorlaria.sie.activity.RecordSoundActivity;
import com.dorlaria.sie.bean.MpPluginV;
import com.dorlaria.standin.StandInServer;
import com.dorlaria.utils.EncryptUtils;
import com.dorlaria.utils.LockUtil;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The SMOM plugins, called from a running H5 page the way Cordova's bridge calls them. */
@RunWith(RobolectricTestRunner.class)
public class SiePluginsTest {

    private H5Activity h5;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        // IsAutoRelogin is static, so it is reset here; the ticket test checks its value after a
        // failed renewal.
        SMOMLoginManager.IsAutoRelogin = false;
    }

    private H5Activity loggedInPage() throws Exception {
        TestSupport.login();
        // Also stores the page in the field, so later exec calls in the test can use h5.
        return h5 = TestSupport.startH5();
    }

    private static Replies await(final Replies replies) throws Exception {
        // Server-backed plugins reply on another thread; without this wait, first() could read an
        // empty list.
        TestSupport.waitUntil(() -> !replies.results.isEmpty());
        return replies;
    }

    @Test
    public void apiPluginPostsToTheDataPortal() throws Exception {
        loggedInPage();
        // The arguments are controller, method and one parameter, and the body posted to
        // /api/dataportal/invoke carries the method name.
        Replies r = await(TestSupport.exec(h5, "ApiPlugin", "PostJson", "['InvOrgController','getinvorguser','1001']"));
        assertTrue(r.first(), r.first().startsWith("OK {\"Success\":true"));
        assertTrue(r.first(), r.first().contains("总装事业部"));
        StandInServer.Received sent = TestSupport.server().last("/api/dataportal/invoke");
        assertTrue(sent.body, sent.body.contains("\"Method\":\"getinvorguser\""));
    }

    @Test
    public void apiPluginRenewsAnExpiredTicket() throws Exception {
        loggedInPage();
        // the password is not remembered: the page gets the error and the user the login screen
        VPClient.getInstance().setTicket("expired");
        Replies r = await(TestSupport.exec(h5, "ApiPlugin", "PostJson", "['InvOrgController','getinvorguser','1001']"));
        assertTrue(r.first(), r.first().contains("Ticket失效"));
        // Without a remembered password, the plugin also starts the login action named after the
        // package.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".action.LOGIN_USER",
                shadowOf(h5).getNextStartedActivity().getAction());
        // remembered: the client logs in again by itself and the page gets its answer
        LockUtil.setEnableRememberPwd(true);
        VPClient.getInstance().setTicket("expired");
        r = await(TestSupport.exec(h5, "ApiPlugin", "PostJson", "['InvOrgController','getinvorguser','1001']"));
        assertTrue(r.first(), r.first().contains("总装事业部"));
        // the password was changed meanwhile: the renewal fails, the page gets the error, the user the login screen
        SharedPreferencesUtils.setString("userPwd", EncryptUtils.getInstance().encrypt("changed"));
        VPClient.getInstance().setTicket("expired");
        r = await(TestSupport.exec(h5, "ApiPlugin", "PostJson", "['InvOrgController','getinvorguser','1001']"));
        assertTrue(r.first(), r.first().contains("Ticket失效"));
        // The relogin flag ends up false after the failed renewal.
        assertFalse(SMOMLoginManager.IsAutoRelogin);
    }

    @Test
    public void dataSavePluginKeepsPageDataPerUser() throws Exception {
        loggedInPage();
        // saveData gives no reply at all, so the draft is checked directly in the database under
        // its dataId.
        assertTrue(TestSupport.exec(h5, "DataSavePlugin", "saveData", "[{dataId:'draft', content:'{\"qty\":3}'}]").results.isEmpty());
        assertEquals("{\"qty\":3}", ((MpPluginV) DAOUtils.getEntity(MpPluginV.class, "draft")).content);
        // getData wraps the stored content in a one-element array and returns that array as a JSON
        // string under params, so the content ends up escaped twice.
        assertEquals("OK {\"params\":\"[{\\\"qty\\\":3}]\"}", TestSupport.exec(h5, "DataSavePlugin", "getData", "[{dataId:'draft'}]").first());
        assertTrue(TestSupport.exec(h5, "DataSavePlugin", "getDataAll", "[]").first()
                .contains("\"list\":[{\"dataId\":\"draft\",\"content\":\"{\\\"qty\\\":3}\"}]"));
        assertEquals("OK OK", TestSupport.exec(h5, "DataSavePlugin", "cleanData", "[{dataId:'draft'}]").first());
        // After cleanData, the same id answers ERROR empty.
        assertEquals("ERROR empty", TestSupport.exec(h5, "DataSavePlugin", "getData", "[{dataId:'draft'}]").first());
    }

    @Test
    public void sqlitePluginRunsThePagesSql() throws Exception {
        h5 = TestSupport.startH5();
        assertTrue(TestSupport.exec(h5, "SqlitePlugin", "exec", "['CREATE TABLE stock (code TEXT, qty INTEGER)']").first().startsWith("OK"));
        // One exec call takes several statements in its array; both inserts are reflected in the
        // query below.
        assertTrue(TestSupport.exec(h5, "SqlitePlugin", "exec",
                "[\"INSERT INTO stock VALUES ('A1', 5)\", \"INSERT INTO stock VALUES ('B2', 7)\"]").first().startsWith("OK"));
        // Rows come back as JSON objects keyed by column name, with INTEGER values as numbers and
        // TEXT values as strings.
        assertEquals("OK {\"success\":\"1\",\"msg\":\"\",\"sql\":[{\"code\":\"A1\",\"qty\":5},{\"code\":\"B2\",\"qty\":7}]}",
                TestSupport.exec(h5, "SqlitePlugin", "query", "['SELECT * FROM stock ORDER BY code']").first());
        assertEquals("OK {\"success\":\"1\",\"msg\":\"\",\"sql\":[{\"code\":\"A1\"},{\"code\":\"B2\"}]}",
                TestSupport.exec(h5, "SqlitePlugin", "query", "['SELECT code FROM stock ORDER BY code']").first());
        // checkTableExists reports a boolean in the sql field.
        assertEquals("OK {\"success\":\"1\",\"msg\":\"\",\"sql\":true}",
                TestSupport.exec(h5, "SqlitePlugin", "checkTableExists", "['stock']").first());
    }

    @Test
    public void fileHelperPluginOpensAPdf() throws Exception {
        h5 = TestSupport.startH5();
        // The plugin looks for the file under the siefiledownloaded folder of external storage, so
        // the file is written there first.
        File dir = new File(Environment.getExternalStorageDirectory(), "siefiledownloaded");
        dir.mkdirs();
        Files.write(new File(dir, "manual.pdf").toPath(), "%PDF-1.4".getBytes());
        assertEquals("OK OK", TestSupport.exec(h5, "FileHelperPlugin", "open", "[{fileName:'manual.pdf'}]").first());
        Intent pdf = shadowOf(h5).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        // The viewer receives the folder name and the file name separately, not one absolute path.
        assertEquals("siefiledownloaded", pdf.getStringExtra("filePath"));
        assertEquals("manual.pdf", pdf.getStringExtra("fileName"));
    }

    @Test
    public void gotoLoginPluginLogsOutToTheLoginScreen() throws Exception {
        loggedInPage();
        assertEquals("OK OK", TestSupport.exec(h5, "GotoLoginPlugin", "GotoLogin", "[]").first());
        // GotoLogin clears the current user before opening the login screen.
        assertNull(VPClient.getInstance().getCurrentUser());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".action.LOGIN_USER",
                shadowOf(h5).getNextStartedActivity().getAction());
    }

    @Test
    public void uiLogPluginSendsTheAuditItem() throws Exception {
        loggedInPage();
        Replies r = await(TestSupport.exec(h5, "UILogPlugin", "AddMobileAuditItemWithParams", "['stock','open','A1']"));
        assertTrue(r.first(), r.first().startsWith("OK {\"Success\":true"));
        assertTrue(TestSupport.server().last("/api/dataportal/invoke").body.contains("\"Value\":\"A1\""));
        // GetUUID answers with a 36-character lowercase UUID, dashes included.
        assertTrue(TestSupport.exec(h5, "UILogPlugin", "GetUUID", "[]").first().matches("OK [0-9a-f-]{36}"));
    }

    @Test
    public void softKeyboardPluginTogglesTheKeyboard() throws Exception {
        h5 = TestSupport.startH5();
        // (Robolectric's input method is never active, so the toggle itself can't be seen here)
        assertEquals("OK {}", TestSupport.exec(h5, "SoftKeyboardPlugin", "show", "[]").first());
        assertEquals("OK {}", TestSupport.exec(h5, "SoftKeyboardPlugin", "hide", "[]").first());
    }

    @Test
    public void selectPluginPicksAVideoOrARecording() throws Exception {
        h5 = TestSupport.startH5();
        Replies video = TestSupport.exec(h5, "SelectPlugin", "video", "[]");
        // The video call sets the picker's static config to a single video and then waits; the
        // reply comes only when the static result listener is called.
        assertEquals(PictureMimeType.ofVideo(), PictureSelectionConfig.getInstance().chooseMode);
        assertEquals(1, PictureSelectionConfig.getInstance().maxSelectNum);
        LocalMedia picked = new LocalMedia();
        picked.setRealPath("/sdcard/DCIM/a.mp4");
        PictureSelectionConfig.listener.onResult(Collections.singletonList(picked));
        // The real path of the picked item becomes the reply.
        assertEquals("OK /sdcard/DCIM/a.mp4", video.first());

        Replies voice = TestSupport.exec(h5, "SelectPlugin", "voice", "[]");
        Intent record = shadowOf(h5).getNextStartedActivity();
        assertEquals(RecordSoundActivity.class.getName(), record.getComponent().getClassName());
        // receiveResult delivers the recording screen's result as if it had finished, and its
        // "voice" extra becomes the reply.
        shadowOf(h5).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("voice", "/sdcard/a.amr"));
        assertEquals("OK /sdcard/a.amr", voice.first());
    }

    @Test
    public void pluginsRefuseMissingArguments() throws Exception {
        loggedInPage();
        // PostJson with no arguments fails with a JSON object holding a Message.
        assertTrue(TestSupport.exec(h5, "ApiPlugin", "PostJson", "[]").first().startsWith("ERROR {\"Message\":"));
        // Empty content is refused before anything is saved.
        assertEquals("ERROR params empty", TestSupport.exec(h5, "DataSavePlugin", "saveData", "[{dataId:'d', content:''}]").first());
        // getData without a dataId answers INVALID_ACTION rather than ERROR.
        assertEquals("INVALID_ACTION Invalid action", TestSupport.exec(h5, "DataSavePlugin", "getData", "[{}]").first());
        assertEquals("ERROR {\"success\":\"0\",\"msg\":\"表名不能为空\",\"sql\":\"\"}",
                TestSupport.exec(h5, "SqlitePlugin", "checkTableExists", "[]").first());
        assertEquals("ERROR 缺少要打开的的文件参数：fileName", TestSupport.exec(h5, "FileHelperPlugin", "open", "[{}]").first());
        // A fileName that climbs out of the folder with .. is refused.
        assertEquals("ERROR 文件路径不合法", TestSupport.exec(h5, "FileHelperPlugin", "open", "[{filePath:'.', fileName:'../../etc/passwd'}]").first());
    }
}
