/*
 * Tests the serial-port plugin against ordinary files in a JUnit temporary folder rather than
 * device nodes. port() wraps each cordova.exec call, builds the options object from a path plus
 * extra raw JS fields, and returns the first reply. The first test opens a named pipe, so bytes
 * the test writes are read by the plugin and pushed to the page as hex. It then opens a plain file
 * and checks that a hex command is written as raw bytes. The second test checks the error replies
 * for empty, missing, unopened and closed paths and for a bad command.
 */
package com.dorlaria.sie.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dorlaria.TestSupport;
import com.dorlaria.appshop.H5Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** Serial ports: the page opens a port, sends hex commands and gets what the device sends at window.onSerialPortPluginReceivedData. */
@RunWith(RobolectricTestRunner.class)
public class SerialPortPluginTest {

    @Rule
    public TemporaryFolder dev = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        // Clears the helper's static instance, so each test starts without ports opened by an
        // earlier one.
        TestSupport.setStatic(SerialPortSmomHelper.class, "_Helper", null);
    }

    private H5Activity h5;

    /** cordova.exec("SerialPortPlugin", action, [{path, ...more}]) */
    private String port(String action, String path, String more) throws Exception {
        // more must begin with a comma: ",baudRate:115200" gives
        // [{path:'…/ttyS1',baudRate:115200}].
        return TestSupport.exec(h5, "SerialPortPlugin", action, "[{path:'" + path + "'" + more + "}]").first();
    }

    @Test
    public void openedPortsSendAndReceive() throws Exception {
        h5 = TestSupport.startH5();
        // a device on a named pipe: what it writes is what the port reads
        final String tty = new File(dev.getRoot(), "ttyS1").getPath();
        // mkfifo must exist on the host; a nonzero exit fails here, before the plugin is involved.
        assertEquals(0, new ProcessBuilder("mkfifo", tty).start().waitFor());
        RandomAccessFile device = new RandomAccessFile(tty, "rw");
        assertEquals("OK 打开串口: " + tty + "成功", port("open", tty, ",baudRate:115200"));
        device.write(new byte[]{0x02, 0x31, (byte) 0xFE});
        final WebView web = (WebView) TestSupport.webView(h5).getView();
        // The bytes 0x02 0x31 0xFE reach the page as the uppercase hex string "0231FE", with the
        // JSON-quoted path as the first argument.
        final String js = "javascript:window.onSerialPortPluginReceivedData(" + JSONObject.quote(tty) + ",\"0231FE\");";
        // The port is read off the test thread, so the test polls until the page has been called.
        TestSupport.waitUntil(() -> js.equals(shadowOf(web).getLastLoadedUrl()));
        device.close();

        File printer = dev.newFile("ttyS2");
        port("open", printer.getPath(), "");
        assertEquals("OK 发送指令成功", port("send", printer.getPath(), ",text:'1B40410a'"));
        // The text '1B40410a' is decoded two hex digits per byte, in either letter case, into 1B
        // 40 41 0A.
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x41, 0x0A}, Files.readAllBytes(printer.toPath()));
    }

    @Test
    public void badCallsAreRefused() throws Exception {
        h5 = TestSupport.startH5();
        String missing = new File(dev.getRoot(), "none/ttyS9").getPath();
        String tty = dev.newFile("ttyS3").getPath();
        assertEquals("ERROR 参数path不能为空", port("open", "", ""));
        assertEquals("ERROR 打开串口: " + missing + "失败", port("open", missing, ""));
        assertEquals("ERROR 端口: " + missing + "未打开!", port("send", missing, ",text:'41'"));

        port("open", tty, "");
        // A three-digit hex command is refused, and the error echoes the command and the path.
        assertEquals("ERROR 命令错误414(" + tty + ")!", port("send", tty, ",text:'414'"));
        assertEquals("OK 关闭串口: " + tty + "成功", port("close", tty, ""));
        // After close, the path counts as unopened again.
        assertEquals("ERROR 端口: " + tty + "未打开!", port("send", tty, ",text:'41'"));
    }
}
