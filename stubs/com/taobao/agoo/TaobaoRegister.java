// Stand-in for Alibaba Agoo (com.taobao.agoo, the push registration under Umeng push, not served here): keeps the
// ACCS configuration tag to register with; no registration takes place.
package com.taobao.agoo;

import android.content.Context;

public class TaobaoRegister {
    private static String accsConfigTag;

    private TaobaoRegister() {
    }

    public static void setAccsConfigTag(Context context, String configTag) {
        accsConfigTag = configTag;
    }
}
