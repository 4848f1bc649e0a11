/*
 * Wraps a single pageInfo string, which may be null.
 */
package com.valtemex.melody.api.restapi.requestbody

data class PageInfoBody(
        val pageInfo: String?
)
