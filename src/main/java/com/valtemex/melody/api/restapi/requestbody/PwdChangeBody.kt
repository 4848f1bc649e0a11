/*
 * Holds a non-null newPwd beside prePwd and verificationToken, which may be null.
 */
package com.valtemex.melody.api.restapi.requestbody

data class PwdChangeBody(val prePwd: String?, val newPwd: String, val verificationToken: String?)
