/*
 * Pairs a room id with a page number in one immutable value.
 */
package com.valtemex.melody.api.restapi.requestbody

data class TopicListBody(val roomId: Long,
                         val page: Int)
