// Stand-in for Pangle / CSJ ads (com.bytedance.sdk.openadsdk, not served here): the SDK entry, for the app's
// TTAdManagerHolder. init keeps the settings; the ad manager's loaders find no ads (see NoFillAdNative).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager AD_MANAGER = context -> new NoFillAdNative();
    private static TTAdConfig config;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
