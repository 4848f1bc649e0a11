// Stand-in for Alipay / Aliyun face verification (com.alipay.face.api, not served here): told the outcome of a
// verification; answers whether the SDK should close its screens.
package com.alipay.face.api;

public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
