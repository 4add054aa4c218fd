/*
 * Works with the default BluetoothAdapter for the print plugin. It checks that Bluetooth is on,
 * lists bonded devices, opens the Bluetooth settings, sends a string to a device through
 * BtConnection, and reads a demo asset. checkBtStatus gates listing and printing: when Bluetooth
 * is off, it shows a dialog offering the settings screen and the caller returns early. print
 * builds a fresh BtConnection on each call and keeps it in mBtConnection.
 */
package com.dorlaria.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.dorlaria.bluetoothPrint.BluetDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CommonBtPrintHelper {
    private Context mContext;

    /**
     * When getBondedBtDevice is asked for printers only, it skips any bonded device whose class
     * differs from this exact value.
     */
    private static final int DEVICE_TYPE_PRINTER = 0x680;

    private BtConnection mBtConnection;

    public CommonBtPrintHelper(Context byContext) {
        mContext = byContext;
    }

    public boolean checkBtStatus() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter.isEnabled()) {
            return true;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setTitle("温馨提示")
                    .setMessage("检测到设备未启动蓝牙，是否前往设置页面开启")
                    .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only if the user taps the positive button. checkBtStatus has
                            // already returned false by then.
                            gotoBtSetting();
                        }
                    });
            BluetDevice.show(mContext, builder);
            return false;
        }
    }

    public void gotoBtSetting() {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        mContext.startActivity(intent);
    }

    public List<DeviceInfo> getBondedBtDevice(boolean byOnlyPrinter) {
        List<DeviceInfo> deviceInfos = new ArrayList<>();
        if (!checkBtStatus()) {
            return deviceInfos;
        }
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();

        Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();
        for (BluetoothDevice item : bondedDevices) {
            if (byOnlyPrinter && item.getBluetoothClass().getDeviceClass() != DEVICE_TYPE_PRINTER) {
                continue;
            }
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.name = item.getName();
            deviceInfo.address = item.getAddress();
            deviceInfo.deviceType = item.getBluetoothClass().getDeviceClass();
            // Keeps only the first service UUID. The null check covers devices with no known
            // services.
            if (item.getUuids() != null && item.getUuids().length > 0) {
                deviceInfo.uuid = item.getUuids()[0].toString();
            } else {
                // 取不到 uuid 时使用空字符串
                deviceInfo.uuid = "";
            }

            deviceInfos.add(deviceInfo);
        }

        return deviceInfos;
    }

    @Deprecated
    private void discoverBtDevice(boolean byOnlyPrinter) {
    }

    public void print(String byData, String byMacAddress, String byChannelId) throws ValidationException {
        // Null or empty data returns without connecting.
        if (TextUtils.isEmpty(byData)) {
            return;
        }

        if (!checkBtStatus()) {
            return;
        }

        try {
            // With no channel id, BtConnection's default channel is used.
            if (TextUtils.isEmpty(byChannelId)) {
                mBtConnection = new BtConnection(byMacAddress);
            } else {
                mBtConnection = new BtConnection(byMacAddress, byChannelId);
            }
            // open() throws on failure, so sending happens only on a connected link.
            mBtConnection.open();
            if (mBtConnection.isConnected()) {
                mBtConnection.sendData(byData.getBytes());
                // The close in finally runs again, but it returns at once because the flag is
                // already false.
                mBtConnection.close();
            }
        } catch (ValidationException ex) {
            // Rewraps with the message only, so the original cause is not attached.
            throw new ValidationException(ex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ValidationException(ex.getMessage());
        } finally {
            mBtConnection.close();
        }
    }

    public String getDemoData() {
        String data = "";

        try {
            InputStream is = mContext.getAssets().open("zpl.log");
            // available() is taken as the full asset size and a single read fills the buffer. The
            // bytes are decoded with the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            data = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
}
