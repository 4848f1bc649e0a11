/*
 * One VIP payment option: product id, id, badge text, name, original and current amounts, and a
 * chosen flag.
 */
package com.valtemex.melody.api.restapi.model.vip_member;

public class VipPaymentInfoBean {

    public String productId;
    public long id;
    public String badgeText;
    public String name;
    public long originalAmount;
    public long currentAmount;

    public boolean choosed;
}
