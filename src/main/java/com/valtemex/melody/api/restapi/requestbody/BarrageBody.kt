/*
 * Request body for one barrage message: its text, its relative send time and its room id.
 */
package com.valtemex.melody.api.restapi.requestbody

data class BarrageBody(val content: String, val relativeSendTime: Long, val roomId: Long)
