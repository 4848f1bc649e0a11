package com.valtemex.melody.api.restapi

/**
 * Result callback that gives success data or a RequestException.
 */
interface Callback<T> {

    /**
     * Triggered when request is executed successfully.
     *
     * @param data The response result instance, may be null.
     */
    fun onSuccess(data: T?)


    /**
     * Triggered when request is executed with an error.
     *
     * @param error
     */
    fun onError(error: RequestException)
}
