/*
 * Holds Long spaceId and postId together with a String content.
 */
package com.valtemex.melody.api.restapi.requestbody

data class ReSendTopicBody(val spaceId: Long, val postId: Long, val content: String)
