// Stand-in for OpenInstall (com.fm.openinstall, install attribution, not served here): with no attribution
// server, no install or wake-up parameters are ever found, so the adapters are never called.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;

public class OpenInstall {
    private static final String TAG = "OpenInstall";
    private static boolean debug;
    private static Context appContext;

    private OpenInstall() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** No install parameters: the adapter is not called. */
    public static void getInstall(AppInstallAdapter adapter) {
        if (debug) {
            Log.d(TAG, "getInstall: no install parameters");
        }
    }

    /** No wake-up parameters in any intent: the adapter is not called. */
    public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        if (debug) {
            Log.d(TAG, "getWakeUp: no wake-up parameters");
        }
    }

    /** Reports that the app was woken up by a link; nothing to report to here. */
    public static void reportWakeUp() {
        if (debug) {
            Log.d(TAG, "reportWakeUp");
        }
    }
}
