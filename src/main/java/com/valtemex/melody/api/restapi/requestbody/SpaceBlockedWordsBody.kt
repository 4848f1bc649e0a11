/*
 * Pairs a space id with its blocked words, all held in one string.
 */
package com.valtemex.melody.api.restapi.requestbody

data class SpaceBlockedWordsBody(
    val spaceId: Long,
    val words: String,
)
