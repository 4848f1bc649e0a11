/*
 * Holds a space id and page number; type defaults to 1 when omitted.
 */
package com.valtemex.melody.api.restapi.requestbody

data class SpaceBlockPageBody(
    val spaceId: Long,
    val pageNo: Int,
    val type: Int = 1
)
