/*
 * Immutable data class that wraps one voicePath string, which equality compares.
 */
package com.valtemex.melody.api.restapi.requestbody

data class RegistryVoiceBody(val voicePath: String)
