// Stand-in for XUpdate (com.xuexiang.xupdate, the app's fork of the update library, not served here): one update
// check, set up with its Builder. The fork adds the update type.
package com.xuexiang.xupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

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

        /** Checks for an update: a newer version is offered in the update dialog. */
        public void update() {
            XUpdate.get().checkUpdate(this, updateUrl, updateType);
        }

        /**
         * The update dialog, in the prompt's colours. There is no APK to fetch and install here: its button closes
         * it.
         */
        void showPrompt(int versionCode) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("发现新版本")
                    .setMessage("新版本（" + versionCode + "）已发布，请更新到最新版本")
                    .setPositiveButton("知道了", null)
                    .show();
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (themeColor != 0) {
                button.setBackgroundColor(themeColor);
                button.setTextColor(buttonTextColor);
            }
        }
    }
}
