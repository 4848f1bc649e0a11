/*
 * Wraps one Int page number; it has the same shape as PageNoBody but is a separate type.
 */
package com.valtemex.melody.api.restapi.requestbody

data class PageBody(
        val pageNo: Int
)
