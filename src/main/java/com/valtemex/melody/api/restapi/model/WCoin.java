/*
 * Carries coin, price, mdse type and id and an activity name. The isChoosed flag starts as false.
 */
package com.valtemex.melody.api.restapi.model;

public class WCoin {
    public int coin;
    public int mdseType;
    //套餐id
    public long mdseId;
    public String activityName;
    public int price;
    public boolean isChoosed = false;
}
