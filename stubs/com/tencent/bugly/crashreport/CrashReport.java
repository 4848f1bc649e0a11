// Stand-in for Bugly crash reporting (com.tencent.bugly.crashreport; the real library needs Tencent's servers):
// initCrashReport installs an uncaught-exception handler that hands each Java crash to the app's
// CrashHandleCallback and then to the handler that was there before. Nothing is uploaded.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static volatile String userId;
    private static boolean installed;

    private CrashReport() {
    }

    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        if (installed) {
            return;
        }
        installed = true;
        final CrashHandleCallback callback = strategy != null ? strategy.crashHandleCallback : null;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            if (callback != null) {
                try {
                    StringWriter stack = new StringWriter();
                    throwable.printStackTrace(new PrintWriter(stack));
                    callback.onCrashHandleStart(CrashHandleCallback.CRASHTYPE_JAVA_CRASH,
                            throwable.getClass().getName(), throwable.getMessage(), stack.toString());
                } catch (Throwable ignored) {
                    Log.e(TAG, "crash callback failed", ignored);
                }
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    /** The user the next crashes belong to (Bugly.setUserId sets it). */
    public static void setUserId(String id) {
        userId = id;
    }

    public static class UserStrategy {
        private CrashHandleCallback crashHandleCallback;

        public UserStrategy(Context context) {
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.crashHandleCallback = callback;
        }
    }

    public static class CrashHandleCallback {
        public static final int CRASHTYPE_JAVA_CRASH = 0;

        /** Answers extra key/values to keep with the crash; none by default. */
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return new HashMap<>();
        }
    }
}
