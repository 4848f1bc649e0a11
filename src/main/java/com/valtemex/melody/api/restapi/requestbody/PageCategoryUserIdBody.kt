/*
 * Holds a tab ID, an Int page number and a userId as one read-only value.
 */
package com.valtemex.melody.api.restapi.requestbody

data class PageCategoryUserIdBody(
        val tab: Long,
        val pageNo: Int,
        val userId: Long
)
