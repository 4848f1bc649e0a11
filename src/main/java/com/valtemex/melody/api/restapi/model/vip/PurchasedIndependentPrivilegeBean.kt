/*
 * Records one privilege that was already bought, by name, with purchased defaulting to true and
 * expireTime to zero.
 */
package com.valtemex.melody.api.restapi.model.vip

class PurchasedIndependentPrivilegeBean {
    /**
     * 特权名称
     */
    var name: String = ""

    /**
     * 已购标志
     */
    var purchased: Boolean = true

    /**
     * 到期时间
     */
    var expireTime: Long = 0L
}
