/*
 * Immutable holder of an Int type, a success flag and an Int code.
 */
package com.valtemex.melody.api.restapi.requestbody

data class ThirdPartBody(
    val thirdPartyType: Int,
    val successful: Boolean,
    val code: Int
)
