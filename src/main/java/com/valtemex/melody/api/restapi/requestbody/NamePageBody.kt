/*
 * Holds a space ID, a name string and an Int page number, all read-only.
 */
package com.valtemex.melody.api.restapi.requestbody

data class NamePageBody(
        val spaceId: Long,
        val name: String,
        val pageNo: Int
)
