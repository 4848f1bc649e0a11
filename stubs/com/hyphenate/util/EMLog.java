// Stand-in for the EaseMob (Hyphenate) IM SDK (com.hyphenate.util): the SDK's log, written to android.util.Log.
package com.hyphenate.util;

import android.util.Log;

public final class EMLog {
    private EMLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
