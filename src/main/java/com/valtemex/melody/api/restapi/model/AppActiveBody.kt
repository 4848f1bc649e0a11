/*
 * Immutable request body holding one oaId string.
 */
package com.valtemex.melody.api.restapi.model

data class AppActiveBody(
    val oaId: String
)
