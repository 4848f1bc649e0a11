// Stand-in for the Xiaomi channel of Umeng push (org.android.agoo.xiaomi, not served here): there is no vendor
// push service here, so nothing is registered.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    private MiPushRegistar() {
    }

    public static void register(Context context, String xiaomiId, String xiaomiKey) {
    }
}
