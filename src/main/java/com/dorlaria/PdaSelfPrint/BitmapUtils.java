/*
 * Builds black-and-white bitmaps from text with ZXing for printing, and shrinks pictures by
 * scaling them down and sending them once through JPEG. The two static methods share no state and
 * can be called in any order. encode2dAsBitmap returns null when ZXing cannot encode, and
 * compressPic returns null when given null.
 */
package com.dorlaria.PdaSelfPrint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 打印用的位图：条码/二维码生成、图片压缩
 */
public class BitmapUtils {

    /**
     * 按格式生成黑白条码位图
     */
    public static Bitmap encode2dAsBitmap(String contents, BarcodeFormat format, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The quiet zone is one module wide, so the bitmap has only a thin white border around the
        // code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(contents, format, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // The matrix size is used instead of width and height because ZXing can return a larger
        // matrix than asked, for example when the code needs more modules than the requested width
        // holds.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Set modules become black and the rest white; index y*w+x is column x of row y.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 等比缩放到 maxWidth x maxHeight 以内，再按 quality 压缩为 JPEG
     */
    public static Bitmap compressPic(Bitmap bitmap, int maxWidth, int maxHeight, int quality) {
        if (bitmap == null) {
            return null;
        }
        // The scale is capped at 1, so small pictures are never enlarged. For example, 2000x1000
        // into 800x800 gives min(0.4, 0.8) = 0.4 and an 800x400 result.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        // Math.max(1, ...) keeps each side at least one pixel when a thin side rounds down to
        // zero.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] data = out.toByteArray();
        // Decoding the JPEG bytes again gives a bitmap that carries the quality loss; it can be
        // null if decoding fails.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
