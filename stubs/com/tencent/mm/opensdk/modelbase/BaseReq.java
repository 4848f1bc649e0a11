// Stand-in for the WeChat OpenSDK (see openapi/WXAPIFactory): a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
