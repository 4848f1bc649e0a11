/*
 * Immutable holder of four non-null strings, all required at construction.
 */
package com.valtemex.melody.api.restapi.requestbody

data class VerifyPhoneBody(val region: String, val phone: String, val verificationToken: String, val verificationCode: String)
