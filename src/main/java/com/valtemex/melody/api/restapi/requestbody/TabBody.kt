/*
 * Carries one required tab value of type Long, fixed once built.
 */
package com.valtemex.melody.api.restapi.requestbody

data class TabBody(
    val tab: Long
)
