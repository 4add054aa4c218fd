/*
 * Tests that BluetPlugin passes bytes arriving on a Bluetooth socket to the H5 page as a call to
 * window.onBluetPluginReceivedData, cuts them at an optional separator, and closes the socket when
 * receiving stops. The socket comes from BtPrintPluginTest.choosePrinter. While receiving, the
 * "bluet_info" preference holds PRINTER as its address, and BtPrintPlugin still reports an empty
 * last printer.
 */
package com.dorlaria.bluetoothPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.webkit.WebView;

import com.dorlaria.TestSupport;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.bluetooth.BtPrintPluginTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Receiving from a Bluetooth device (a scale, a scanner): its data comes to window.onBluetPluginReceivedData. */
@RunWith(RobolectricTestRunner.class)
public class BluetPluginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
    }

    @Test
    public void receivedDataReachesThePageUntilStopped() throws Exception {
        BluetoothSocket socket = BtPrintPluginTest.choosePrinter();
        H5Activity h5 = TestSupport.startH5();
        final WebView web = (WebView) TestSupport.webView(h5).getView();
        // The empty options object starts receiving with no separator, so the whole chunk reaches
        // the page unchanged.
        assertEquals("OK OK", TestSupport.exec(h5, "BluetPlugin", "startReceive", "[{}]").first());
        // Bytes written to the shadow socket's input feeder are read by the plugin as data sent by
        // the device.
        shadowOf(socket).getInputStreamFeeder().write("12.50kg;ST".getBytes());
        // Delivery does not happen before exec returns, so the test polls until the page's last
        // loaded URL is the javascript callback with the data as a quoted string argument.
        TestSupport.waitUntil(() -> "javascript:window.onBluetPluginReceivedData(\"12.50kg;ST\");".equals(shadowOf(web).getLastLoadedUrl()));
        // the receiving device is kept apart from the last printer
        assertEquals(BtPrintPluginTest.PRINTER, h5.getSharedPreferences("bluet_info", 0).getString("address", null));
        assertEquals("OK {\"address\":\"\",\"uuid\":\"\"}", TestSupport.exec(h5, "BtPrintPlugin", "getLastPrinterInfo", "[]").first());

        // with a separator only the text before it is passed on
        TestSupport.exec(h5, "BluetPlugin", "startReceive", "[{\"sepStr\":\";\"}]");
        // startReceive is called again on the same socket, this time with sepStr ";". For
        // "13.00kg;ST" only "13.00kg", the text before the ";", reaches the page.
        shadowOf(socket).getInputStreamFeeder().write("13.00kg;ST".getBytes());
        TestSupport.waitUntil(() -> "javascript:window.onBluetPluginReceivedData(\"13.00kg\");".equals(shadowOf(web).getLastLoadedUrl()));

        assertEquals("OK OK", TestSupport.exec(h5, "BluetPlugin", "stopReceive", "[]").first());
        // stopReceive does more than stop the page callbacks: it also disconnects the socket.
        assertFalse(socket.isConnected());
    }
}
