/*
 * Holds one paid membership offer: its ids, prices as whole numbers, an optional badge name, an
 * aiPoint count and a choosed flag, and it passes the fixed value 10 to the MultiItemEntity
 * constructor.
 */
package com.valtemex.melody.api.restapi.model.vip_member

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

class SVipPaymentInfoBean : MultiItemEntity(10) {

    var mdseId: Long = 0L

    var mdseType: Int = 0

    /**
     * 原价
     */
    var originalPrice: Int = 0

    /**
     * 现价
     */
    var currentPrice: Int= 0

    /**
     * 徽章名称
     */
    var badgeName: String? = null

    var aiPoint : Int = 0

    /**
     * 是否选中
     */
    var choosed: Boolean = false

    /**
     * 商品id
     */
    var productId: String = ""
}
