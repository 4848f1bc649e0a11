/*
 * Pairs an emoji group id with its version number, both as Int values.
 */
package com.valtemex.melody.api.restapi.requestbody

data class EmojiGroupBody(val id: Int, val version: Int)
