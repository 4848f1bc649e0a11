/*
 * Immutable wrapper around a single Long timestamp value.
 */
package com.valtemex.melody.api.restapi.requestbody

data class TimeBody(val timestamp: Long)
