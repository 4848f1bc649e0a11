/*
 * Pairs a card media list with a pageInfo string rather than BaseListBean's numeric paging fields.
 */
package com.valtemex.melody.api.restapi.model

class CardMediaListBean {
    var list: List<CardMediaBean>? = null
    var pageInfo: String? = null
}
