/*
 * Main-thread countdown driven by one self-reposting runnable: start sets the end time on the
 * elapsed-realtime clock and posts the first tick, and each tick either finishes or calls onTick
 * and reposts itself.
 */
package com.alritra.gamecenter.android.third;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main thread, ticking every countDownInterval ms and finishing after
 * millisInFuture ms. start and cancel may be called from any thread; start restarts a running
 * count.
 */
public abstract class CountDownTimer {
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile long mStopTimeInFuture;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Each tick recomputes the time left from the end time, so late ticks don't drift;
            // e.g. 3000 ms at 1000 ms steps ticks near 3000, 2000 and 1000 ms left, then finishes.
            long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
            } else {
                onTick(millisLeft);
                // The last wait shrinks to the time left, so onFinish is not late.
                mHandler.postDelayed(this, Math.min(millisLeft, mCountdownInterval));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public synchronized CountDownTimer start() {
        mHandler.removeCallbacks(mTick);
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.post(mTick);
        return this;
    }

    public synchronized void cancel() {
        mHandler.removeCallbacks(mTick);
    }

    public void onTick(long millisUntilFinished) {
    }

    public abstract void onFinish();
}
