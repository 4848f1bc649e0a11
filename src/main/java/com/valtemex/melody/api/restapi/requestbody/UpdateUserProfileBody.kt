/*
 * Holds profile fields that default to empty strings, and triggerType defaults to 2 when omitted.
 */
package com.valtemex.melody.api.restapi.requestbody

data class UpdateUserProfileBody(
    val slothId: String? = "",
    val nickname: String? = "",
    val avatar: String? = "",
    val bgPic: String? = "",
    val resume: String? = "",
    val triggerType: Int? = 2
)
