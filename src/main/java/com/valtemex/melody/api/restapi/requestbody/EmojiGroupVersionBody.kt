/*
 * Wraps a list of EmojiGroupBody entries together with an overall type and version.
 */
package com.valtemex.melody.api.restapi.requestbody

data class EmojiGroupVersionBody(
    val type: Int,
    val version: Int,
    val groups: List<EmojiGroupBody>
)
