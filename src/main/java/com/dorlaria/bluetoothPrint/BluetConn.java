/*
 * Wraps one RFCOMM socket to a remote Bluetooth device, chosen by MAC address and a service UUID
 * string. open connects the socket and sets up its streams plus a GBK writer. The write overloads
 * then send text through that writer, or raw bytes in 1024-byte slices through the output stream.
 * StartReceived starts a thread that polls the input stream and hands each non-empty read to a
 * delegate, until close clears the shared volatile flag and releases the writer, streams and
 * socket. open and close report failure by returning false and keeping the message in lastError,
 * which GetLastError returns.
 */
package com.dorlaria.bluetoothPrint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.UUID;

public class BluetConn {
    public interface OnReceivedDataDelegate {
        void onReceivedData(byte[] data);
    }

    private String mMacAddress;
    private BluetoothSocket mBluetoothSocket;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private OnReceivedDataDelegate mOnReceivedDataDelegate;
    private String lastError = "";
    private OutputStreamWriter mWriter = null;
    private final String STATUS_CHANNEL_ID = "AEB33570-0B7B-11E3-8FFD-0800200C9A66";
    private final String COMMON_CHANNEL_ID = "00001101-0000-1000-8000-00805F9B34FB";
    /**
     * The channel keeps this default unless a constructor supplies one; open parses it with
     * UUID.fromString, so a malformed string makes open return false.
     */
    private String mChannelId = COMMON_CHANNEL_ID;

    public BluetConn(String macAddress) {
        this.mMacAddress = macAddress;
    }

    public BluetConn(String macAddress, String channelId) {
        this.mMacAddress = macAddress;
        this.mChannelId = channelId;
    }

    public BluetConn(BluetDevice device) {
        // An empty uuid keeps the default channel; BluetDevice stores "" when the paired device
        // reported no UUIDs.
        if(TextUtils.isEmpty(device.uuid)) {
            this.mMacAddress = device.address;
        } else {
            this.mMacAddress = device.address;
            this.mChannelId = device.uuid;
        }
    }

    public boolean open(){
        // Returns early when already connected, so repeated calls reuse the socket instead of
        // reconnecting.
        if(IsConnected()) return true;
        try {
            // 获取远程蓝牙设备
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.mMacAddress);
            // 创建到远程设备的RFCOMM通道并连接
            mBluetoothSocket = device.createRfcommSocketToServiceRecord(UUID.fromString(mChannelId));
            // connect blocks until the link is up or fails; on failure the catch closes and nulls
            // the socket, so IsConnected stays false and a later open starts from scratch.
            mBluetoothSocket.connect();
            mOutputStream = mBluetoothSocket.getOutputStream();
            mInputStream = mBluetoothSocket.getInputStream();
            // Text passed to write(char[]) and write(String) is encoded as GBK by this writer.
            mWriter = new OutputStreamWriter(mOutputStream, "GBK");
            isReceivingData = true;
        } catch (Exception e) {
            e.printStackTrace();
            this.lastError = e.getMessage();
            if (mBluetoothSocket != null) {
                try { mBluetoothSocket.close(); } catch (IOException ignored) { }
                mBluetoothSocket = null;
            }
            return false;
        }

        return true;
    }

    public boolean close(){
        // The flag is cleared first so the receive loop ends after its current pass; the
        // one-second pause comes before the streams that loop reads from are closed.
        isReceivingData = false;

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {

        }

        try {
            // Each resource is nulled after closing, so IsConnected turns false and open can
            // reconnect; an exception skips the remaining closes and is kept in lastError.
            if (mWriter != null) {
                mWriter.close();
                mWriter = null;
            }
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }
            if (mBluetoothSocket != null) {
                mBluetoothSocket.close();
                mBluetoothSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.lastError = e.getMessage();
            return false;
        }

        return true;
    }

    /**
     * The writer check matters because the text write overloads use mWriter directly.
     */
    public boolean IsConnected(){ return mBluetoothSocket != null && mBluetoothSocket.isConnected() && mOutputStream != null && mWriter != null; }

    public void write(char[] value) throws IOException {
        mWriter.write(value);
        mWriter.flush();
    }

    public void write(String value) throws IOException {
        mWriter.write(value);
        mWriter.flush();
    }

    //每次允许写入流的最多数据
    private int MAX_DATA_TO_WRITE_TO_STREAM_AT_ONCE = 1024;

    /**
     * Sends the array in slices of at most 1024 bytes, pausing 10 ms after each and flushing once
     * at the end; 2500 bytes go out as 1024 at offset 0, 1024 at offset 1024 and 452 at offset
     * 2048. An empty array sends nothing but is still flushed.
     */
    public void write(byte[] value) throws IOException {
        int totalByteCount = value.length;   //需要发送的byte的总数
        int packageIndex = 0;
        int currentSendCount;

        while (totalByteCount > 0) {
            if (totalByteCount - MAX_DATA_TO_WRITE_TO_STREAM_AT_ONCE <= 0) {
                currentSendCount = totalByteCount;
            } else {
                currentSendCount = MAX_DATA_TO_WRITE_TO_STREAM_AT_ONCE;
            }
            mOutputStream.write(value, packageIndex * MAX_DATA_TO_WRITE_TO_STREAM_AT_ONCE, currentSendCount);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            totalByteCount -= currentSendCount;
            packageIndex++;
        }
        mOutputStream.flush();
    }

    /**
     * Read by ReceivedThread and written from the caller's thread, hence volatile; open and
     * StartReceived set it and close clears it.
     */
    private volatile boolean isReceivingData = false;

    public void StartReceived(OnReceivedDataDelegate onReceivedDataDelegate) {
        isReceivingData = true;
        this.mOnReceivedDataDelegate = onReceivedDataDelegate;
        // Each call starts another thread; all of them read the same input stream and call the
        // latest delegate.
        new ReceivedThread().start();
    }

    class ReceivedThread extends Thread {
        @Override
        public void run() {
            // Each pass sleeps 100 ms and then blocks in read for up to 1024 bytes; a non-empty
            // read is copied to an exact-length array and passed to the delegate on this thread.
            // Read errors are only logged, and the loop goes on while the flag is set.
            while(isReceivingData) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("zzx", "receivedError: ", e);
                }

                try {
                    byte[] buffer = new byte[1024];
                    int len = mInputStream.read(buffer);
                    if (len > 0) {
                        mOnReceivedDataDelegate.onReceivedData(Arrays.copyOf(buffer, len));
                    }

                } catch (IOException err) {
                    Log.e("zzx", "receivedError2: ", err);
                }
            }
        }
    }

    public String GetLastError() {
        return this.lastError;
    }
}
