// Stand-in for Pangle / CSJ ads (com.bytedance.sdk.openadsdk, not served here): why a splash ad did not load.
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
