/*
 * Holds a Long targetId with an integer targetType; equality compares both.
 */
package com.valtemex.melody.api.restapi.requestbody

data class PunishResultBody(val targetId: Long, val targetType: Int)
