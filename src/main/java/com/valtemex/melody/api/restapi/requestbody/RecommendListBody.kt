/*
 * Mutable data class holding a page number and a Long tab value.
 */
package com.valtemex.melody.api.restapi.requestbody

data class RecommendListBody(var pageNo: Int, var tab: Long)
