/*
 * Request body that carries a single avatarFrame id as a Long.
 */
package com.valtemex.melody.api.restapi.requestbody

data class AvatarFrameBody(
    val avatarFrame: Long
)
