/*
 * Each call starts its own independent ticking loop on the main looper, with its own counter.
 */
package com.plugins.lib.base;

import android.os.Handler;
import android.os.Looper;

/**
 * A tick every second on the main thread, passing the number of ticks so far. It runs for the life
 * of the process.
 */
public class TimerTools {
    private static final long PERIOD = 1000;

    public static void startTimer(final OnCallBackListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            // Per-loop counter; the first callback gets "1", one second after startTimer.
            private int ticks = 0;

            @Override
            public void run() {
                ticks++;
                listener.onCallBack(String.valueOf(ticks));
                // Reposting after the callback measures each gap from the end of the previous
                // tick, so slow callbacks stretch the period.
                handler.postDelayed(this, PERIOD);
            }
        }, PERIOD);
    }
}
