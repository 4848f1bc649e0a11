/*
 * Collects success and error lambdas and invokes them as a CallbackListener; any handler left
 * unset defaults to a no-op.
 */
package com.valtemex.melody.api.restapi

class MutableRequestResultBuilder<T>: CallbackListener<T> {
    var onSuccess: (T) -> Unit = {}
    fun onSuccess(callback: (T) -> Unit) {
        onSuccess = callback
    }

    var onError: (RequestException?) -> Unit = {}
    fun onError(callback: (RequestException?) -> Unit) { onError = callback }

    override fun onDone(result: T) {
        onSuccess(result)
    }

    override fun onUndone(error: RequestException?) {
        onError(error)
    }
}
