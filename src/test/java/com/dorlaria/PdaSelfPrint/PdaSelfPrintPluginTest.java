/*
 * Robolectric tests that run PdaSelfPrintPlugin actions from a running H5 page and check the first
 * reply of each call.
 */
package com.dorlaria.PdaSelfPrint;

import static org.junit.Assert.assertEquals;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.dorlaria.appshop.H5Activity;
import com.example.print_sdk.PrintUtil;
import com.example.print_sdk.interfaces.OnPrintEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The PDA's built-in printer: a print job is answered when the printer reports its state. */
@RunWith(RobolectricTestRunner.class)
public class PdaSelfPrintPluginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        // Clears the helper singleton so it is built again in this test.
        TestSupport.setStatic(PdaSelfPrintHelper.class, "_Helper", null);
    }

    @Test
    public void printTextIsAnsweredWhenThePrinterIsDone() throws Exception {
        H5Activity h5 = TestSupport.startH5();
        // The reply is status OK with message "OK" after printing one text object with alignment,
        // size and bold.
        assertEquals("OK OK", TestSupport.exec(h5, "PdaSelfPrintPlugin", "printText",
                "[{\"param\":\"入库单 0001\",\"align\":2,\"fontSize\":3,\"bold\":true}]").first());
    }

    @Test
    public void printErrorsReachThePage() throws Exception {
        H5Activity h5 = TestSupport.startH5();
        // A missing param field fails before printing, and the error text reaches the page with
        // the plugin's prefix.
        assertEquals("ERROR 打印条码：No value for param",
                TestSupport.exec(h5, "PdaSelfPrintPlugin", "printBarcode", "[{\"height\":80}]").first());

        // the printer reports its state to the latest call: out of paper
        TestSupport.Replies replies = TestSupport.exec(h5, "PdaSelfPrintPlugin", "printEnableMark", "[{\"param\":true}]");
        // The print SDK keeps the listener it reports to; calling it directly plays the printer's
        // status report.
        OnPrintEventListener printer = ReflectionHelpers.getField(PrintUtil.getInstance(), "listener");
        // The plugin maps status 3 to the no-paper message, as the next assertion checks.
        printer.onPrintStatus(3);
        assertEquals("ERROR " + h5.getString(R.string.toast_no_paper), replies.first());
    }
}
