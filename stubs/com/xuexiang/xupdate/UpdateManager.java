// Stand-in for XUpdate (com.xuexiang.xupdate, the app's fork of the update library, not served here): one update
// check, set up with its Builder. The fork adds the update type.
package com.xuexiang.xupdate;

import android.content.Context;

public class UpdateManager {
    private UpdateManager() {
    }

    public static class Builder {
        private final Context context;
        private String updateUrl;
        private int updateType;
        private int themeColor;
        private int buttonTextColor;

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        /** Fork only: the update type sent with the check. */
        public Builder updateType(int updateType) {
            this.updateType = updateType;
            return this;
        }

        public Builder promptThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder promptButtonTextColor(int buttonTextColor) {
            this.buttonTextColor = buttonTextColor;
            return this;
        }

        /** Checks for an update: no new version is found. */
        public void update() {
            XUpdate.get().onNoNewVersion(updateUrl);
        }
    }
}
