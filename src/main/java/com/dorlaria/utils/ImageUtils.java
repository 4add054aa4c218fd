/*
 * Loads photos at reduced size and saves them as size-limited JPEGs. getThumbnailImage caps the
 * longer side at the larger screen dimension through getScaledBitmap, then compresses the image
 * and writes it into the app image cache under a millisecond timestamp name.
 */
package com.dorlaria.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorlaria.file.FilePathConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap scaling and JPEG compression of photos.
 */
public class ImageUtils {

    /**
     * Decodes the image with its longer side at most maxSide pixels.
     */
    public static Bitmap getScaledBitmap(Activity activity, String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the sample size while half the side still reaches maxSide, since the decoder
        // subsamples by powers of two. A 4000x3000 image with maxSide 1080 stops at 2 and decodes
        // to about 2000x1500.
        while (longer / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSide) {
            return bitmap;
        }
        // Exact scaling finishes the job: a longer side of 2000 against 1080 gives a scale of
        // 0.54, so 2000x1500 becomes 1080x810.
        float scale = maxSide / (float) longer;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        // createScaledBitmap can return the source bitmap itself, and that one must not be
        // recycled.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Writes a JPEG copy of the image into the image cache, lowering the quality step by step
     * (not below minQuality) until it fits in maxKb kilobytes. Returns the copy's path, or null.
     */
    public static String getThumbnailImage(Activity activity, String path, int maxKb, int minQuality) {
        int maxSide = Math.max(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        Bitmap bitmap = getScaledBitmap(activity, path, maxSide);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Lowers the quality in steps of ten while the output is too large. With minQuality 55 the
        // last try is 60, and an image still over the limit is saved anyway.
        while (out.size() > maxKb * 1024 && quality - 10 >= minQuality) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // The compressed bytes are already in out, so the bitmap is freed before the file is
        // written.
        bitmap.recycle();
        File dir = new File(FilePathConstants.APP_IMAGE_CACHE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                out.writeTo(fos);
            } finally {
                fos.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.error(e);
            return null;
        }
    }
}
