// Stand-in for the PDA printer SDK com.example.print_sdk, which is not served.
// There is no printer behind it: the calls are accepted, and a numbered job that ends
// (printEndNumber) reports status 0 (done) to the listener.
package com.example.print_sdk;

import android.graphics.Bitmap;

import com.example.print_sdk.enums.ALIGN_MODE;
import com.example.print_sdk.enums.BARCODE_1D_TYPE;
import com.example.print_sdk.enums.MODE_ENLARGE;
import com.example.print_sdk.interfaces.OnPrintEventListener;

public class PrintUtil {
    private static PrintUtil instance;
    private OnPrintEventListener listener;

    public static synchronized PrintUtil getInstance() {
        if (instance == null) {
            instance = new PrintUtil();
        }
        return instance;
    }

    public void setPrintEventListener(OnPrintEventListener listener) {
        this.listener = listener;
    }

    public void printEnableCertificate(boolean enable) {
    }

    public void printEnableMark(boolean enable) {
    }

    public void printAutoEnableMark(boolean enable) {
    }

    public void printLanguage(int language) {
    }

    public void printEncode(int encode) {
    }

    public void setPrintDefLineSpacing() {
    }

    public void printBackPaper(int length) {
    }

    public void printState() {
    }

    public void printStartNumber(int number) {
    }

    public void printConcentration(int concentration) {
    }

    public void printAlignment(ALIGN_MODE mode) {
    }

    public void printFontSize(MODE_ENLARGE mode) {
    }

    public void printUnderscore(int mode) {
    }

    public void printTextBold(boolean bold) {
    }

    public void printText(String text) {
    }

    public void printGoToNextMark() {
    }

    public void printBarcode(String content, BARCODE_1D_TYPE type, int height, int textPosition) {
    }

    public void printBitmap2(Bitmap bitmap) {
    }

    public void printEndNumber() {
        if (listener != null) {
            listener.onPrintStatus(0);
        }
    }
}
