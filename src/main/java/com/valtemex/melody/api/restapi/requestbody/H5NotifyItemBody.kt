/*
 * Holds a nullable id and a type, and bgPic is null unless a value is passed.
 */
package com.valtemex.melody.api.restapi.requestbody

data class H5NotifyItemBody(
    val id: Long?,
    val type: Int,
    val bgPic: String? = null
)
