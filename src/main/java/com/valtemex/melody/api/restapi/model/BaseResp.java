package com.valtemex.melody.api.restapi.model;

/**
 * Envelope of every API reply: the server's code and msg, and the payload in data. data is null
 * when the reply carries none.
 */
public class BaseResp<T> {
    public int code;
    public String msg;
    public T data;
}
