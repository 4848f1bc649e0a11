/*
 * Holds a groupId and a newestId, both Long, as one read-only value.
 */
package com.valtemex.melody.api.restapi.requestbody

data class NotificationGroupIdBody(
        val groupId: Long,
        val newestId: Long
)
