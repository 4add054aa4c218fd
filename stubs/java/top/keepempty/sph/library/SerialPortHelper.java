// Stand-in for the serial port library top.keepempty.sph.library, which is not served.
// The library's native termios setup (baud rate, data/stop bits, parity) is not available: the
// device node is opened as a plain file, commands are written as bytes and what is read back is
// reported as hex, on the main thread as the library's handler delivers it.
package top.keepempty.sph.library;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SerialPortHelper {
    private final int maxSize;
    private SerialPortConfig config;
    private SphResultCallback callback;
    private FileInputStream input;
    private FileOutputStream output;
    private volatile boolean opened;

    public SerialPortHelper(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Only the path of the config is used in this stub; the library applies the baud rate, data
     * bits, parity and stop bits to the port, but here they are ignored.
     */
    public void setConfigInfo(SerialPortConfig config) {
        this.config = config;
    }

    public void setSphResultCallback(SphResultCallback callback) {
        this.callback = callback;
    }

    public boolean openDevice() {
        try {
            input = new FileInputStream(config.path);
            output = new FileOutputStream(config.path);
        } catch (IOException e) {
            closeDevice();
            return false;
        }
        opened = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[Math.max(64, maxSize * 64)];
                while (opened) {
                    int len;
                    try {
                        len = input.read(buffer);
                    } catch (IOException e) {
                        break;
                    }
                    if (len < 0) {
                        break;
                    }
                    if (len > 0 && callback != null) {
                        byte[] data = new byte[len];
                        System.arraycopy(buffer, 0, data, 0, len);
                        final SphCmdEntity entity = toEntity(data);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onReceiveData(entity);
                            }
                        });
                    }
                }
            }
        }).start();
        return true;
    }

    public void closeDevice() {
        opened = false;
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        input = null;
        output = null;
    }

    public void addCommands(String commandsHex) {
        byte[] data = new byte[commandsHex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(commandsHex.substring(i * 2, i * 2 + 2), 16);
        }
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (callback != null) {
            callback.onSendData(toEntity(data));
            callback.onComplete();
        }
    }

    private static SphCmdEntity toEntity(byte[] data) {
        SphCmdEntity entity = new SphCmdEntity();
        entity.commands = data;
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xff));
        }
        entity.commandsHex = hex.toString();
        return entity;
    }
}
