/*
 * Holds the outcome of a request. It carries either a success result or a RequestException, plus
 * optional callback data and a pull flag.
 */
package com.valtemex.melody.api.restapi

class WrapResult<T> {
    private var isPull = false
    var isSuccess = false
        private set
    var exception: RequestException? = null
        private set
    var result: T? = null
        private set
    var callbackData: Any? = null

    /**
     * Leaves isSuccess false with no exception, so neither outcome is set yet.
     */
    constructor() {}
    constructor(e: RequestException) {
        setFail(e)
    }

    constructor(data: T) {
        setSuccessResult(data)
    }

    constructor(data: T, callbackData: Any) {
        setSuccessResult(data)
        this.callbackData = callbackData
    }

    fun getIsPull(): Boolean {
        return isPull
    }

    /**
     * Returns this so the flag can be chained right after a constructor call.
     */
    fun setIsPull(isPull: Boolean): WrapResult<T> {
        this.isPull = isPull
        return this
    }

    /**
     * Leaves result untouched, so calling this after a success keeps the old result while
     * isSuccess becomes false.
     */
    fun setFail(e: RequestException) {
        exception = e
        isSuccess = false
    }

    fun setSuccessResult(data: T) {
        result = data
        isSuccess = true
    }
}
