// Stand-in for Pangle / CSJ ads (com.bytedance.sdk.openadsdk, not served here): whether an ad is loaded to be
// shown now or preloaded.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    UNKNOWN, LOAD, PRELOAD
}
