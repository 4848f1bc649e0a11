// Stand-in for BeiZi ads (com.beizi.fusion, not served here): the SDK entry. It keeps the settings it is given;
// no ad can be had here (see SplashAd).
package com.beizi.fusion;

import android.content.Context;

public final class BeiZis {
    private static boolean supportPersonalized = true;
    private static String appId;
    private static String oaid;

    private BeiZis() {
    }

    public static void setSupportPersonalized(boolean support) {
        supportPersonalized = support;
    }

    public static void init(Context context, String appId, BeiZiCustomController customController, String customUrl, String oaid) {
        BeiZis.appId = appId;
        BeiZis.oaid = oaid;
    }
}
