/*
 * Search request body that carries a keyword, a personal space ID and a last post ID.
 */
package com.valtemex.melody.api.restapi.requestbody

data class LastPostSearchBody(
    val spaceId: Long,    //个人空间ID
    val lastPostId: Long,
    val keyword:String
)
