package com.valtemex.melody.api.restapi.model

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

/**
 * Section title row of a mixed list. moreText is the text of the "more" link, showMore whether it
 * is shown, and moreType tells the links apart (0 when unset).
 */
class MultiTypeTitleItem(
    itemType: Int,
    val title: String?,
    val moreText: String? = null,
    val showMore: Boolean = false
) : MultiItemEntity(itemType) {
    var moreType: Int = 0
}
