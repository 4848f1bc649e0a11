/*
 * Wraps a click listener and drops clicks arriving within 500 ms of the last accepted one, timed
 * with `elapsedRealtime` so wall-clock changes don't matter.
 */
package com.valtemex.melody.utils;

import android.os.SystemClock;
import android.view.View;

public class NoDoubleClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private View.OnClickListener onClickListener;
    private long lastClickTime = 0;

    public NoDoubleClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        // The comparison is strict: if a click is accepted at 1000, clicks at 1400 and 1500 are
        // dropped and one at 1501 passes; dropped clicks don't move the timer.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        }
    }
}
