/*
 * Keeps one process-wide helper that drives the hardware scanner through ScanDevice and turns its
 * "scan.rcv.message" broadcasts into strings for a single listener. The first GetInstance call
 * builds the helper and runs Init, which sets up the scan sound, creates the device, selects
 * output mode 0, registers the receiver and opens the scanner. Each valid broadcast is cut to its
 * stated length, stored in barcodeStr and handed to the delegate; then the scan is stopped and the
 * sound plays. CloseAll unregisters the receiver, stops and closes the device and clears the
 * singleton, so the next GetInstance call builds and opens a fresh helper.
 */
package com.dorlaria.softscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanDevice;
import android.os.Build;
import android.util.Log;

public class SoftScanHelper {

    ScanDevice sm;
    private final static String SCAN_ACTION = "scan.rcv.message";
    /**
     * Last decoded barcode; a rejected broadcast leaves the previous value in place.
     */
    public String barcodeStr;
    private int startNum = 0;
    private int endNum = 0;

    private Context mContext;
    /**
     * Shared instance; set by the first GetInstance call and cleared by CloseAll.
     */
    private static SoftScanHelper _Helper;

    private OnReceivedDataDelegate mOnReceivedDataDelegate;

    public static SoftScanHelper GetInstance(Context mContex) {
        // The helper outlives the page that created it: its receiver is registered on the application, as the
        // system drops an activity's receivers when the activity is destroyed.
        if (_Helper == null) {
            // The first call must get a non-null context, because its application context is
            // needed before Init runs.
            _Helper = new SoftScanHelper();
            _Helper.mContext = mContex.getApplicationContext();
            _Helper.Init();
        } else {
            // Later calls may pass null and keep the stored context.
            if (mContex != null) {
                _Helper.mContext = mContex.getApplicationContext();
            }
        }
        return _Helper;
    }

    /**
     * Only stores the delegate, so there is one listener at a time and a later call replaces it.
     */
    public void StartReceived(OnReceivedDataDelegate delegate) {
        this.mOnReceivedDataDelegate = delegate;
    }

    public void Init() {
        UtilSound.initSoundPool(mContext);
        sm = new ScanDevice();
        // Runs after the device is created, because ChangeMode calls into sm.
        ChangeMode(0);
        IntentFilter filter = new IntentFilter();
        filter.addAction(SCAN_ACTION);

        // The scanner service is another app: from Android 13 (required from 14) the receiver is declared exported.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mScanReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mScanReceiver, filter);
        }
        OpenScan();
    }

    public void CloseAll() {
        mContext.unregisterReceiver(mScanReceiver);
        if (sm != null) {
            StopScan();
            StopContinue();

            CloseScan();
        }
        _Helper = null;
    }

    /**
     * Values other than 0 and 1 leave the device's mode unchanged.
     */
    public void ChangeMode(int m) {
        if (0 == m)
            sm.setOutScanMode(0);
        else if (1 == m)
            sm.setOutScanMode(1);
    }

    public void OpenScan() {
        sm.openScan();
    }

    public void CloseScan() {
        sm.closeScan();
    }

    public void StartScan() {
        sm.startScan();
    }

    public void StopScan() {
        sm.stopScan();
    }

    public void StartContinue() {
        sm.setScanLaserMode(4);
    }

    public void StopContinue() {
        sm.setScanLaserMode(8);
    }

    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("TAG", "onReceive: " + intent.getAction());
            if (intent.getAction().equals(SCAN_ACTION)) {
                // The extra keys are read exactly as the sender names them, so they must not be
                // renamed here.
                byte[] barcode = intent.getByteArrayExtra("barocode");
                int barocodelen = intent.getIntExtra("length", 0);
                byte temp = intent.getByteExtra("barcodeType", (byte) 0);
                byte[] aimid = intent.getByteArrayExtra("aimid");
                // Drops the broadcast with no delegate call and no sound when the array is missing
                // or the length falls outside 0..array length; for example, length 12 with a
                // 10-byte array is ignored.
                if (barcode == null || barocodelen < 0 || barocodelen > barcode.length) {
                    return;
                }
                // Decodes with the platform default charset; a length of 0 still delivers an empty
                // string.
                barcodeStr = new String(barcode, 0, barocodelen);

                if (mOnReceivedDataDelegate != null) {
                    mOnReceivedDataDelegate.onReceivedData(barcodeStr);
                }

                // The scan is stopped after every delivered barcode, and only then is the sound
                // played.
                sm.stopScan();
                UtilSound.play();

            }
        }

    };

    public interface OnReceivedDataDelegate {
        void onReceivedData(String data);
    }
}
