/*
 * Wraps one Long roomId, matching QrQueryBody field for field yet a distinct type.
 */
package com.valtemex.melody.api.restapi.requestbody

data class QrQueryBodyNew(
    val roomId: Long
)
