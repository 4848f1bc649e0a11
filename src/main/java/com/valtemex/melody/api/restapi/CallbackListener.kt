package com.valtemex.melody.api.restapi

/**
 * Completion listener: onDone with the result, onUndone with an optional error.
 */
interface CallbackListener<R> {
    fun onDone(r: R)
    fun onUndone(e: RequestException?)
}
