/*
 * Drives BtPrintPlugin against Robolectric's shadow Bluetooth adapter and the bytes that reach a
 * printer socket. choosePrinter enables Bluetooth, bonds two devices, saves one as the chosen
 * printer through BluetHelper and returns a socket whose shadow output sink shows what the plugin
 * writes. The BluetHelper singleton is cleared through its _Helper field before and after saving,
 * so the plugin later builds its own helper. The second test walks the error replies: no chosen
 * device, an unsupported cmd, a closed socket and Bluetooth switched off.
 */
package com.dorlaria.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;
import android.widget.TextView;

import com.dorlaria.TestSupport;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.bluetoothPrint.BluetHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

/** Bluetooth printing: the page prints to the printer chosen in the settings, and lists the bonded devices. */
@RunWith(RobolectricTestRunner.class)
public class BtPrintPluginTest {

    /**
     * The serial port profile UUID each device advertises and the printer is saved with.
     */
    public static final String SPP = "00001101-0000-1000-8000-00805f9b34fb";
    public static final String PRINTER = "00:11:22:33:44:55";

    private static BluetoothDevice device(String address, String name, int deviceClass) {
        // getRemoteDevice gives a device for the address; its name, class and UUIDs are then set
        // on the shadow.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // BluetoothClass has no public constructor, so it is built by reflection from the raw
        // class value.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, deviceClass)));
        shadowOf(device).setUuids(new ParcelUuid[]{ParcelUuid.fromString(SPP)});
        return device;
    }

    /** Bluetooth on, a label printer and a headset bonded, the printer chosen in the settings screen. */
    public static BluetoothSocket choosePrinter() throws Exception {
        TestSupport.setStatic(BluetHelper.class, "_Helper", null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // 0x680 is the 1664 later reported as deviceType, the device the onlyPrinter filter keeps.
        BluetoothDevice printer = device(PRINTER, "ZT410", 0x680);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                new HashSet<>(Arrays.asList(printer, device("66:77:88:99:AA:BB", "Headset", 0x404))));
        // Saved through a fresh helper, after which the helper is cleared again so the plugin
        // makes its own.
        BluetHelper.GetInstance(RuntimeEnvironment.getApplication()).SaveCurrentDevice("ZT410", PRINTER, SPP);
        TestSupport.setStatic(BluetHelper.class, "_Helper", null);
        // The test reads the printed bytes from this socket's shadow sink.
        return printer.createRfcommSocketToServiceRecord(UUID.fromString(SPP));
    }

    /** What reached the printer so far. */
    private static byte[] received(BluetoothSocket socket) throws IOException {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Reads every byte available so far, draining the sink, so each call sees only what was
        // written since the previous one.
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return bytes;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
    }

    @Test
    public void printsToTheChosenPrinterAndListsBondedDevices() throws Exception {
        BluetoothSocket socket = choosePrinter();
        H5Activity h5 = TestSupport.startH5();
        String zpl = "^XA^FO50,50^A0N,30^FD物料 A-01^FS^XZ";
        assertEquals("OK OK", TestSupport.exec(h5, "BtPrintPlugin", "print", "[{cmd:0,content:'" + zpl + "'}]").first());
        // cmd 0 sends the content as GBK bytes, Chinese text included.
        assertArrayEquals(zpl.getBytes("GBK"), received(socket));
        // getLastPrinterInfo reports the saved address and UUID.
        assertEquals("OK {\"address\":\"" + PRINTER + "\",\"uuid\":\"" + SPP + "\"}",
                TestSupport.exec(h5, "BtPrintPlugin", "getLastPrinterInfo", "[]").first());

        // ESC/POS: reset first, then each task
        TestSupport.exec(h5, "BtPrintPlugin", "print",
                "[{cmd:1,tasks:[{type:'text',data:'品名'},{type:'bytes',data:[27,100,2]},{type:'int',data:266}]}]");
        // The first two bytes are the reset, then the text in GBK, the bytes task unchanged, and
        // the int task 266 as the single byte 10, its low eight bits (266 − 256).
        assertArrayEquals(new byte[]{0x1B, 0x40, (byte) 0xC6, (byte) 0xB7, (byte) 0xC3, (byte) 0xFB, 27, 100, 2, 10}, received(socket));

        // Without onlyPrinter both bonded devices are listed, the headset included.
        assertTrue(TestSupport.exec(h5, "BtPrintPlugin", "getPrinters", "[]").first().contains("Headset"));
        // the list is a JSON string inside the reply
        assertEquals("OK {\"DeviceInfos\":\"[{\\\"deviceType\\\":1664,\\\"name\\\":\\\"ZT410\\\",\\\"address\\\":\\\"" + PRINTER
                + "\\\",\\\"uuid\\\":\\\"" + SPP + "\\\"}]\"}",
                TestSupport.exec(h5, "BtPrintPlugin", "getPrinters", "[{onlyPrinter:true}]").first());
    }

    @Test
    public void withoutAUsablePrinterThePageIsTold() throws Exception {
        TestSupport.setStatic(BluetHelper.class, "_Helper", null);
        H5Activity h5 = TestSupport.startH5();
        String job = "[{cmd:0,content:'^XA^XZ'}]";
        // With the helper cleared and no device saved, print answers the message asking the user
        // to choose a Bluetooth device in the settings.
        assertEquals("ERROR 打印失败：您没有设置蓝牙设备，请前往 设置->蓝牙设备 设置要使用的蓝牙设备",
                TestSupport.exec(h5, "BtPrintPlugin", "print", job).first());
        // cmd 3 is outside the three supported instruction sets the message names.
        assertEquals("ERROR 目前只支持 ESC, CPCL 和 ZPL 指令集类型",
                TestSupport.exec(h5, "BtPrintPlugin", "print", "[{cmd:3}]").first());

        BluetoothSocket socket = choosePrinter();
        socket.close(); // the printer is off: connecting fails
        // The print fails while connecting; only the start of the timeout message is compared,
        // since its end varies.
        String off = TestSupport.exec(h5, "BtPrintPlugin", "print", job).first();
        assertTrue(off, off.startsWith("ERROR 打印失败：连接蓝牙设备超时，请检查目标设备状态和本机蓝牙状态!（"));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With Bluetooth off, print answers ERROR with an empty message and a dialog asks whether
        // to open the settings.
        assertEquals("ERROR ", TestSupport.exec(h5, "BtPrintPlugin", "print", job).first());
        assertEquals("设备未启动蓝牙，是否前往设置页面开启", message(ShadowDialog.getLatestDialog()));
        // getPrinters then answers an empty list and shows its own dialog wording.
        assertEquals("OK {\"DeviceInfos\":\"[]\"}", TestSupport.exec(h5, "BtPrintPlugin", "getPrinters", "[]").first());
        assertEquals("检测到设备未启动蓝牙，是否前往设置页面开启", message(ShadowDialog.getLatestDialog()));
    }

    private static String message(Dialog dialog) {
        // Platform alert dialogs keep their text in android.R.id.message, unlike the app's own
        // dialog layout.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
