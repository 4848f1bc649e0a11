/*
 * Immutable data class that pairs a roomId with a pageNo.
 */
package com.valtemex.melody.api.restapi.requestbody

data class RoomListBody(val roomId: Long, val pageNo: Int)
