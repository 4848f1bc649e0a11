// Stand-in for Alipay / Aliyun face verification (com.alipay.face.api, not served here): the outcome of a
// verification. code 1000 is a pass.
package com.alipay.face.api;

public class ZIMResponse {
    public int code;
    public String reason;
    public String msg;
}
