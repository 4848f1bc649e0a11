/*
 * One privilege entry with an image, hint and name.
 */
package com.valtemex.melody.api.restapi.model.vip_member;

public class VipPaymentPrivilegeBean{
    //会员特权图片item数据源
    public String image;
    public String hint;
    public String name;
}
