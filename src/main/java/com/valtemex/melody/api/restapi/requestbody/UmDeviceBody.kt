/*
 * Wraps a single device token string in an immutable data class.
 */
package com.valtemex.melody.api.restapi.requestbody

data class UmDeviceBody(val umengDeviceToken: String)
