/*
 * Immutable data class wrapping a single roomId Long.
 */
package com.valtemex.melody.api.restapi.requestbody

data class RoomBody(val roomId: Long)
