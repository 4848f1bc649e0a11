/*
 * Holds the values for a filtered post request in a space; filter, contentType, tagName and
 * visibleScope have no defaults, so callers must pass them, even as null.
 */
package com.valtemex.melody.api.restapi.requestbody

data class SpacePostFilterBody(
    val spaceId: Long,
    val orderBy: Int = 0,
    val pageNo: Int,
    val filter: Int?,
    val contentType: Int?,
    val tagName: String?,
    val visibleScope: Int?,
    val noTag: Boolean = false,
    val pageSize: Int? = null,
    val forceAll: Boolean? = null,
)
