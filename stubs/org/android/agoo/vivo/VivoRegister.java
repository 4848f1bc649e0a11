// Stand-in for the vivo channel of Umeng push (org.android.agoo.vivo, not served here): there is no vendor push
// service here, so nothing is registered.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    private VivoRegister() {
    }

    public static void register(Context context) {
    }
}
