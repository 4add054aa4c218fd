/*
 * Keeps one process-wide registry of serial ports keyed by device path, each entry pairing an open
 * flag with its own SerialPortHelper from the serial-port library. GetInstance lazily creates the
 * singleton and stores any non-null Context it is given. openSerialPort creates or reuses an
 * entry, installs a receive callback and opens the device. sendText and isOpened then consult the
 * same map until closeSerialPort closes the device and removes the entry. Received data is
 * forwarded to the page by running a JavaScript call in the most recently supplied Cordova web
 * view.
 */
package com.dorlaria.sie.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

import top.keepempty.sph.library.SerialPortConfig;
import top.keepempty.sph.library.SerialPortFinder;
import top.keepempty.sph.library.SerialPortHelper;
import top.keepempty.sph.library.SphCmdEntity;
import top.keepempty.sph.library.SphResultCallback;

public class SerialPortSmomHelper {
    private Context mContext;
    private static SerialPortSmomHelper _Helper;
    /**
     * An entry is created on the first open and removed only by closeSerialPort, so a failed open
     * leaves an entry whose IsOpened is false.
     */
    private HashMap<String, SmonSerialPort> map = new HashMap<String, SmonSerialPort>();
    /**
     * Shared by every port: each open call replaces it, so all receive callbacks post to the web
     * view passed most recently.
     */
    private CordovaWebView mCordovaWebView;

    /**
     * A null context keeps the previously stored one; the receive callbacks show their Toasts with
     * whichever context was stored last.
     */
    public static SerialPortSmomHelper GetInstance(Context context) {
        if (_Helper == null) {
            _Helper = new SerialPortSmomHelper();
        }
        if (context != null) {
            _Helper.mContext = context;
        }
        return _Helper;
    }

    /**
     * 获取所有串口地址
     */
    public String[] getAllPath() {
        // A new finder is built on every call, so the device list is scanned afresh each time.
        SerialPortFinder finder = new SerialPortFinder();
        return finder.getAllDevicesPath();// 可用串口
    }

    /**
     * 打开串口
     *
     * @param path     地址（/dev/ttyS0）
     * @param baudRate 波特率
     * @param dataBits 数据位
     * @param pairityt 校验位
     * @param stopBits 停止位
     * @return 是否打开成功
     */
    public boolean openSerialPort(String path, int baudRate, int dataBits, char pairityt, int stopBits, CordovaWebView cordovaWebView) {
        SerialPortConfig config = new SerialPortConfig();
        config.mode = 0;
        config.path = path;
        config.baudRate = baudRate;
        config.dataBits = dataBits;
        config.parity = pairityt;
        config.stopBits = stopBits;
        mCordovaWebView = cordovaWebView;
        // A fresh callback is built per open and captures path, so data from this port is tagged
        // with its own path.
        SphResultCallback callback = new SphResultCallback() {
            @Override
            public void onSendData(SphCmdEntity data) {
            }

            @Override
            public void onReceiveData(SphCmdEntity data) {
                // Each early return shows a Toast and drops the data, so the page receives nothing
                // for a null payload, empty hex text or a missing web view.
                if (data == null) {
                    Toast.makeText(mContext, "data is null", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(data.commandsHex)) {
                    Toast.makeText(mContext, "data.commandsHex is null", Toast.LENGTH_LONG).show();
                    return;
                }
                if (mCordovaWebView == null) {
                    Toast.makeText(mContext, "mCordovaWebView is null", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(mContext, "收到命令：" + data.commandsHex, Toast.LENGTH_LONG).show();
                // Both arguments are JSON-quoted, giving for example
                // window.onSerialPortPluginReceivedData("/dev/ttyS1","A1B2"); the page must define
                // that global function.
                String js = "window.onSerialPortPluginReceivedData(" + toJsString(path) + "," + toJsString(data.commandsHex) + ");";
                mCordovaWebView.loadUrl("javascript:" + js);
            }

            @Override
            public void onComplete() {
            }
        };

        SmonSerialPort serialPort;
        // For a known path the new callback replaces the old one even when the port is already
        // open, and the open itself is then skipped.
        if (map.containsKey(path)) {
            serialPort = map.get(path);
            serialPort.serialPortHelper.setSphResultCallback(callback);
            if (serialPort.IsOpened) {
                return true;
            }
        } else {
            serialPort = new SmonSerialPort();
            serialPort.path = path;
            serialPort.IsOpened = false;
            serialPort.serialPortHelper = new SerialPortHelper(16);
            serialPort.serialPortHelper.setSphResultCallback(callback);
            map.put(path, serialPort);
        }

        // Reached for new entries and for kept entries whose earlier open failed; the config must
        // be set before openDevice for the settings to apply.
        serialPort.serialPortHelper.setConfigInfo(config);
        // The library's result is stored so that isOpened and sendText report it later.
        serialPort.IsOpened = serialPort.serialPortHelper.openDevice();
        if (!serialPort.IsOpened) {
            return false;
        }
        return true;
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value == null ? "" : value).replace("%", "\\u0025");
    }

    /**
     * 关闭串口
     */
    public void closeSerialPort(String path) {
        // Unknown paths do nothing. A known entry is removed even if already closed, so the next
        // open builds a new library helper.
        if (map.containsKey(path)) {
            SmonSerialPort serialPort = map.get(path);
            if (serialPort.IsOpened) {
                serialPort.serialPortHelper.closeDevice();
                serialPort.IsOpened = false;
            }
            map.remove(path);
        }
    }

    /**
     * 发送指令
     */
    public boolean sendText(String path, String text) {
        // Returns false for an unknown or closed path; otherwise the text is queued as given.
        if (map.containsKey(path)) {
            SmonSerialPort serialPort = map.get(path);
            if (serialPort.IsOpened) {
                serialPort.serialPortHelper.addCommands(text);
                return true;
            }
        }
        return false;
    }

    /**
     * 端口是否打开
     */
    public boolean isOpened(String path) {
        // Paths never opened, or already closed and removed, count as not opened.
        if (map.containsKey(path)) {
            SmonSerialPort serialPort = map.get(path);
            return serialPort.IsOpened;
        }
        return false;
    }

    /**
     * Per-path record whose fields are read and written directly by the outer class.
     */
    public class SmonSerialPort {
        public String path;
        public boolean IsOpened;
        public SphResultCallback sphResultCallback;
        public SerialPortHelper serialPortHelper;
    }
}
