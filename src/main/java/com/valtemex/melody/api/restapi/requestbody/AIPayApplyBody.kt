/*
 * Immutable request body with an aiPoint amount, its merchandise id and its price.
 */
package com.valtemex.melody.api.restapi.requestbody

data class AIPayApplyBody(val aiPoint: Int, val aiPointMdseId: Long, val price: Int)
