/*
 * Turns a text into a square bitmap. zxing encodes it into a bit matrix, and each set module
 * becomes a black pixel and each clear one a white pixel.
 */
package com.dorlaria.chat.manager;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dorlaria.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws QR codes with zxing.
 */
public class QrCodeManager {
    /**
     * Requested width and height in pixels. QRCodeWriter scales the code to at least this size.
     */
    private static final int QR_SIZE = 400;

    /**
     * Returns a black-on-white QR code bitmap of the text, or null if it cannot be encoded.
     */
    public Bitmap generateQRCode(String content) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 lets non-ASCII text be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone of one module instead of zxing's default of four, so the code fills more of
        // the bitmap.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Pixels are row-major. In a 400-pixel-wide matrix, x=3 and y=2 land at index 2*400+3
            // = 803.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            LogUtils.error(e);
            return null;
        }
    }
}
