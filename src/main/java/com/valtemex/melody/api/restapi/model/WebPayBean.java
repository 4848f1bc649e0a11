/*
 * Carries a jsFunction string and a long differCoin amount.
 */
package com.valtemex.melody.api.restapi.model;

/**
 * 网页充值请求响应
 */
public class WebPayBean {
    public String jsFunction;
    public long differCoin;
}
