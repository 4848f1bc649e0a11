/*
 * Holds a single certifyId string as an immutable data class value.
 */
package com.valtemex.melody.api.restapi.requestbody

data class FaceCertBody(val certifyId: String)
