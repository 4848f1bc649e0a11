/*
 * Immutable platform and id, where type is 0 when the caller omits it.
 */
package com.valtemex.melody.api.restapi.requestbody

data class ShareFinishBody(
    val platform: Int,
    val id: Long,
    val type: Int = 0
)
