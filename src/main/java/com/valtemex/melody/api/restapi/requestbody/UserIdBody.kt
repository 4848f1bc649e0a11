/*
 * Wraps one nullable user id in an immutable data class.
 */
package com.valtemex.melody.api.restapi.requestbody

data class UserIdBody(val userId: Long?)
