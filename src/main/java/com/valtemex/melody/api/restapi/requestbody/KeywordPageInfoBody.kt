/*
 * Search request body that pairs a keyword with a pageInfo string, which may be null.
 */
package com.valtemex.melody.api.restapi.requestbody

data class KeywordPageInfoBody(
    val pageInfo: String?,
    val keyword: String,
)
