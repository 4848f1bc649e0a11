// Stand-in for the Walle channel reader (com.meituan.android.walle, not served on Maven Central).
// Walle reads the install channel written into a signed APK's signing block; the app runs here from no
// APK, so there is no channel: getChannel answers null, or the default the caller gives.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return getChannel(context, null);
    }

    public static String getChannel(Context context, String defaultChannel) {
        return defaultChannel;
    }
}
