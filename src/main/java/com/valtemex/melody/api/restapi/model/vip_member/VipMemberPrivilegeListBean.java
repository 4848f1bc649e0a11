/*
 * Holds VIP privilege rows, an optional RewardActivityBean and an offer hint string, all as public
 * fields.
 */
package com.valtemex.melody.api.restapi.model.vip_member;

import com.valtemex.melody.api.restapi.model.vip.RewardActivityBean;

import java.util.List;

public class VipMemberPrivilegeListBean {

    //会员特权item数据源
    public List<VipPaymentPrivilegeListBean> list;

    public RewardActivityBean rewardActivity;

    //节省信息
    public String offerHint;
}
