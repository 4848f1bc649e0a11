// Stand-in for Umeng analytics (com.umeng.analytics, not served here): page views and events are written to the
// log instead of being reported to Umeng.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onPageStart(String viewName) {
        Log.v(TAG, "page start " + viewName);
    }

    public static void onPageEnd(String viewName) {
        Log.v(TAG, "page end " + viewName);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.v(TAG, "event " + eventId + " " + map);
    }
}
