/*
 * Carries one required Long column id as the request body.
 */
package com.valtemex.melody.api.restapi.requestbody

data class ColumnBody(val columnId: Long)
