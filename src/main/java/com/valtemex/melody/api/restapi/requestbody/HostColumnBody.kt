/*
 * Pairs a pageNo with a hostId, both read-only vals.
 */
package com.valtemex.melody.api.restapi.requestbody

data class HostColumnBody(
    val pageNo: Int,
    val hostId: Long
)
