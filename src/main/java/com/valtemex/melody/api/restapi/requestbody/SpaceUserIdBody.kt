/*
 * Wraps a single required user id as an immutable value.
 */
package com.valtemex.melody.api.restapi.requestbody

data class SpaceUserIdBody(
    val userId: Long
)
