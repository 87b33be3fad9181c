/*
 * Turns bitmaps into PNG bytes and shrinks them under a size limit.
 */
package com.alritra.gamesdk.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXUtil {

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            // Recycled only after compressing, so the bytes are already taken when the bitmap is
            // freed.
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /**
     * Scales the image down, keeping its aspect, until its PNG data is at most maxSizeKb
     * kilobytes.
     */
    public static Bitmap getZoomImage(Bitmap bmp, double maxSizeKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        double sizeKb = out.size() / 1024.0;
        if (sizeKb <= maxSizeKb) {
            return bmp;
        }
        // PNG size falls roughly with pixel count, so each side is divided by the square root of
        // the overshoot; e.g. 400 KB against a 100 KB limit halves both sides, then the size is
        // checked again.
        double ratio = Math.sqrt(sizeKb / maxSizeKb);
        int width = Math.max(1, (int) (bmp.getWidth() / ratio));
        // Each side is kept at least 1 pixel, which createScaledBitmap requires.
        int height = Math.max(1, (int) (bmp.getHeight() / ratio));
        return getZoomImage(Bitmap.createScaledBitmap(bmp, width, height, true), maxSizeKb);
    }
}
