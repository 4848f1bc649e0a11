/*
 * Groups region, phone, verificationToken and verificationCode as four non-null Strings.
 */
package com.valtemex.melody.api.restapi.requestbody

data class PhoneChangeBody(
    val region: String, val phone: String,
    val verificationToken: String, val verificationCode: String
)
