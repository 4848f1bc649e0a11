/*
 * Request body that pairs the blocked user's id with a space id.
 */
package com.valtemex.melody.api.restapi.requestbody

data class BlockUserSpaceId(val blockedUserId: Long, val spaceId: Long)
