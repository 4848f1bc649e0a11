package com.valtemex.melody.api.restapi.requestbody

/**
 * Holds a token string, a deviceId string and an Int gender, all read-only.
 */
data class OneKeyBody (
        val token: String,
        val deviceId: String,
        val gender: Int
)
