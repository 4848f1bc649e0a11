// Stand-in for the Huawei channel of Umeng push (org.android.agoo.huawei, not served here): there is no vendor
// push service here, so nothing is registered.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    private HuaWeiRegister() {
    }

    public static void register(Application application) {
    }
}
