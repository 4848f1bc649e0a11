package com.valtemex.melody.api.restapi.model;

/**
 * A placed order and the WeChat Pay parameters to start paying it: appid, prepayId, nonce,
 * timestamp and sign go into the pay request as they are.
 */
public class PrepayIdBean {
    public long orderId;
    public String appid;
    public String prepayId;
    public String nonce;
    public String timestamp;
    public String sign;
}
