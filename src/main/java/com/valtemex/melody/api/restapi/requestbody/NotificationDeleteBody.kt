/*
 * Carries a Long id and an Int type; data-class equality compares both.
 */
package com.valtemex.melody.api.restapi.requestbody

data class NotificationDeleteBody(
        val id: Long,
        val type: Int
)
