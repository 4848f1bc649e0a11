// Stand-in for BeiZi ads (com.beizi.fusion, not served here): a splash ad. No ad can be had here, so loadAd
// reports a failed load (no fill) to the listener on the main thread, and the app goes on without the ad;
// show then has nothing to show.
package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd {
    private static final int NO_AD = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adId;
    private final long timeout;
    private AdListener listener;

    public SplashAd(Context context, View skipView, String adId, AdListener listener, long timeout) {
        this.adId = adId;
        this.listener = listener;
        this.timeout = timeout;
    }

    public void loadAd(int width, int height) {
        mainHandler.post(() -> {
            AdListener current = listener;
            if (current != null) {
                current.onAdFailedToLoad(NO_AD);
            }
        });
    }

    public void show(ViewGroup container) {
    }

    /** Drops the listener: nothing more is reported. */
    public void cancel(Context context) {
        listener = null;
    }
}
