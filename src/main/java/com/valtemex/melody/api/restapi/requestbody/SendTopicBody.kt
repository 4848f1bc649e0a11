/*
 * Immutable spaceId, content text and effectiveTime Long, all required when constructed.
 */
package com.valtemex.melody.api.restapi.requestbody

data class SendTopicBody(val spaceId: Long, val content: String, val effectiveTime: Long)
