// Stand-in for Pangle / CSJ ads (com.bytedance.sdk.openadsdk, not served here): makes the ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
