/*
 * Holds the name, address, first service UUID and device class of a paired Bluetooth device. Its
 * static checks show a dialog when Bluetooth is off or no matching paired device is found.
 * GetBondedDevice first runs CheckBluetoothStatus and then builds one entry per bonded device, and
 * CheckExistBondedDevice searches that list by address. Dialogs are posted to the UI thread
 * through show, whose context must be an Activity; with gotoSetting true, the dialog's button
 * opens the system Bluetooth settings.
 */
package com.dorlaria.bluetoothPrint;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Set;

public class BluetDevice {
    public String name;
    public String address;
    /**
     * Empty string when the device reported no UUIDs; BluetConn then keeps its default channel.
     */
    public String uuid;
    /**
     * Raw value from BluetoothClass.getDeviceClass, the same value the deviceClass filter compares
     * against.
     */
    public int deviceType;

    @Override
    public String toString() {
        return String.format("%s(%s)", name, address);
    }

    /**
     * Plugins run these checks on Cordova's JavaBridge thread: the dialog is shown on the UI thread.
     */
    public static void show(final Context context, final AlertDialog.Builder dialog) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Returns false and queues the dialog when the default adapter is disabled; the caller gets
     * the result at once, without waiting for the user to answer.
     */
    public static boolean CheckBluetoothStatus(final Context context, final boolean gotoSetting) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            show(context, new AlertDialog.Builder(context).setTitle("温馨提示")
                    .setMessage(gotoSetting ? "设备未启动蓝牙，是否前往设置页面开启" : "设备未启动蓝牙")
                    .setPositiveButton(gotoSetting ? "前往" : "关闭", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if(gotoSetting) {
                                context.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                            }
                            dialog.cancel();
                        }
                    }));

            return false;
        }

        return true;
    }

    /// <summary>
    /// 获取已配对蓝牙设备
    /// </summary>
    public static ArrayList<BluetDevice> GetBondedDevice(final Context context, final boolean gotoSetting, int deviceClass) {
        ArrayList<BluetDevice> blueDeviceArr = new ArrayList<>();

        if (!CheckBluetoothStatus(context, gotoSetting)) {
            return blueDeviceArr;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice bd : bondedDevices) {
            // A deviceClass of 0 or less turns filtering off; otherwise only devices whose class
            // equals it exactly are kept.
            if(deviceClass > 0 && bd.getBluetoothClass().getDeviceClass() != deviceClass) continue;
            BluetDevice bluetDevice = new BluetDevice();
            bluetDevice.name = bd.getName();
            bluetDevice.address = bd.getAddress();
            bluetDevice.deviceType = bd.getBluetoothClass().getDeviceClass();
            // Only the first reported UUID is kept; getUuids returns null when the device has no
            // cached UUIDs.
            if(bd.getUuids()==null || bd.getUuids().length <= 0) {
                bluetDevice.uuid = "";
            } else {
                bluetDevice.uuid = bd.getUuids()[0].toString();
            }

            blueDeviceArr.add(bluetDevice);
        }

        // An empty result, whether from filtering or from having no pairings at all, shows the
        // no-paired-device dialog; the empty list is still returned.
        if (blueDeviceArr.size() <= 0) {
            show(context, new AlertDialog.Builder(context).setTitle("温馨提示")
                    .setMessage(gotoSetting ? "未找到配对的蓝牙设备，是否前往设置页面配对？" : "未找到配对的蓝牙设备")
                    .setPositiveButton(gotoSetting ? "前往" : "关闭", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if(gotoSetting) {
                                context.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));

                            }
                            dialog.cancel();
                        }
                    }));

            return blueDeviceArr;
        }

        return blueDeviceArr;
    }

    /// <summary>
    /// 检查是否包含指定的蓝牙设备，查询范围位已配对的设备
    /// </summary>
    public static boolean CheckExistBondedDevice(final Context context, final boolean gotoSetting, int deviceClass, String macAddress) {
        // When Bluetooth is off or nothing matches, GetBondedDevice has already shown its dialog,
        // so this returns false without showing another.
        ArrayList<BluetDevice> blueDeviceArr = GetBondedDevice(context, gotoSetting, deviceClass);
        if (blueDeviceArr.size() <= 0) return false;

        for (BluetDevice bd : blueDeviceArr) {
            // Addresses are compared ignoring case, so upper- and lower-case MAC strings match.
            if (bd.address.equalsIgnoreCase(macAddress)) return true;
        }

        // A device list that lacks the address raises a dialog here only when gotoSetting is true.
        if (gotoSetting) {
            show(context, new AlertDialog.Builder(context).setTitle("温馨提示")
                    .setMessage(gotoSetting ? "未找到配对的蓝牙设备，是否前往设置页面配对？" : "未找到配对的蓝牙设备")
                    .setPositiveButton(gotoSetting ? "前往" : "关闭", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if(gotoSetting) {
                                context.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                            }
                            dialog.cancel();
                        }
                    }));
        }

        return false;
    }

}
