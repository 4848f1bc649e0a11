package com.valtemex.melody.api.restapi.requestbody

/**
 * Asks for one page of a notification group: lastId is the newest id already held (0 for none)
 * and cursor the page.
 */
data class NotificationRequestBody(
    val groupId: Long,
    val lastId: Long,
    val cursor: Int
)
