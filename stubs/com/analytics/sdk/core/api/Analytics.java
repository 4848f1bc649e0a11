// Stand-in for com.analytics.sdk (an analytics SDK the app starts; not served here): remembers that it was
// started; nothing is reported.
package com.analytics.sdk.core.api;

import android.app.Application;

public final class Analytics {
    private static Application application;

    private Analytics() {
    }

    public static void init(Application app) {
        application = app;
    }
}
