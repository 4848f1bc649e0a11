/*
 * Holds one harass-status code from a response.
 */
package com.valtemex.melody.api.restapi.model;

public class HarassStatusBean {

    /**
     * 防骚扰状态，-1: 未获取，0：未确认，1：已确认
     */
    public int harassStatus;
}
