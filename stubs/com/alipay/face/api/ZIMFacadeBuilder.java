// Stand-in for Alipay / Aliyun face verification (com.alipay.face.api, not served here): makes the facade that
// runs a verification.
package com.alipay.face.api;

import android.content.Context;

public class ZIMFacadeBuilder {
    private ZIMFacadeBuilder() {
    }

    public static ZIMFacade create(Context context) {
        return new ZIMFacade(context);
    }
}
