/*
 * Static helpers that all work through one activity held in a static field, set by init. Any call
 * made before init throws a NullPointerException when it touches that field. The helpers share no
 * other state, so apart from init coming first, their order does not matter.
 */
package com.zenbevio.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.plugins.lib.base.SharedPreferencesUtils;

import java.util.UUID;

/**
 * Native helpers for the game: URLs, an install-wide id, vibration and the clipboard. init must
 * run first; UnityPlayerActivity.onCreate calls it.
 */
public class PSNative {
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void openURL(String url) {
        try {
            // When no installed app handles the URI, the failure is only logged and the caller is
            // not told.
            sActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e("PSNative", "openURL: no app for " + url);
        }
    }

    /**
     * A random id made on first use and kept in the "app_data" preferences, so it stays the same
     * until the app's data is cleared.
     */
    public static String getOpenUDID() {
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(sActivity, "app_data");
        String udid = prefs.get("OPEN_UDID", "");
        if (TextUtils.isEmpty(udid)) {
            // Removing the four hyphens from the 8-4-4-4-12 form leaves one 32-character hex
            // string.
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs.put("OPEN_UDID", udid).apply();
        }
        return udid;
    }

    public static void vibrate(int milliseconds) {
        Vibrator vibrator = (Vibrator) sActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator())
            return;
        // VibrationEffect exists from API 26, where DEFAULT_AMPLITUDE lets the device pick the
        // strength; older devices use the plain duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Callers may be on the Unity thread, so the clipboard is set on the UI thread.
     */
    public static void copyClipboardByText(final String content) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The label "text" is only the clip's description; content is what gets pasted.
                clipboard.setPrimaryClip(ClipData.newPlainText("text", content));
            }
        });
    }
}
