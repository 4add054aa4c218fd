/*
 * Drives the NFC plugin through a started H5 page under Robolectric. nfc() makes the shadow
 * platform report NFC hardware and turns the adapter on or off. tagIntent() builds a
 * discovered-tag intent that carries an NDEF message, and the tests hand that intent to the
 * activity as a new intent. The outcome shows up as the last URL loaded into the page's WebView: a
 * javascript: call whose argument is the record text as a JSON string.
 */
package com.dorlaria.sie.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.webkit.WebView;

import com.dorlaria.TestSupport;
import com.dorlaria.appshop.H5Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** NFC: the page sets which record and offset to read; a tag held to the phone comes to window.onNfcPluginReceivedData. */
@RunWith(RobolectricTestRunner.class)
public class NfcPluginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
    }

    private static void nfc(boolean enabled) {
        // Both the feature flag and the hardware flag are set before the adapter lookup on the
        // next line, so NFC counts as present even when enabled is false.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(enabled);
    }

    /** An NDEF tag as the NFC service hands it to the foreground activity. */
    private static Intent tagIntent(NdefRecord... records) {
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", new NdefMessage(records));
        ndef.putInt("ndefmaxlength", 1024);
        ndef.putInt("ndefcardstate", 1);
        ndef.putInt("ndeftype", 2);
        // Tag has no public constructor, so its hidden static factory is called by reflection with
        // an id, a tech list and one extras bundle per tech; the values are fixed test data.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{1, 2, 3, 4}),
                ClassParameter.from(int[].class, new int[]{6}),
                ClassParameter.from(Bundle[].class, new Bundle[]{ndef}), ClassParameter.from(long.class, 1L));
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    @Test
    public void tagTextReachesThePage() throws Exception {
        nfc(true);
        H5Activity h5 = TestSupport.startH5();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(h5);
        // Starting the page must already have turned on foreground dispatch for this activity,
        // before InitNfc is called.
        assertSame(h5, shadowOf(adapter).getEnabledActivity());

        // recordIndex 1 selects the second record, so the tag below must yield the second text and
        // not "first".
        assertEquals("OK OK", TestSupport.exec(h5, "NfcPlugin", "InitNfc", "[{\"recordIndex\":1}]").first());
        new Instrumentation().callActivityOnNewIntent(h5, tagIntent(NdefRecord.createTextRecord("en", "first"),
                NdefRecord.createTextRecord("en", "库位A-01\"")));
        WebView web = (WebView) TestSupport.webView(h5).getView();
        // The embedded double quote arrives escaped inside the JSON string literal, and the
        // non-ASCII text passes through unescaped.
        assertEquals("javascript:window.onNfcPluginReceivedData(\"库位A-01\\\"\");", shadowOf(web).getLastLoadedUrl());

        // a record index past the end reads the first record
        new Instrumentation().callActivityOnNewIntent(h5, tagIntent(NdefRecord.createTextRecord("en", "only")));
        assertEquals("javascript:window.onNfcPluginReceivedData(\"only\");", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void initNfcFailsWithNfcOff() throws Exception {
        nfc(false);
        H5Activity h5 = TestSupport.startH5();
        // With the adapter present but switched off, InitNfc replies with an error rather than OK.
        assertEquals("ERROR 设备未开启NFC功能", TestSupport.exec(h5, "NfcPlugin", "InitNfc", "[{}]").first());
    }
}
