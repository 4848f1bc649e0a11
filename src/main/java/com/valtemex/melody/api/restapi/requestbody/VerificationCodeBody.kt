/*
 * Immutable pair of an integer type and a verification code string.
 */
package com.valtemex.melody.api.restapi.requestbody

data class VerificationCodeBody(val type: Int, val verificationCode: String)
