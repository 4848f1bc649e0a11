/*
 * Immutable holder for a single invitation code string value.
 */
package com.valtemex.melody.api.restapi.requestbody

data class UserShareBindBody(val invitationCode: String)
