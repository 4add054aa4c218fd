/*
 * Checks how LocInfoPlugin answers the page's queryLoc call under a simulated location service.
 * With the network provider on, a fix fed to the shadow LocationManager comes back to the page as
 * converted coordinates. With the needed providers off, the plugin shows an explanatory dialog
 * instead of answering. setUp resets the process and leaves location enabled with only the network
 * provider on, so each test starts from that state and switches providers itself. Replies from
 * TestSupport.exec read as a status word, a space and the message.
 */
package com.dorlaria.appshop.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.TestSupport;
import com.dorlaria.appshop.H5Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** queryLoc: the page gets the phone's first fix in Baidu's bd09ll coordinates; location off is explained in a dialog. */
@RunWith(RobolectricTestRunner.class)
public class LocInfoPluginTest {

    /**
     * Shadow of the application's LocationManager; setUp sets its provider switches and the first
     * test pushes a fix through it.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        // GPS off and network on: a query that needs GPS then fails, while a plain one can still
        // be answered from the network provider.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static String content(Dialog dialog) {
        // Reads the text of the app's own dialog layout, so it only works for dialogs built with
        // public_dialog_content.
        return ((TextView) dialog.findViewById(R.id.public_dialog_content)).getText().toString();
    }

    @Test
    public void queryLocAnswersTheFirstFixInBd09() throws Exception {
        H5Activity h5 = TestSupport.startH5();
        final TestSupport.Replies replies = TestSupport.exec(h5, "LocInfoPlugin", "queryLoc", "[{needAddress:true}]");
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.915);
        fix.setLongitude(116.404);
        // The fix is simulated only after the call, so the plugin must already be listening; the
        // reply then arrives asynchronously, hence the wait.
        locations.simulateLocation(fix);
        TestSupport.waitUntil(() -> !replies.results.isEmpty());
        // substring(3) drops the "OK " status prefix, leaving the JSON object.
        JSONObject loc = new JSONObject(replies.first().substring(3));
        // bd09ll lies about 0.006 north and 0.0125 east of a GPS fix in Beijing
        assertEquals(39.915 + 0.0074, loc.getDouble("latitude"), 0.002);
        // With the latitude line above, the expected values are 39.9224 and 116.4167, each allowed
        // 0.002 either way.
        assertEquals(116.404 + 0.0127, loc.getDouble("longitude"), 0.002);
    }

    @Test
    public void queryLocNeedingGpsOffersTheLocationSettings() throws Exception {
        H5Activity h5 = TestSupport.startH5();
        // needGps with the GPS provider off leads to the no_gps_tip dialog rather than a location.
        TestSupport.exec(h5, "LocInfoPlugin", "queryLoc", "[{needGps:true}]");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(h5.getString(R.string.no_gps_tip), content(dialog));
        // The dialog's left button leads to the system location source settings screen.
        dialog.findViewById(R.id.public_dialog_left).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(h5).getNextStartedActivity().getAction());

        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off even an argument-less query is refused, this time with the
        // no_loc_tip message.
        TestSupport.exec(h5, "LocInfoPlugin", "queryLoc", "[]");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(h5.getString(R.string.no_loc_tip), content(ShadowDialog.getLatestDialog()));
    }
}
