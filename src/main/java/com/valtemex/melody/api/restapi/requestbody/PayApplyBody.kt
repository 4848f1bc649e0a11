/*
 * Holds amount, mdseId, mdseNum and mdseType as four read-only integers.
 */
package com.valtemex.melody.api.restapi.requestbody

data class PayApplyBody(val amount: Int, val mdseId: Int, val mdseNum: Int, val mdseType: Int)
