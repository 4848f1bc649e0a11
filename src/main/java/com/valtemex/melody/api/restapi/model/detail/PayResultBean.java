/*
 * Result of a payment request: order id, prepay id, amount and a numeric result code.
 */
package com.valtemex.melody.api.restapi.model.detail;

public class PayResultBean {

    public long orderId;
    public String prepayId;
    public long amount;
    public int result;
}
