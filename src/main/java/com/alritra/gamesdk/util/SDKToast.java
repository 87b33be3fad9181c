/*
 * Posts a toast to the main thread using the context SDKWrapper holds.
 */
package com.alritra.gamesdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;

public class SDKToast {

    public static void Toast(String msg) {
        Toast(msg, android.widget.Toast.LENGTH_SHORT);
    }

    /**
     * Shows on the main thread whatever thread calls it. An empty text or a missing context shows
     * nothing.
     */
    public static void Toast(final String msg, final int duration) {
        // Context and text are checked on the calling thread; with a null context the toast is
        // dropped, not queued for later.
        final Context context = SDKWrapper.getInstance().getContext();
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Toast.makeText needs a Looper thread, hence the post even when the caller is already on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(context, msg, duration).show();
            }
        });
    }
}
