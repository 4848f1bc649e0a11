/*
 * Pairs an integer amount with a list of MdseBody entries.
 */
package com.valtemex.melody.api.restapi.requestbody

data class PayPacketApplyBody(val amount: Int, val mdseList: List<MdseBody>)
