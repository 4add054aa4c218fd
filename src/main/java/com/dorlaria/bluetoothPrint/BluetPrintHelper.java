/*
 * Keeps one shared helper that stores the chosen Bluetooth printer in SharedPreferences and sends
 * print data to it over a single reused connection. GetCurrentPrinter reads the saved printer
 * lazily and caches it in currentPrinter. SaveCurrentPrinter writes a new choice back and drops
 * any open connection. CheckPrinterState must run before any Print or InitESC call, because it is
 * the only place that creates and opens mConn. ZPL and CPCL strings are GBK-encoded into bytes,
 * JSON arrays are narrowed to bytes, and char or String data goes to the connection as given.
 */
package com.dorlaria.bluetoothPrint;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

public class BluetPrintHelper {
    public static final int ZPL = 0;
    public static final int ESC = 1;
    public static final int CPCL = 2;
    ///蓝牙打印机
    private static final int DEVICE_TYPE_PRINTER = 0x0680;

    /**
     * SharedPreferences file that holds the saved printer under the keys name, address and uuid.
     */
    private static final String FILE_NAME = "printer_settings";

    /**
     * The first call stores its context even if that context is null. Each later call with a
     * non-null context replaces the stored one, so the newest caller's context is used for
     * preferences and toasts.
     */
    public static BluetPrintHelper GetInstance(Context context){
        if (_PrintHelper == null){
            _PrintHelper = new BluetPrintHelper();
            _PrintHelper.mContext = context;
        }else if(context != null){
            _PrintHelper.mContext = context;
        }
        return _PrintHelper;
    }

    ///辅助打印类实例
    private static BluetPrintHelper _PrintHelper = null;

    private Context mContext;
    private BluetDevice currentPrinter = null;
    /**
     * Reused across prints. It becomes null again only through Close or a successful close in
     * SaveCurrentPrinter.
     */
    private BluetConn mConn = null;

    /**
     * Closes the connection but keeps the instance and its cached printer.
     */
    public static void Reset(){
        if (_PrintHelper != null) {
            _PrintHelper.Close();
        }
    }

    /**
     * 获取已经绑定的蓝牙打印机设别
     * @param context
     * @param showEnabledRequestDialog 当蓝牙状态不可用时是否显示请求开启蓝牙的对话框
     * @return
     */
    public static ArrayList<BluetDevice> GetBondedPrinter(Context context, boolean showEnabledRequestDialog){
        return BluetDevice.GetBondedDevice(context, showEnabledRequestDialog,DEVICE_TYPE_PRINTER);
    }

    public BluetDevice GetCurrentPrinter(){
        if (currentPrinter != null){
            return currentPrinter;
        }


        // A missing name or address leaves currentPrinter null, so preferences are read again on
        // the next call.
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                FILE_NAME, Context.MODE_PRIVATE);

        currentPrinter = new BluetDevice();
        currentPrinter.name = sharedPref.getString("name", "");
        currentPrinter.address = sharedPref.getString("address", "");
        currentPrinter.uuid = sharedPref.getString("uuid", "");

        if (TextUtils.isEmpty(currentPrinter.name) || TextUtils.isEmpty(currentPrinter.address)){
            currentPrinter = null;
        }

        return currentPrinter;
    }

    /**
     * 保存当前选定的默认打印机
     * @param name
     * @param address
     * @param uuid
     */
    public void SaveCurrentPrinter(String name,String address,String uuid){

        // Choosing the same printer again, compared without case, changes nothing and keeps the
        // current connection.
        if (currentPrinter != null &&
                currentPrinter.name.equalsIgnoreCase(name) &&
                currentPrinter.address.equalsIgnoreCase(address) &&
                currentPrinter.uuid.equalsIgnoreCase(uuid)){
            return;
        }

        if (mConn != null){
            // If the old connection cannot be closed, the user sees a toast and the new printer is
            // not saved.
            if (!mConn.close()){
                Toast.makeText(mContext,"mConn.close: "+mConn.GetLastError(),Toast.LENGTH_SHORT).show();

                return;
            }else{
                mConn = null;
            }
        }


        SharedPreferences sharedPref = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("name", name);
        editor.putString("address", address);
        editor.putString("uuid", uuid);

        try {
            // apply writes asynchronously, but the in-memory copy below is updated at once, so
            // later calls see the new printer.
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }

        if (currentPrinter == null){
            currentPrinter = new BluetDevice();
        }
        currentPrinter.name = name;
        currentPrinter.address = address;
        currentPrinter.uuid = uuid;

    }

    public void SaveCurrentPrinter(BluetDevice device){
        SaveCurrentPrinter(device.name,device.address,device.uuid);
    }

    public boolean CheckPrinterState() throws Exception {

        BluetDevice printer = GetCurrentPrinter();
        if (printer == null || TextUtils.isEmpty(printer.address)){
            throw new Exception("您没有设置打印机，请前往 设置->蓝牙打印机 设置要使用的打印机");
        }

        // The two checks return false instead of throwing. They close the connection without
        // clearing mConn, so the next successful check reopens that same object.
        if(!BluetDevice.CheckBluetoothStatus(mContext,true)){
            ///蓝牙状态不可用，请您检查手机设置
            if (mConn != null) {
                mConn.close();
            }
            return false;
        }

        if (!BluetDevice.CheckExistBondedDevice(mContext,true,DEVICE_TYPE_PRINTER,printer.address)){
            ///您指定的打印机不是已绑的蓝牙打印机
            if (mConn != null) {
                mConn.close();
            }
            return false;
        }


        if (mConn == null) {
            // Built only once for the printer current at that moment. A different printer gets a
            // new connection only after SaveCurrentPrinter clears mConn.
            mConn = new BluetConn(printer);
        }
        if(!mConn.open()){
            throw new Exception("连接打印机超时，请检查打印机状态和蓝牙状态!（"+mConn.GetLastError()+"）");
        }

        return true;
    }

    /**
     * 发送zpl打印命令，字符串以GBK编码发送
     * @param cmdStr
     */
    public void PrintZPLCmdStr(String cmdStr) throws Exception {

        // Whitespace-only input such as "  " is rejected as empty.
        if (cmdStr == null || cmdStr.trim().length() <= 0){
            throw new Exception("打印内容不可为空");
        }
        byte[] writeBytes = cmdStr.getBytes("gbk");
        Print(writeBytes);
    }

    public void PrintCPCLCmdStr(String cmdStr) throws Exception {

        if (cmdStr == null || cmdStr.trim().length() <= 0){
            throw new Exception("打印内容不可为空");
        }

        // Turns literal backslash-r-backslash-n text into real CR LF. For example, the characters
        // A\r\nB become A, CR, LF, B.
        cmdStr = cmdStr.replaceAll("\\\\r\\\\n","\r\n");

        byte[] writeBytes = cmdStr.getBytes("gbk");
        Print(writeBytes);
    }

    public void InitESC() throws Exception {

        // Requires mConn from a prior CheckPrinterState.
        char[] chars = new char[]{(char)0x1b,(char)0x40};
        mConn.write(chars);
    }


    public void Print(char[] writeBytes) throws IOException {
        this.mConn.write(writeBytes);
    }

    public void Print(byte[] writeBytes) throws IOException {
        this.mConn.write(writeBytes);
    }

    public void Print(JSONArray arrayBytes) throws IOException {
        // Each item keeps only its low 8 bits, so 200 is sent as 0xC8 and 256 as 0. A non-integer
        // item stops the print with an IOException and nothing is sent.
        byte[] writeBytes = new byte[arrayBytes.length()];
        try {
            for (int i = 0; i < arrayBytes.length(); i++) {
                writeBytes[i] = (byte)arrayBytes.getInt(i);
            }
        }catch (Exception ex){
            // 遇到非整数项时抛出异常，不发送任何数据
            throw new IOException(ex);
        }

        Print(writeBytes);
    }

    public void Print(String content) throws IOException {

        this.mConn.write(content);
    }

    public void Close() {
        if (mConn != null){
            mConn.close();
            mConn = null;
        }
    }
}
