// Stand-in for ARouter (com.alibaba.android.arouter.launcher): a small working router. ARouter's own registry is
// generated at build time by arouter-compiler, which is not run here, so the stand-in builds the map path ->
// activity from the @Route annotations of the page classes listed below (the app's classes that carry @Route;
// add a class here when a new one gets @Route). navigation() starts the activity registered for the path with
// the Postcard's extras; an unknown path is logged and answers null, as ARouter does.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.HashMap;
import java.util.Map;

public final class ARouter {
    private static final String TAG = "ARouter";

    /** The app's classes annotated with @Route. */
    private static final String[] ROUTE_CLASSES = {
            "com.valtemex.melody.ui.bonus.BonusActivity",
            "com.valtemex.melody.ui.bonus.PayHistoryActivity",
            "com.valtemex.melody.ui.detail.invite_new.InviteMeActivity",
            "com.valtemex.melody.ui.detail.invite_new.invite_input.InviteCodeInputActivity",
            "com.valtemex.melody.ui.splash.guide.GuideActivity",
            "com.valtemex.melody.ui.web.pictureview.MultiPictureWatcherActivity",
    };

    private static final ARouter INSTANCE = new ARouter();

    private Map<String, Class<?>> routes;

    private ARouter() {
    }

    public static ARouter getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("ARouter::Parameter is invalid!");
        }
        return new Postcard(path);
    }

    /** Called by Postcard.navigation. */
    public Object navigation(Context context, Postcard postcard) {
        Class<?> destination = routes().get(postcard.getPath());
        if (destination == null) {
            Log.w(TAG, "There is no route match the path [" + postcard.getPath() + "]");
            return null;
        }
        Context from = context != null ? context : currentApplication();
        if (from == null) {
            Log.w(TAG, "No context to start [" + postcard.getPath() + "] from");
            return null;
        }
        Intent intent = new Intent(from, destination);
        intent.putExtras(postcard.getExtras());
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
        return null;
    }

    private synchronized Map<String, Class<?>> routes() {
        if (routes == null) {
            Map<String, Class<?>> map = new HashMap<>();
            for (String name : ROUTE_CLASSES) {
                try {
                    Class<?> cls = Class.forName(name);
                    Route route = cls.getAnnotation(Route.class);
                    if (route != null) {
                        map.put(route.path(), cls);
                    }
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, "Route class not found: " + name);
                }
            }
            routes = map;
        }
        return routes;
    }

    /** ARouter.init(application) is never called by the app; the running application stands in for it. */
    private static Context currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
