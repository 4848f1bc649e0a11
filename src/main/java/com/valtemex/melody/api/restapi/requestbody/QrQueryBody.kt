/*
 * Wraps one Long roomId; copies and equality come from the data class.
 */
package com.valtemex.melody.api.restapi.requestbody

data class QrQueryBody(val roomId: Long)
