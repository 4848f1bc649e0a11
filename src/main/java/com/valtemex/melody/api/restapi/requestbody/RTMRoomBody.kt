/*
 * Pairs a Long roomId with a String msg in one value.
 */
package com.valtemex.melody.api.restapi.requestbody

data class RTMRoomBody(val roomId: Long, val msg: String)
