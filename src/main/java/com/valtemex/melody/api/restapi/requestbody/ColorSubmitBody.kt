/*
 * Wraps a mutable list of Answer values as one request body.
 */
package com.valtemex.melody.api.restapi.requestbody

data class ColorSubmitBody(val selections: MutableList<Answer>)
