/*
 * Describes one purchasable group of privileges, with its name, its original and current price as
 * whole numbers, and a nullable list of selectable items.
 */
package com.valtemex.melody.api.restapi.model.vip

class IndependentPrivilegeGroupBean {
    /**
     * 分组名称
     */
    var name: String = ""

    /**
     * 原价
     */
    var originalPrice: Int = 0

    /**
     * 价格
     */
    var price: Int = 0

    /**
     * 特权列表
     */
    var privileges: List<PrivilegeChooseItemBean>? = null

    /**
     * Each selectable item carries its display text, a checked flag and its purchase state, while
     * expireTime and mdseId stay zero until they are set.
     */
    class PrivilegeChooseItemBean {
        /**
         * 名称
         */
        var name: String = ""

        /**
         * 图标链接
         */
        var image: String = ""

        /**
         * 说明
         */
        var hint: String = ""

        /**
         * 选中
         */
        var checked = false

        /**
         * 已经购买过
         */
        var purchased = false

        /**
         * 到期时间
         */
        var expireTime: Long = 0L

        /**
         * 购买id
         */
        var mdseId: Long = 0
    }

}
