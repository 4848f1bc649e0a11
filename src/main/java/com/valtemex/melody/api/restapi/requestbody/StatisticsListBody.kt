/*
 * Timestamp and page info may be null, while direct is a required Int.
 */
package com.valtemex.melody.api.restapi.requestbody

data class StatisticsListBody(
    val timestamp: Long?,
    val pageInfo: String?,
    val direct: Int
)
