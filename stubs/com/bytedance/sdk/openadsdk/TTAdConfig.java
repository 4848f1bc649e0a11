// Stand-in for Pangle / CSJ ads (com.bytedance.sdk.openadsdk, not served here): the SDK's start settings, for the
// app's TTAdManagerHolder.
package com.bytedance.sdk.openadsdk;

/**
 * Stores the app id, name and debug flag with no getters, unlike Pangle's TTAdConfig, whose
 * Builder also takes many more settings.
 */
public class TTAdConfig {
    private final String appId;
    private final String appName;
    private final boolean debug;

    private TTAdConfig(Builder builder) {
        this.appId = builder.appId;
        this.appName = builder.appName;
        this.debug = builder.debug;
    }

    public static class Builder {
        private String appId;
        private String appName;
        private boolean debug;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
