/*
 * Data holder for one coin merchandise entry: its price, AI point amount, product id and a chosen
 * flag.
 */
package com.valtemex.melody.api.restapi.model.ai;

public class CoinMdseBean {

    public long mdseId;
    public String badgeName;
    public int price;
    public int aiPoint;
    public boolean isChoosed;
    public String productId;
}
