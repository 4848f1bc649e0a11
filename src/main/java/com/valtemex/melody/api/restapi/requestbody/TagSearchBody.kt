/*
 * Immutable holder of a name string and an Int page number.
 */
package com.valtemex.melody.api.restapi.requestbody

data class TagSearchBody(
    val name: String,
    val pageNo: Int
)
