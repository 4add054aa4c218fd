// Stand-in for the newer PDA printer SDK com.example.lc_print_sdk, which is not served.
// No device offers this printer service, so getSupportPrint() answers 0 (use the older SDK);
// when used, start() reports status 0 (done) to the listener.
package com.example.lc_print_sdk;

import android.content.Context;
import android.graphics.Bitmap;

public class PrintUtil {
    private static PrintUtil instance;
    private static PrinterBinderListener listener;

    public interface PrinterBinderListener {
        void onPrintCallback(int state);

        void onVersion(String version);
    }

    public static int getSupportPrint() {
        return 0;
    }

    public static synchronized PrintUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PrintUtil();
        }
        return instance;
    }

    public static void setPrintEventListener(PrinterBinderListener printerBinderListener) {
        listener = printerBinderListener;
    }

    public static void setUnwindPaperLen(int length) {
    }

    public static void setFeedPaperSpace(int space) {
    }

    public static void printEnableMark(boolean enable) {
    }

    public static void printText(int align, int size, boolean bold, boolean underline, String text) {
    }

    public static void printBarcode(int align, int height, String content, int type, int textPosition) {
    }

    public static void printQR(int align, int height, String content) {
    }

    public static void printBitmap(Bitmap bitmap) {
    }

    public static void start() {
        if (listener != null) {
            listener.onPrintCallback(0);
        }
    }

    public void printGoToNextMark() {
    }
}
