// Stand-in for Pangle / CSJ ads (com.bytedance.sdk.openadsdk, not served here): the TTAdNative the stand-in
// TTAdManager makes. Every load answers "no ad" (Pangle's error 20001) on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

final class NoFillAdNative implements TTAdNative {
    private static final int NO_AD = 20001;
    private static final String NO_AD_MSG = "没有广告";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
        if (listener != null) {
            mainHandler.post(() -> listener.onSplashLoadFail(new CSJAdError(NO_AD, NO_AD_MSG)));
        }
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        if (listener != null) {
            mainHandler.post(() -> listener.onError(NO_AD, NO_AD_MSG));
        }
    }
}
