/*
 * Carries login fields, where verificationCode and pwd are nullable and the rest are required.
 */
package com.valtemex.melody.api.restapi.requestbody

data class DoLoginBody(
    val region: String,
    val phone: String,
    val verificationCode: String?,
    val pwd: String?,
    val deviceId: String,
    val gender: Int,
)
