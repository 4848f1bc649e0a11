/*
 * Immutable page number paired with a keyword that may be null.
 */
package com.valtemex.melody.api.restapi.requestbody

data class SearchPageBody(
    val pageNo: Int,
    val keyword: String?
)
