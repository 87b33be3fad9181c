/*
 * Static device helpers: an MD5 hex digest, the real display size, a connectivity check and the
 * locale's country.
 */
package com.plugins.lib.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Tools {

    /**
     * Screen size in pixels.
     */
    public static class WindowSize {
        public int width;
        public int height;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, so %02x always writes two
                // digits; for example, byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Only reached if the platform has no MD5 provider; the caller then gets an empty
            // string.
            return "";
        }
    }

    /**
     * The full display resolution, system bars included.
     */
    public static WindowSize getWindowSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        WindowSize size = new WindowSize();
        size.width = dm.widthPixels;
        size.height = dm.heightPixels;
        return size;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // isConnected also rejects a network that exists but is still connecting.
        return info != null && info.isConnected();
    }

    /**
     * The country of the device locale, e.g. "US"; empty when the locale has none.
     */
    public static String getSysCountry() {
        return Locale.getDefault().getCountry();
    }
}
