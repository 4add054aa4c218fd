/*
 * Covers the RFID plugin with two reader kinds. The default reader talks to an RFID service by
 * broadcasts, while rfidType 'rfidwithuhfuart' selects a UART reader that answers within the call.
 * reply() plays a service broadcast and idles the main looper so its receiver runs before any
 * check. lastCommand() reads the newest broadcast the client sent. lastEvent() reads the last
 * javascript: URL the page received, where each reader event arrives as rfidOnEvent with an event
 * name and its fields.
 */
package com.dorlaria.sie.rfid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dorlaria.TestSupport;
import com.dorlaria.appshop.H5Activity;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.talrovik.rfidservice.sdk.DataUtils;
import com.talrovik.rfidservice.sdk.ModuleController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** RFID readers: commands go to the reader, its answers come to the page as window.rfidOnEvent({event: ...}). */
@RunWith(RobolectricTestRunner.class)
public class RfidTwPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private H5Activity h5;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        // Reader instances are held in statics of both the plugin classes and the reader
        // libraries; all four are cleared so each test starts without a reader from an earlier
        // one.
        TestSupport.setStatic(RfidTW.class, "moduleController", null);
        TestSupport.setStatic(ModuleController.class, "instance", null);
        TestSupport.setStatic(RfidTWWithUHFUART.class, "mReader", null);
        TestSupport.setStatic(RFIDWithUHFUART.class, "instance", null);
        h5 = TestSupport.startH5();
    }

    private String rfid(String action, String args) throws Exception {
        return TestSupport.exec(h5, "RfidTwPlugin", action, args).first();
    }

    /** The RFID service answers the reader client with a broadcast. */
    private void reply(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so the broadcast is handled only after the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The command the reader client last sent to the service. */
    private Intent lastCommand() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The list holds every broadcast sent during the test, with the newest last.
        return sent.get(sent.size() - 1);
    }

    private String lastEvent() throws Exception {
        return shadowOf((WebView) TestSupport.webView(h5).getView()).getLastLoadedUrl();
    }

    @Test
    public void serviceReaderConnectsInventoriesAndReads() throws Exception {
        // Asking for the service reader replies nothing at once; onConnect reaches the page only
        // after the service-start and connect replies.
        assertEquals(null, rfid("moduleGetInstance", "[{}]"));
        reply(new Intent(DataUtils.REPLY_SERVICE_START));
        reply(new Intent(DataUtils.REPLY_CONNECT).putExtra(DataUtils.KEY_IS_SUCCESS, true));
        assertEquals("javascript:window.rfidOnEvent({\"event\":\"onConnect\",\"isSuccess\":true});", lastEvent());

        assertEquals("OK OK", rfid("moduleInventoryTag", "[{}]"));
        Intent tag = new Intent(DataUtils.REPLY_INVENTORY_TAG).putExtra(DataUtils.KEY_EPC, new byte[]{(byte) 0xE2, 0x00, 0x12})
                .putExtra(DataUtils.KEY_PC, new byte[]{0x30, 0x00}).putExtra(DataUtils.KEY_RSSI, -52.5f);
        // The first sighting of an EPC is reported as onInventoryNewTag, with the EPC and PC bytes
        // as lowercase hex and the RSSI as a number.
        reply(tag);
        assertTrue(lastEvent(), lastEvent().contains("\"event\":\"onInventoryNewTag\",\"epc\":\"e20012\",\"pc\":\"3000\"")
                && lastEvent().contains("\"rssi\":-52.5"));
        // The same tag seen again is reported as onInventoryTag.
        reply(tag);
        assertTrue(lastEvent(), lastEvent().contains("\"event\":\"onInventoryTag\""));

        // The JSON number arrays become byte arrays, so 255 in the password becomes the byte -1.
        rfid("moduleReadTag", "[{bank:3,address:2,blockCount:4,password:[0,0,0,255],tagEPC:[226,0,18]}]");
        Intent read = lastCommand();
        assertEquals(DataUtils.ACTION_READ_TAG, read.getAction());
        assertEquals(3, read.getIntExtra(DataUtils.KEY_BANK, -1));
        assertArrayEquals(new byte[]{0, 0, 0, -1}, read.getByteArrayExtra(DataUtils.KEY_PASSWORD));
        assertArrayEquals(new byte[]{(byte) 0xE2, 0x00, 0x12}, read.getByteArrayExtra(DataUtils.KEY_TAG_EPC));
        reply(new Intent(DataUtils.REPLY_READ_TAG).putExtra(DataUtils.KEY_TAG_DATA, new byte[]{0x12, (byte) 0xAB}));
        // The tag data bytes 0x12 0xAB arrive at the page as "12ab".
        assertEquals("javascript:window.rfidOnEvent({\"event\":\"onReadTag\",\"tagData\":\"12ab\"});", lastEvent());
    }

    @Test
    public void uartReaderConnectsAndFindsNoTag() throws Exception {
        String uart = "[{rfidType:'rfidwithuhfuart'}]";
        rfid("moduleGetInstance", uart);
        // The UART reader reports onConnect within the call itself, without any service reply.
        assertEquals("javascript:window.rfidOnEvent({\"event\":\"onConnect\",\"isSuccess\":true});", lastEvent());
        // With no tag in range, the UART read fails.
        assertEquals("ERROR moduleReadTag: 读取标签失败", rfid("moduleReadTag", uart));
        assertEquals("ERROR moduleWriteTag: 未实现", rfid("moduleWriteTag", uart));
    }

    @Test
    public void callsWithoutOptionsOrReaderFail() throws Exception {
        // Without an options object, rfidType cannot be read; with an empty one and no connected
        // reader, the error is prefixed with the action name.
        assertEquals("ERROR 读取参数 rfidType 失败", rfid("moduleInventoryTag", "[]"));
        assertTrue(rfid("moduleInventoryTag", "[{}]").startsWith("ERROR moduleInventoryTag: "));
    }
}
