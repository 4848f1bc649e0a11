/*
 * Space id with an optional name and avatar, either of which may be null.
 */
package com.valtemex.melody.api.restapi.requestbody

data class SpaceUserAliasParams(
    val spaceId: Long,
    val name: String?,
    val avatar: String?
)
