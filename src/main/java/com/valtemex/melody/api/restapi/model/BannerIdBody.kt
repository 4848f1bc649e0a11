/*
 * Immutable request body that carries a single banner id.
 */
package com.valtemex.melody.api.restapi.model

data class BannerIdBody(
    val id: Long
)
