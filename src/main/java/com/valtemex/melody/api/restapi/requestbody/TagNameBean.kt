/*
 * Immutable holder pairing a new and a previous name string with a space id.
 */
package com.valtemex.melody.api.restapi.requestbody

data class TagNameBean(
    val newName: String,
    val preName: String,
    val spaceId: Long
)
