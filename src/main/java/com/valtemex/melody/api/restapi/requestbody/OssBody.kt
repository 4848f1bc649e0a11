/*
 * Wraps one fileType string in a read-only data class.
 */
package com.valtemex.melody.api.restapi.requestbody

data class OssBody(
        val fileType: String
)
