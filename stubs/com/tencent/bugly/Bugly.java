// Stand-in for Bugly (com.tencent.bugly; the real library needs Tencent's servers): sets the user the crash
// reports of CrashReport belong to.
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {
    private Bugly() {
    }

    public static void setUserId(Context context, String userId) {
        CrashReport.setUserId(userId);
    }
}
