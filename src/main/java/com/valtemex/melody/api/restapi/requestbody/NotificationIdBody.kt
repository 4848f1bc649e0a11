/*
 * Wraps a single list of Long IDs in a data class.
 */
package com.valtemex.melody.api.restapi.requestbody

data class NotificationIdBody(
        val ids: List<Long>
)
