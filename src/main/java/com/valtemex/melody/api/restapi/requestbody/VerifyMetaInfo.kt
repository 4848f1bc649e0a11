/*
 * Immutable holder of three strings; data-class equality compares all three fields.
 */
package com.valtemex.melody.api.restapi.requestbody

data class VerifyMetaInfo(val certName: String, val certNo: String, val metaInfo: String)
