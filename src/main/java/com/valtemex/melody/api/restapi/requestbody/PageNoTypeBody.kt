/*
 * Pairs an Int page number with an Int type, both read-only.
 */
package com.valtemex.melody.api.restapi.requestbody

data class PageNoTypeBody(
        val pageNo: Int,
        val type: Int
)
