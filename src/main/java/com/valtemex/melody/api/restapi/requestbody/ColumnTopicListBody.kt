/*
 * Paged query body: column id, a nullable audioId and a page number.
 */
package com.valtemex.melody.api.restapi.requestbody

data class ColumnTopicListBody(
    val columnId: Long,
    val audioId: Long?,
    val pageNo: Int
)
