/*
 * Holds a single detectId string as an immutable data class value.
 */
package com.valtemex.melody.api.restapi.requestbody

data class DetectBody(val detectId: String)
