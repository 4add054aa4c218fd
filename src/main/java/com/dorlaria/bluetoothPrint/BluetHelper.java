/*
 * Keeps one process-wide helper that owns the chosen printer's identity and its BluetConn. The
 * chosen device is stored in the printer_settings preferences and cached in memory.
 * CheckDeviceState checks that device against the adapter and pairing list, then lazily creates
 * and opens the connection that the Print methods, InitESC and StartReceived use. Close and Reset
 * drop the connection so the next CheckDeviceState builds a new one, and SaveCurrentDevice closes
 * any open connection before switching devices.
 */
package com.dorlaria.bluetoothPrint;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

public class BluetHelper {

    /**
     * The first call stores its context even if it is null; later calls replace it only with a
     * non-null context, so the latest one passed in is used for dialogs, toasts and preferences.
     */
    public static BluetHelper GetInstance(Context context) {
        if(_Helper == null) {
            _Helper = new BluetHelper();
            _Helper.mContext = context;
        } else {
            if(context != null) _Helper.mContext = context;
        }

        return _Helper;
    }

    /**
     * Only the connection is closed; the singleton and its cached device stay.
     */
    public static void Reset() {
        if(_Helper == null) return;
        _Helper.Close();
    }

    private static BluetHelper _Helper = null;

    public static ArrayList<BluetDevice> GetBondedDevices(final Context context, final boolean gotoSetting) {
        return BluetDevice.GetBondedDevice(context, gotoSetting, 0);
    }

    public BluetDevice GetCurrentDevice() {
        // Loads from preferences once and caches the result; when name or address is missing the
        // cache stays null, so each later call reads the preferences again.
        if(this.currentDevice != null) return this.currentDevice;
        SharedPreferences sharedPreferences= this.mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        this.currentDevice = new BluetDevice();
        this.currentDevice.name = sharedPreferences.getString("name", "");
        this.currentDevice.address = sharedPreferences.getString("address", "");
        this.currentDevice.uuid = sharedPreferences.getString("uuid", "");
        if(TextUtils.isEmpty(this.currentDevice.name) || TextUtils.isEmpty(this.currentDevice.address)) {
            this.currentDevice = null;
        }

        return this.currentDevice;
    }

    public void SaveCurrentDevice(String name, String address, String uuid) {
        // Saving the same name, address and uuid, ignoring case, does nothing and keeps the open
        // connection.
        if(this.currentDevice != null && this.currentDevice.name.equalsIgnoreCase(name) && this.currentDevice.address.equalsIgnoreCase(address) && this.currentDevice.uuid.equalsIgnoreCase(uuid)) return;
        if(this.mConn != null) {
            // If closing the old connection fails, a toast shows the error and nothing is saved,
            // so the previous device stays current.
            if(!this.mConn.close()) {
                Toast.makeText(this.mContext, "mConn.close: " + this.mConn.GetLastError(), Toast.LENGTH_SHORT).show();
                return;
            }
            // Dropping the connection makes the next CheckDeviceState build a BluetConn for the
            // new device.
            this.mConn = null;
        }

        SharedPreferences sharedPreferences= this.mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("name", name);
        editor.putString("address", address);
        editor.putString("uuid", uuid);
        //提交修改
        try {
            // apply writes in the background; the in-memory copy below is updated at once, so
            // GetCurrentDevice sees the new device immediately.
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(this.currentDevice == null) this.currentDevice = new BluetDevice();
        this.currentDevice.name = name;
        this.currentDevice.address = address;
        this.currentDevice.uuid = uuid;
    }

    public void SaveCurrentDevice(BluetDevice bluetDevice) {
        SaveCurrentDevice(bluetDevice.name, bluetDevice.address, bluetDevice.uuid);
    }

    /// <summary>
    /// 检查设备状态，需要分别检查当前设备信息和蓝牙状态
    /// </summary>
    public boolean CheckDeviceState() throws Exception {
        // Must succeed before any Print, InitESC or StartReceived call, because only this method
        // creates mConn.
        BluetDevice currentDevice = this.GetCurrentDevice();
        if(currentDevice == null || TextUtils.isEmpty(currentDevice.address)) {
            throw new Exception("您没有设置蓝牙设备，请前往 设置->蓝牙设备 设置要使用的蓝牙设备");
        }

        // Both checks show their own dialogs. The existing connection is closed but kept, and a
        // later open reconnects it because close nulls its socket.
        if(!BluetDevice.CheckBluetoothStatus(this.mContext, true)) {
            if(this.mConn != null) this.mConn.close();
            return false;
        }
        if(!BluetDevice.CheckExistBondedDevice(this.mContext, true, 0, currentDevice.address)) {
            if(this.mConn != null) this.mConn.close();
            return false;
        }

        // An existing BluetConn keeps the device it was built with, and only SaveCurrentDevice
        // replaces it; open returns at once when the link is already up.
        if(mConn == null) mConn = new BluetConn(currentDevice);
        if(!mConn.open()) throw new Exception("连接蓝牙设备超时，请检查目标设备状态和本机蓝牙状态!（" + mConn.GetLastError() + "）");
        return true;
    }

    private static final int DEVICE_TYPE_PRINTER = 1664;

    private Context mContext;
    private BluetDevice currentDevice = null;
    private BluetConn mConn = null;

    private static final String FILE_NAME = "printer_settings";

    public static final int ZPL = 0;
    public static final int ESC = 1;
    public static final int CPCL = 2;

    public void PrintZPLCmdStr(String cmdStr) throws Exception {
        if(cmdStr == null || cmdStr.trim().length() <= 0) throw new Exception("打印内容不可为空");
        // The text is encoded as GBK and sent through the chunked byte write.
        this.Print(cmdStr.getBytes("gbk"));
    }

    public void PrintCPCLCmdStr(String cmdStr) throws Exception {
        if(cmdStr == null || cmdStr.trim().length() <= 0) throw new Exception("打印内容不可为空");
        // The regex matches the four literal characters backslash, r, backslash, n; so A\r\nB
        // typed with real backslashes becomes A, CR, LF, B.
        cmdStr = cmdStr.replaceAll("\\\\r\\\\n", "\r\n");
        this.Print(cmdStr.getBytes("gbk"));
    }

    /// <summary>
    /// 调用该方法初始化ESC打印机
    /// </summary>
    public void InitESC() throws Exception {
        // The two characters go through the GBK writer, which encodes these ASCII-range values as
        // the same two bytes.
        this.mConn.write(new char[]{0x1B, 0x40});
    }

    public void Print(char[] r) throws IOException {
        this.mConn.write(r);
    }

    public void Print(byte[] r) throws IOException {
        this.mConn.write(r);
    }

    public void Print(JSONArray jsonArray) throws IOException {
        // Each number is cast to one byte, so 255 becomes 0xFF and 256 becomes 0. If an element is
        // not an int, an IOException is thrown and nothing is sent.
        byte[] arr = new byte[jsonArray.length()];

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                arr[i] = (byte) jsonArray.getInt(i);
            }
        } catch (Exception ex) {
            throw new IOException("Invalid byte array element", ex);
        }
        this.Print(arr);
    }

    public void Print(String r) throws IOException {
        this.mConn.write(r);
    }

    public void Close() {
        if(this.mConn != null) {
            // The result of close is ignored; mConn is nulled either way.
            this.mConn.close();
            this.mConn = null;
        }
    }

    public void StartReceived(BluetConn.OnReceivedDataDelegate onReceivedDataDelegate) {
        this.mConn.StartReceived(onReceivedDataDelegate);
    }
}
