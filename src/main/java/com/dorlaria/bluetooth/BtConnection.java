/*
 * Wraps one RFCOMM Bluetooth socket to a remote device, found by its MAC address, and writes bytes
 * to it. Callers must call open() before sendData(). sendData() throws unless open() succeeded,
 * and close() waits three seconds and then closes the stream and the socket. The isConnected flag
 * is the state that sendData and close both check. Every failure is reported as a
 * ValidationException.
 */
package com.dorlaria.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 用于进行蓝牙数据传输
 */

public class BtConnection {

    private final String STATUS_CHANNEL_ID = "AEB33570-0B7B-11E3-8FFD-0800200C9A66";
    /**
     * The well-known Serial Port Profile UUID. It is the channel used when the one-argument
     * constructor is called.
     */
    private final String COMMON_CHANNEL_ID = "00001101-0000-1000-8000-00805F9B34FB";
    private String mMacAddress;
    private BluetoothSocket mBluetoothSocket;
    private OutputStream mOutputStream;
    private String mChannelId = COMMON_CHANNEL_ID;
    private boolean isConnected = false;

    /**
     * Largest chunk passed to a single write call. sendData splits longer payloads into pieces of
     * this size.
     */
    private int MAX_DATA_TO_WRITE_TO_STREAM_AT_ONCE = 1024;

    public BtConnection(String byMacAddress) {
        mMacAddress = byMacAddress;
    }

    public BtConnection(String byMacAddress, String byChannelId) {
        mMacAddress = byMacAddress;
        mChannelId = byChannelId;
    }

    public void open() throws ValidationException {
        try {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice remoteDevice = defaultAdapter.getRemoteDevice(mMacAddress);
            // A malformed channel id makes UUID.fromString throw IllegalArgumentException. The
            // catch below handles it the same way as a connect failure.
            mBluetoothSocket = remoteDevice.createRfcommSocketToServiceRecord(UUID.fromString(mChannelId));
            mBluetoothSocket.connect();
            mOutputStream = mBluetoothSocket.getOutputStream();
            isConnected = true;
        } catch (Exception e) {
            e.printStackTrace();
            isConnected = false;
            // Closes a socket that was created but not connected. A close failure is ignored so
            // that the rethrown exception carries the original cause.
            if (mBluetoothSocket != null) {
                try {
                    mBluetoothSocket.close();
                } catch (IOException closeException) {
                }
            }
            throw new ValidationException("连接蓝牙打印机失败", e);
        }
    }

    public void close() throws ValidationException {
        // Does nothing when not connected, so a second close, or a close after a failed open,
        // returns at once.
        if (isConnected()) {
            // 关闭前等待 3 秒
            try {
                // An interrupt during the wait is swallowed and closing still goes ahead.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            try {
                if (mOutputStream != null) {
                    mOutputStream.close();
                }

                if (mBluetoothSocket != null) {
                    mBluetoothSocket.close();
                }
                // Reached only when both closes succeed. On IOException the flag stays true.
                isConnected = false;
            } catch (IOException e) {
                throw new ValidationException("关闭蓝牙连接失败", e);
            }
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void sendData(byte[] byData) throws ValidationException {
        // Throws when open() never succeeded or close() already ran.
        if (mOutputStream != null && isConnected()) {
            try {

                int byteOffest = 0;
                int dataLeft = byData.length;
                // Example: a 2500-byte payload is written as 1024, then 1024, then 452 bytes, and
                // each chunk is flushed.
                while (dataLeft > 0) {
                    int byteSizeToWrite = 0;

                    if (dataLeft > MAX_DATA_TO_WRITE_TO_STREAM_AT_ONCE) {
                        byteSizeToWrite = MAX_DATA_TO_WRITE_TO_STREAM_AT_ONCE;
                    } else {
                        byteSizeToWrite = dataLeft;
                    }

                    mOutputStream.write(byData, byteOffest, byteSizeToWrite);
                    mOutputStream.flush();
                    try {
                        // Pause after each flushed chunk, so the 2500-byte example spends about 30
                        // ms sleeping.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    byteOffest += byteSizeToWrite;
                    dataLeft -= byteSizeToWrite;
                }
            } catch (IOException ex) {
                throw new ValidationException("连接蓝牙打印机失败");
            }
        } else {
            throw new ValidationException("连接蓝牙打印机失败");
        }
    }
}
