// Stand-in for com.appinit.sdk (an SDK the app starts at launch; not served here and of unknown purpose):
// remembers that it was started, nothing more.
package com.appinit.sdk;

import android.app.Application;

public final class AppInitializer {
    private static Application application;

    private AppInitializer() {
    }

    public static void init(Application app) {
        application = app;
    }
}
