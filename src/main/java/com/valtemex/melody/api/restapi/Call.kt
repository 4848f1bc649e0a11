/*
 * Callback-style request contract: start with request, stop with cancel, and use clone for a fresh
 * copy.
 */
package com.valtemex.melody.api.restapi

interface Call<T> {
    /**
     * 请求
     */
    fun request(callback: Callback<T>)


    /**
     * 取消请求
     */
    fun cancel()

    /**
     * 克隆
     */
    fun clone(): Call<T>
}
