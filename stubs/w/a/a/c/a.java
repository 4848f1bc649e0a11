// Stand-in for an unidentified library, known here only by its shortened names (w.a.a.*; not found
// among the libraries the app names): a(px) converts pixels to density-independent pixels (SplashActivity
// turns the screen size into dp for an ad request).
package w.a.a.c;

import android.content.res.Resources;

public final class a {
    private a() {
    }

    public static float a(int px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
