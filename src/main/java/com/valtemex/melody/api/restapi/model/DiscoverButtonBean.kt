/*
 * Immutable button with an id, an image string and a scheme string.
 */
package com.valtemex.melody.api.restapi.model

data class DiscoverButtonBean(
    val id: Long,
    val image: String,
    val scheme: String
)
