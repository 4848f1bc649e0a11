/*
 * Wraps a single integer type value in an immutable data class.
 */
package com.valtemex.melody.api.restapi.requestbody

data class TypeBody(val type: Int)
