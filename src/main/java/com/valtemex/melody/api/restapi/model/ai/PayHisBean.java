/*
 * Data holder for one payment history record: id, AI points, price and pay time.
 */
package com.valtemex.melody.api.restapi.model.ai;

public class PayHisBean {

    public long id;
    public long aiPoint;
    public int price;
    public long payTime;
}
