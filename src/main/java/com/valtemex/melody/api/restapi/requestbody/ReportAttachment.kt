/*
 * Immutable url and Int type pair, used as an element of ReportUserBody's attachments list.
 */
package com.valtemex.melody.api.restapi.requestbody

data class ReportAttachment(
    val url: String,
    val type: Int
)
