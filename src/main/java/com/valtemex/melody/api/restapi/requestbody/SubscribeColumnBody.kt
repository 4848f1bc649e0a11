/*
 * Holds one column id, declared var so it can be reassigned after construction.
 */
package com.valtemex.melody.api.restapi.requestbody

data class SubscribeColumnBody(
    var columnId: Long
)
