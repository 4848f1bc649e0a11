/*
 * Immutable pair of a nullable userId and an Int reason.
 */
package com.valtemex.melody.api.restapi.requestbody

data class ReportBody(
    val userId: Long?,
    val reason: Int
)
