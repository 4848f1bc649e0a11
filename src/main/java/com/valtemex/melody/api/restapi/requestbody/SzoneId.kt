/*
 * Wraps a single required Long id as an immutable data class.
 */
package com.valtemex.melody.api.restapi.requestbody

data class SzoneId(
    val id: Long
)
