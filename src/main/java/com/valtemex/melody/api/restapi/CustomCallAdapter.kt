/*
 * Retrofit adapter that keeps the Call return type but wraps each call in CallImpl with the given
 * callback executor.
 */
package com.valtemex.melody.api.restapi

import java.lang.reflect.Type
import java.util.concurrent.Executor
import retrofit2.CallAdapter
import retrofit2.Call as RetrofitCall

class CustomCallAdapter<R>(
    private val responseType: Type,
    private val executor: Executor?
) : CallAdapter<R, RetrofitCall<R>> {

    override fun adapt(call: RetrofitCall<R>): RetrofitCall<R> {
        return CallImpl(call, executor)
    }

    override fun responseType(): Type = responseType
}
