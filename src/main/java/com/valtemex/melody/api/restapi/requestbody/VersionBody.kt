/*
 * Immutable holder of one Long version, so values beyond the Int range fit.
 */
package com.valtemex.melody.api.restapi.requestbody

data class VersionBody (val version: Long)
