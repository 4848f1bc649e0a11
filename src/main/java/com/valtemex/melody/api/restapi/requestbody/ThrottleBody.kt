/*
 * Every field is a mutable var that defaults to zero, so ThrottleBody() builds an all-zero
 * instance that callers fill in afterwards.
 */
package com.valtemex.melody.api.restapi.requestbody

data class ThrottleBody(
    var dealType: Int = 0,
    var exposureType: Int = 0,
    var periodType: Int = 0,
    var targetId: Long = 0L,
    var targetType: Int = 0
)
