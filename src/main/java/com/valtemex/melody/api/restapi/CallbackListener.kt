/*
 * Receiver for a finished request: onDone gets the result, onUndone gets an error that may be
 * null.
 */
package com.valtemex.melody.api.restapi

interface CallbackListener<R> {
    fun onDone(result: R)
    fun onUndone(error: RequestException?)
}
