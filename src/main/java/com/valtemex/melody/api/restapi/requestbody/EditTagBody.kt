/*
 * Pairs a spaceId and postId with the tag before the edit (preTag) and after it (newTag).
 */
package com.valtemex.melody.api.restapi.requestbody

data class EditTagBody(
    val spaceId: Long,
    val postId: Long,
    val preTag: String,
    val newTag: String
)
