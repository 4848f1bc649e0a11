/*
 * Mutable holder of an integer type, a phone and a region; its var fields can be reassigned after
 * construction.
 */
package com.valtemex.melody.api.restapi.requestbody

data class VerificationBody(var type: Int, var phone: String, var region: String)
