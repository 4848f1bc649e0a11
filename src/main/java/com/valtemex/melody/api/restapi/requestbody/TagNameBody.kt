/*
 * Immutable wrapper around a single non-null name string.
 */
package com.valtemex.melody.api.restapi.requestbody

data class TagNameBody(
    val name: String
)
