/*
 * Pairs a Long orderId with a String prepayId in one value.
 */
package com.valtemex.melody.api.restapi.requestbody

data class QueryPayBody(val orderId: Long, val prepayId: String)
