/*
 * Shared shop item fields: badge, name, coin price, VIP level, and chosen, owned and worn flags.
 */
package com.valtemex.melody.api.restapi.model.shop;

public class BaseShopItem {

    public String badge;
    public boolean choosed;
    public String name;
    public int coin;
    public int vipLevel;
    public boolean owned;
    public boolean wore;

}
