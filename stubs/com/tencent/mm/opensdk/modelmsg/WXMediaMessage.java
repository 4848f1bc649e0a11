// Stand-in for the WeChat OpenSDK (see openapi/WXAPIFactory): a message shared through WeChat.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public String messageExt;
}
