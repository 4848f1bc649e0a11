/*
 * Wraps one Int page number; it has the same shape as PageBody but is a separate type.
 */
package com.valtemex.melody.api.restapi.requestbody

data class PageNoBody(
        val pageNo: Int
)
