/*
 * Holds the space id, ordering and page number for a post request; the optional fields fall back
 * to zero, to null, or to the ALL privacy scope value.
 */
package com.valtemex.melody.api.restapi.requestbody

import app.api.AppConstants

data class SpacePostBody(
    val spaceId: Long,
    val orderBy: Int,
    val pageNo: Int,
    val postId: Long = 0L,
    val scope: Int = AppConstants.PrivacyScope.ALL.value,
    val maxTimestamp: Long = 0L,
    val sinceTime: Long? = null,
    val pageSize: Int? = null
)
