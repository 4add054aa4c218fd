/*
 * A Cordova plugin that gives the web layer Bluetooth printer actions: listing bonded devices,
 * printing, reporting the current and last-used printer, returning a demo ZPL asset and opening
 * the Bluetooth settings. execute() dispatches on the action name. Listing, demo and settings go
 * through CommonBtPrintHelper, while printing and the current printer go through
 * BluetHelper.GetInstance. After a successful print, the printer's address and uuid are saved to
 * the SharedPreferences file printer_info, which getLastPrinterInfo reads back. Each handler
 * answers through its CallbackContext: an OK PluginResult followed by success(), or error() on
 * failure.
 */
package com.dorlaria.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.Gson;
import com.dorlaria.bluetoothPrint.BluetDevice;
import com.dorlaria.bluetoothPrint.BluetHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class BtPrintPlugin extends CordovaPlugin {
    /**
     * Action names that execute() accepts. The JavaScript side must pass these exact strings.
     */
    public static final String PLUGIN_ACTION_GET_PRINTER = "getPrinters";
    public static final String PLUGIN_ACTION_GET_CURRENT_PRINTER = "getCurrentPrinterInfo";
    public static final String PLUGIN_ACTION_PRINT = "print";
    public static final String PLUGIN_ACTION_GET_LAST_PRINTER = "getLastPrinterInfo";
    public static final String PLUGIN_ACTION_GET_DEMO_ZPL = "getDemoZpl";
    public static final String PLUGIN_ACTION_GOTO_BT_SETTING = "gotoBtSetting";

    /**
     * Writes the current time, with a label in front, to test-auto-task.txt in a folder named
     * after the package on external storage. Earlier contents are replaced. It does nothing when
     * storage is not mounted, and exceptions are only printed.
     */
    public void saveTest(Context context) {
        String PACKAGE_NAME = context.getPackageName();
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File rootFile = Environment.getExternalStorageDirectory();//获取根目录
            File saveFile = new File(rootFile, PACKAGE_NAME);
            if (!saveFile.exists()) {
                saveFile.mkdirs();
            }
            File file = new File(saveFile, "test-auto-task.txt");

            try {
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateStr = formatter.format(curDate);

                dateStr = "自动任务: " + dateStr;
                //输出流
                FileOutputStream outputStream = new FileOutputStream(file);
                // The finally block closes the stream even when the write throws.
                try {
                    outputStream.write(dateStr.getBytes(Charset.forName("UTF-8")));
                } finally {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "test" is matched ignoring case, while the other actions must match exactly. An action name
     * that matches nothing returns false, which Cordova reports as an invalid action.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        //测试保存到文件
        if (action.equalsIgnoreCase("test")) {
            // Checked before the exact-match chain. It returns true without ever using the
            // callback.
            saveTest(this.cordova.getActivity());
            return true;
        }

        if (action.equals(PLUGIN_ACTION_GET_PRINTER)) {
            getPrinters(args, callbackContext);
        } else if (action.equals(PLUGIN_ACTION_PRINT)) {
            print(this.cordova.getActivity(), args, callbackContext, false);
        } else if (action.equals(PLUGIN_ACTION_GET_DEMO_ZPL)) {
            getDemoZpl(callbackContext);
        } else if (action.equals(PLUGIN_ACTION_GOTO_BT_SETTING)) {
            gotoBtSetting(callbackContext);
        } else if (action.equals(PLUGIN_ACTION_GET_LAST_PRINTER)) {
            getLastPrinterInfo(callbackContext);
        }else if(action.equals(PLUGIN_ACTION_GET_CURRENT_PRINTER)){
            getCurrentPrinterInfo(this.cordova.getActivity(), callbackContext);
        } else {
            return false;
        }

        // True tells Cordova the action was recognised. The actual result is delivered through the
        // callback.
        return true;
    }


    /**
     * Reads an optional {onlyPrinter: boolean} from the first argument. A missing argument or key
     * means false, which lists every bonded device. When Bluetooth is off, the helper shows its
     * dialog and the list comes back empty.
     */
    public void getPrinters(JSONArray args, CallbackContext callbackContext) {
        try {
            boolean onlyPrinter = false;

            if (args.length() >= 1) {
                JSONObject params = args.getJSONObject(0);
                if (params.has("onlyPrinter")) {
                    onlyPrinter = params.getBoolean("onlyPrinter");
                }
            }
            CommonBtPrintHelper helper = new CommonBtPrintHelper(this.cordova.getActivity());
            List<DeviceInfo> btDevices = helper.getBondedBtDevice(onlyPrinter);
            // Gson turns the list into a JSON string, so DeviceInfos holds a string that the
            // caller must parse again, e.g. {"DeviceInfos":"[{...}]"}.
            String btDeviceJson = new Gson().toJson(btDevices);
            JSONObject returnObject = new JSONObject();
            returnObject.put("DeviceInfos", btDeviceJson);
            PluginResult result = new PluginResult(PluginResult.Status.OK, returnObject);
            callbackContext.sendPluginResult(result);
            callbackContext.success();
        } catch (Exception ex) {
            //TODO:异常处理日志
            ex.printStackTrace();
            callbackContext.error(ex.toString());
        }
    }

    /**
     * <p>打印<p/>
     * <font color="#218868">发生 Broken pipe 错误时，先调用 BluetHelper.Reset() 重置通道后再尝试 print 一次（通过 retried 控制是否已重试过）</font>
     *
     * @param retried         已经重试过，再出现错误将不再重试
     */
    public void print(final Context context, JSONArray args, final CallbackContext callbackContext, final boolean retried) {
        try {
            JSONObject params = args.getJSONObject(0);
            if (args.length() == 0) {
                callbackContext.error("打印内容不能为空");
            }
            // cmd defaults to 0. Going by the branches below, 0 sends content through
            // PrintZPLCmdStr, 2 through PrintCPCLCmdStr, and 1 runs the ESC path.
            int cmd = 0;
            if (params.has("cmd")) {
                cmd = params.getInt("cmd");
            }

            if (cmd != 0 && cmd != 1 && cmd != 2) {
                callbackContext.error("目前只支持 ESC, CPCL 和 ZPL 指令集类型");
                return;
            }

            BluetHelper helper = BluetHelper.GetInstance(context);
            // When CheckDeviceState reports false, stops with an empty error message.
            if (!helper.CheckDeviceState()) {
                callbackContext.error("");
                return;
            }
            String content = "";
            if (params.has("content")) {
                content = params.getString("content");
            }
            // tasks is optional. A missing or non-array value leaves it null.
            JSONArray tasks = null;
            try {
                tasks = params.getJSONArray("tasks");
            } catch (Exception ex) {
            }

            // For cmd 0, non-empty content wins and tasks are ignored. Otherwise tasks must be
            // non-empty.
            if (cmd == 0) {
                if (content.length() > 0) {
                    helper.PrintZPLCmdStr(content);
                } else if (tasks == null || tasks.length() <= 0) {
                    callbackContext.error("打印内容 content 和 tasks 不能都为空");
                    return;
                } else {
                    // Each task is {type, data}. "bytes" passes a JSONArray and "text" a string.
                    // "byte" and "int" send one byte cut down by the (byte) cast, e.g. data 283
                    // becomes 27. Types are compared ignoring case, and an unknown type is skipped
                    // silently.
                    for (int i = 0; i < tasks.length(); i++) {
                        JSONObject task = tasks.getJSONObject(i);
                        String type = task.getString("type");
                        if (type.equalsIgnoreCase("bytes")) {
                            JSONArray data = task.getJSONArray("data");
                            helper.Print(data);
                        } else if (type.equalsIgnoreCase("text")) {
                            String data = task.getString("data");
                            helper.Print(data);
                        } else if (type.equalsIgnoreCase("byte")) {
                            int data = task.getInt("data");
                            helper.Print(new byte[]{(byte) data});
                        } else if (type.equalsIgnoreCase("int")) {
                            int data = task.getInt("data");
                            helper.Print(new byte[]{(byte) data});
                        }
                    }
                }
            } else if (cmd == 2) {
                // Same as cmd 0, except that content goes through PrintCPCLCmdStr.
                if (content.length() > 0) {
                    helper.PrintCPCLCmdStr(content);
                } else if (tasks == null || tasks.length() <= 0) {
                    callbackContext.error("打印内容 content 和 tasks 不能都为空");
                    return;
                } else {
                    for (int i = 0; i < tasks.length(); i++) {
                        JSONObject task = tasks.getJSONObject(i);
                        String type = task.getString("type");
                        if (type.equalsIgnoreCase("bytes")) {
                            JSONArray data = task.getJSONArray("data");
                            helper.Print(data);
                        } else if (type.equalsIgnoreCase("text")) {
                            String data = task.getString("data");
                            helper.Print(data);
                        } else if (type.equalsIgnoreCase("byte")) {
                            int data = task.getInt("data");
                            helper.Print(new byte[]{(byte) data});
                        } else if (type.equalsIgnoreCase("int")) {
                            int data = task.getInt("data");
                            helper.Print(new byte[]{(byte) data});
                        }
                    }
                }
            } else if (cmd == 1) {
                // The ESC path accepts only tasks; any content is ignored.
                if (tasks == null || tasks.length() <= 0) {
                    callbackContext.error("打印内容 tasks 不可为空");
                    return;
                }

                //清空缓存，打印前准备
                helper.InitESC();
                for (int i = 0; i < tasks.length(); i++) {
                    JSONObject task = tasks.getJSONObject(i);
                    String type = task.getString("type");
                    if (type.equalsIgnoreCase("bytes")) {
                        JSONArray data = task.getJSONArray("data");
                        helper.Print(data);
                    } else if (type.equalsIgnoreCase("text")) {
                        String data = task.getString("data");
                        helper.Print(data);
                    } else if (type.equalsIgnoreCase("byte")) {
                        int data = task.getInt("data");
                        helper.Print(new byte[]{(byte) data});
                    } else if (type.equalsIgnoreCase("int")) {
                        int data = task.getInt("data");
                        helper.Print(new byte[]{(byte) data});
                    }
                }
            }
            // Reached only after every task was handed to the helper without an exception. The
            // printer is looked up through the activity rather than the context argument.
            BluetDevice printerInfo = BluetHelper.GetInstance(this.cordova.getActivity()).GetCurrentDevice();
            if(null != printerInfo){
                saveLastPrinterInfo(printerInfo.address, printerInfo.uuid);
            }

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            callbackContext.success();
        } catch (IOException io) {
            io.printStackTrace();
            // Retries once. When the message contains "broken pipe" in any case, the helper is
            // reset and the whole print runs again from the first task with retried=true. A second
            // failure then reports an error instead of recursing again.
            if (!retried && io.getMessage() != null && io.getMessage().toLowerCase().indexOf("broken pipe") >= 0) {
                BluetHelper.Reset();
                print(context, args, callbackContext, true);
            } else {
                callbackContext.error("打印失败：" + io.getMessage());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Same single retry for exceptions that are not IOException, such as JSON or runtime
            // errors whose message mentions a broken pipe.
            if (!retried && ex.getMessage() != null && ex.getMessage().toLowerCase().indexOf("broken pipe") >= 0) {
                BluetHelper.Reset();
                print(context, args, callbackContext, true);
            } else {
                callbackContext.error("打印失败：" + ex.getMessage());
            }
        }
    }


    /**
     * <p>获取当前正在使用的打印机名称、地址和 uuid</p>
     */
    public void getCurrentPrinterInfo(Context context, CallbackContext callbackContext) {
        try {
            // With no current device, a freshly built BluetDevice supplies the name, address and
            // uuid that are returned.
            BluetDevice printerInfo = BluetHelper.GetInstance(context).GetCurrentDevice();
            if(null == printerInfo){
                printerInfo = new BluetDevice();
            }
            JSONObject returnObject = new JSONObject();

            returnObject.put("name", printerInfo.name);
            returnObject.put("address", printerInfo.address);
            returnObject.put("uuid", printerInfo.uuid);

            PluginResult result = new PluginResult(PluginResult.Status.OK, returnObject);
            callbackContext.sendPluginResult(result);
            callbackContext.success();
        } catch (Exception ex) {
            //TODO:异常处理日志
            ex.printStackTrace();
            callbackContext.error(ex.toString());
        }
    }

    /**
     * <p>获取上次成功打印使用的地址和uuid</p>
     * <font color="gray">这里将返回 address 和 uuid，如果没有找到，则返回空字符串</font>
     *
     */
    public void getLastPrinterInfo(CallbackContext callbackContext) {
        try {
            // Reads the same file and keys that saveLastPrinterInfo writes after a successful
            // print.
            SharedPreferences pref = this.cordova.getActivity().getSharedPreferences(BtPrintPlugin.FILE_NAME, Context.MODE_PRIVATE);

            String address = pref.getString("address", "");
            String uuid = pref.getString("uuid", "");
            JSONObject returnObject = new JSONObject();

            returnObject.put("address", address);
            returnObject.put("uuid", uuid);

            PluginResult result = new PluginResult(PluginResult.Status.OK, returnObject);
            callbackContext.sendPluginResult(result);
            callbackContext.success();
        } catch (Exception ex) {
            //TODO:异常处理日志
            ex.printStackTrace();
            callbackContext.error(ex.toString());
        }
    }

    /**
     * SharedPreferences file name used by both saveLastPrinterInfo and getLastPrinterInfo.
     */
    private static final String FILE_NAME = "printer_info";

    /**
     *
     * <p>将上次成功打印的打印机 Mac 地址和 uuid 进行保存</p>
     * @param lastUsedAddress 打印地址
     * @param lastUsedUUID uuid
     */
    private void saveLastPrinterInfo(String lastUsedAddress, String lastUsedUUID) {
        SharedPreferences pref = this.cordova.getActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edi = pref.edit();
        edi.putString("address", lastUsedAddress);
        edi.putString("uuid", lastUsedUUID);
        try {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background. It reports no failure.
            edi.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the text of the zpl.log asset under demoZpl. An unreadable asset gives an empty string
     * rather than an error.
     */
    public void getDemoZpl(CallbackContext callbackContext) {
        try {
            CommonBtPrintHelper helper = new CommonBtPrintHelper(this.cordova.getActivity());
            String zpl = helper.getDemoData();
            JSONObject returnObject = new JSONObject();
            returnObject.put("demoZpl", zpl);
            PluginResult result = new PluginResult(PluginResult.Status.OK, returnObject);
            callbackContext.sendPluginResult(result);
            callbackContext.success();
        } catch (Exception ex) {
            //TODO:异常处理日志
            ex.printStackTrace();
            callbackContext.error(ex.toString());
        }
    }

    /**
     * Opens the system Bluetooth settings screen and replies OK at once, without waiting for the
     * user.
     */
    public void gotoBtSetting(CallbackContext callbackContext) {
        try {
            CommonBtPrintHelper helper = new CommonBtPrintHelper(this.cordova.getActivity());
            helper.gotoBtSetting();
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            callbackContext.sendPluginResult(result);
            callbackContext.success();
        } catch (Exception ex) {
            //TODO:异常处理日志
            ex.printStackTrace();
            callbackContext.error(ex.toString());
        }
    }
}
