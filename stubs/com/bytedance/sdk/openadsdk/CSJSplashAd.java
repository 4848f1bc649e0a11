// Stand-in for Pangle / CSJ ads (com.bytedance.sdk.openadsdk, not served here): a loaded splash ad. The stand-in
// never loads one (see TTAdNative), so no instance exists.
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

public interface CSJSplashAd {
    void showSplashView(ViewGroup container);

    void setSplashAdListener(SplashAdListener listener);

    /** 4: an ad that downloads an app. */
    int getInteractionType();

    void setDownloadListener(TTAppDownloadListener listener);

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
