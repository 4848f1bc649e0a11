// Stand-in for the OPPO channel of Umeng push (org.android.agoo.oppo, not served here): there is no vendor push
// service here, so nothing is registered.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    private OppoRegister() {
    }

    public static void register(Context context, String appKey, String appSecret) {
    }
}
