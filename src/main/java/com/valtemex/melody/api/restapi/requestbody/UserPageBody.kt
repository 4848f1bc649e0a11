/*
 * Pairs a nullable user id with a non-null page index.
 */
package com.valtemex.melody.api.restapi.requestbody

data class UserPageBody(
        val userId: Long?,
        val pageIndex: Int
)
