/*
 * Holds a target id, content string, command code and roomId in one value.
 */
package com.valtemex.melody.api.restapi.requestbody

data class GroupMsgBody(val to: Long,
                        val content: String,
                        val command: Int,
                        val roomId: Long)
