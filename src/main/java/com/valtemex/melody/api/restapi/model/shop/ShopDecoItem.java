/*
 * Shop decoration item that converts itself into the request and setting beans used elsewhere.
 * toUpdateItem builds an UpdateItemBody from id, type, price and ownership. Each of the three
 * to...Bean methods copies the id plus the matching part of the nested effect. When effect is
 * null, those effect fields keep their defaults.
 */
package com.valtemex.melody.api.restapi.model.shop;

import android.util.Log;

import com.valtemex.melody.api.restapi.model.ClickEffectSettingBean;
import com.valtemex.melody.api.restapi.model.SzoneDetailBean;
import com.valtemex.melody.api.restapi.requestbody.UpdateItemBody;

public class ShopDecoItem {

    public int acquireType;
    public String badgeName;
    public int currentCoin;
    public String description;
    public ShopDecoEffect effect;
    public String icon;
    public long id;
    public String name;
    public int originalCoin;
    public int type;
    public boolean wearing;
    public boolean choosed;
    public boolean owned;


    /**
     * Logs the type at error level on every call, then passes id, type, currentCoin and owned to
     * UpdateItemBody in that order.
     */
    public UpdateItemBody toUpdateItem(){
        Log.e("ShopDecoItem","toUpdateItem: type="+type);
        return new UpdateItemBody(id,type,currentCoin,owned);
    }

    /**
     * Like-effect setting: id plus the like and unlike images and animations. A null effect yields
     * a bean with only id set.
     */
    public SzoneDetailBean.JalmeRioSettingBean toLikeEffectBean() {
        SzoneDetailBean.JalmeRioSettingBean bean = new SzoneDetailBean.JalmeRioSettingBean();
        bean.id = id;
        if (effect != null) {
            bean.likeImage = effect.likeImage;
            bean.unlikeImage = effect.unlikeImage;
            bean.likeAnimation = effect.likeAnimation;
            bean.unlikeAnimation = effect.unlikeAnimation;
        }
        return bean;
    }

    /**
     * Screen-effect setting: id plus width bounds, image and count from effect.
     */
    public SzoneDetailBean.ScreenEffectSettingBean toScreenEffectBean() {
        SzoneDetailBean.ScreenEffectSettingBean bean = new SzoneDetailBean.ScreenEffectSettingBean();
        // The long id is narrowed to int, so values above Integer.MAX_VALUE wrap; for example,
        // 2147483648 becomes -2147483648.
        bean.id =(int) id;
        if (effect != null) {
            bean.minWidth = effect.minWidth;
            bean.maxWidth = effect.maxWidth;
            bean.image = effect.image;
            bean.count = effect.count;

        }
        return bean;
    }

    /**
     * Click-effect setting: id plus image and clickAnimation from effect.
     */
    public ClickEffectSettingBean toClickEffectBean(){
        ClickEffectSettingBean bean = new ClickEffectSettingBean();
        bean.id = id;

        if (effect != null) {
            bean.image = effect.image;
            bean.clickAnimation = effect.clickAnimation;
        }
        return bean;
    }

    @Override
    public String toString() {
        // The owned flag is not included in this string.
        return "ShopDecoItem{" +
                "acquireType=" + acquireType +
                ", badgeName='" + badgeName + '\'' +
                ", currentCoin=" + currentCoin +
                ", description='" + description + '\'' +
                ", effect=" + effect +
                ", icon='" + icon + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", originalCoin=" + originalCoin +
                ", type=" + type +
                ", wearing=" + wearing +
                ", choosed=" + choosed +
                '}';
    }
}
