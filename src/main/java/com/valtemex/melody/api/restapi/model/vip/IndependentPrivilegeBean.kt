/*
 * Holds the independent privilege page data: an optional reward activity, the privilege groups and
 * the purchased privileges, each null until filled.
 */
package com.valtemex.melody.api.restapi.model.vip

class IndependentPrivilegeBean {
    /**
     * 奖励活动
     */
    var rewardActivity: RewardActivityBean? = null

    /**
     * 特权分组
     */
    var groups: List<IndependentPrivilegeGroupBean>? = null

    /**
     * 已购买的特权
     */
    var purchased: List<PurchasedIndependentPrivilegeBean>? = null

}
