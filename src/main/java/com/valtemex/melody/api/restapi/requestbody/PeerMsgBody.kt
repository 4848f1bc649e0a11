/*
 * Carries Long to and roomId with String content and integer command.
 */
package com.valtemex.melody.api.restapi.requestbody

data class PeerMsgBody(val to: Long, val content: String, val command: Int, val roomId: Long)
