/*
 * Wraps a Retrofit call so that asynchronous requests first check connectivity, then deliver
 * results on the Retrofit callback executor when one exists. Only HTTP 200 reaches onResponse;
 * other codes go through ErrorCodeProcessor, which may consume them, and otherwise become a
 * RequestException failure. Synchronous execute and the query methods pass straight through to the
 * wrapped call.
 */
package com.valtemex.melody.api.restapi

import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.manager.NetworkManager
import java.util.concurrent.Executor
import okhttp3.Request as HttpRequest
import retrofit2.Call as RetrofitCall
import retrofit2.Callback as RetrofitCallback
import retrofit2.Response as RetrofitResponse

class CallImpl<T>(private val call: RetrofitCall<T>, private val callbackExecutor: Executor?) :
    RetrofitCall<T> {
    override fun cancel() {
        call.cancel()
    }

    override fun enqueue(callback: RetrofitCallback<T>) {
        // With no network, the caller fails at once with code 101 and the request is never
        // enqueued.
        if (!NetworkManager.getInstance(MainApplication.requireInstance())
                .isNetworkOk()
        ) {
            callback.onFailure(
                call, RequestException(
                    101,
                    MainApplication.requireInstance().getString(R.string.no_network)
                )
            )
            return
        }
        // Both outcomes hop onto the callback executor when it is set; with a null executor they
        // run on whatever thread Retrofit invoked them from.
        call.enqueue(object : RetrofitCallback<T> {
            override fun onFailure(call: RetrofitCall<T>, t: Throwable) {
                if (callbackExecutor != null) {
                    callbackExecutor.execute {
                        processFailure(t, callback, call)
                    }
                } else {
                    processFailure(t, callback, call)
                }
            }


            override fun onResponse(call: RetrofitCall<T>, response: RetrofitResponse<T>) {
                if (callbackExecutor != null) {
                    callbackExecutor.execute {
                        processResponse(response, callback, call)
                    }
                } else {
                    processResponse(response, callback, call)
                }
            }

            private fun processResponse(
                response: RetrofitResponse<T>,
                callback: RetrofitCallback<T>,
                call: RetrofitCall<T>
            ) {
                try {
                    TrendLog.i("Request", "response: ${call.request()} : code = ${response.code()}")
                } catch (e: Throwable) {
                    // a failed log line must not break response handling
                }
                val code = response.code()
                // Only exactly 200 counts as success; other 2xx codes such as 204 take the error
                // path.
                if (code == 200) {
                    callback.onResponse(call, response)
                } else {
                    ErrorCodeProcessor.handleErrorForTokenFailed(response) {
                        // When the processor reports the code as handled (401 or 403), the caller
                        // gets no callback here; otherwise it fails with the HTTP code and the
                        // status message.
                        if (!it) {
                            callback.onFailure(call, RequestException(code, "${response.message()}"))
                        }
                    }
                }
            }

            private fun processFailure(t: Throwable, callback: RetrofitCallback<T>, call: RetrofitCall<T>) {
                TrendLog.e("Request", "request fail =${t.message}")
                callback.onFailure(call, t)
            }
        })
    }

    /**
     * execute skips the network check and the status filtering, returning the raw response.
     */
    override fun execute(): RetrofitResponse<T> {
        return this@CallImpl.call.execute()
    }

    override fun isExecuted(): Boolean {
        return this@CallImpl.call.isExecuted
    }

    override fun isCanceled(): Boolean {
        return this@CallImpl.call.isCanceled
    }

    override fun request(): HttpRequest {
        return this@CallImpl.call.request()
    }

    override fun timeout(): okio.Timeout {
        return this@CallImpl.call.timeout()
    }

    /**
     * The clone keeps the same executor, so it delivers callbacks the same way as the original.
     */
    override fun clone(): RetrofitCall<T> {
        return CallImpl(this@CallImpl.call.clone(), callbackExecutor)
    }

}
