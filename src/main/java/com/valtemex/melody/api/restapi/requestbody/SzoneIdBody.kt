/*
 * Same shape as SzoneId but a distinct type, so the two are not interchangeable.
 */
package com.valtemex.melody.api.restapi.requestbody

data class SzoneIdBody(
    val id: Long
)
