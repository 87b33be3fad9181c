/*
 * Passes at most one click through per window of MIN_CLICK_DELAY_TIME ms.
 */
package com.alritra.gamecenter.android.third.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops clicks coming less than MIN_CLICK_DELAY_TIME ms after the last one it
 * passed on.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 800;
    private long mNextClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // mNextClickTime starts at 0, so the first click always passes. Example: a click passed at
        // 1000 ms blocks until 1800, and a click dropped at 1500 does not extend that.
        if (now >= mNextClickTime) {
            mNextClickTime = now + MIN_CLICK_DELAY_TIME;
            onMultiClick(v);
        }
    }
}
