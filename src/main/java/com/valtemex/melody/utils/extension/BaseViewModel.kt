/*
 * Runs a suspending request in viewModelScope and publishes its WrapResult to a LiveData. Every
 * thrown error becomes a failed WrapResult instead of crashing. A RequestException wrapped in
 * UndeclaredThrowableException is unwrapped and kept; anything else becomes a default
 * RequestException. requestPage also drives the page counter in VolumeState.
 */
package com.valtemex.melody.utils.extension

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.viewmodel.MelodyBaseViewModel
import app.common.VolumeState
import com.valtemex.melody.api.restapi.RequestException
import com.valtemex.melody.api.restapi.WrapResult
import java.lang.reflect.UndeclaredThrowableException
import kotlinx.coroutines.launch

/**
 * @param data  绑定的数据
 * @param runnable 请求方法，返回结果模型
 */
fun <T> MelodyBaseViewModel.request(
    data: MutableLiveData<WrapResult<T>>,
    runnable: suspend () -> WrapResult<T>
) {
    viewModelScope.launch {
        try {
            // postValue on success, but the catch branches set value directly; that is allowed
            // there because viewModelScope runs on the main dispatcher.
            data.postValue(runnable())
        } catch (e: Throwable) {
            // 判断是否是可以直接展示的错误
            if (e is UndeclaredThrowableException && e.undeclaredThrowable is RequestException) {
                //是请求异常
                e.printStackTrace()
                // Java proxies wrap undeclared checked exceptions this way, so the real
                // RequestException is pulled out.
                data.value = WrapResult(e.undeclaredThrowable as RequestException)
            } else {
                //其他的错误一律
                e.printStackTrace()
                data.value = WrapResult(RequestException())
            }
        }
    }
}

// 请求分布数据
fun <T> MelodyBaseViewModel.requestPage(
    data: MutableLiveData<WrapResult<T>>,
    pageParams: VolumeState,
    runnable: suspend () -> WrapResult<T>
) {
    viewModelScope.launch {
        try {
            // A refresh resets level to 1 before runnable runs, so a runnable reading it starts
            // from page 1.
            if (pageParams.enable) {
                pageParams.level = 1
            }
            val wrapResult = runnable()
            // 是否是请求分页数据
            wrapResult.setIsPull(pageParams.enable)

            data.value = wrapResult
            // Only a successful page advances level. For example, a refresh sets level to 1 and
            // success makes it 2; a later load with enable false then succeeds and makes it 3. A
            // failure leaves level unchanged, so the same page is retried.
            if (data.value?.isSuccess == true) {
                pageParams.level = pageParams.level + 1
            }
        } catch (e: Throwable) {
            // 判断是否是可以直接展示的错误
            if (e is UndeclaredThrowableException && e.undeclaredThrowable is RequestException) {
                //是请求异常
                e.printStackTrace()
                data.value = WrapResult(e.undeclaredThrowable as RequestException)
            } else {
                //其他的错误一律
                e.printStackTrace()
                data.value = WrapResult(RequestException())
            }
        }
    }
}

// 以 ViewModel 作为首个参数的调用形式: request(this, liveData) { ... }
@JvmName("requestWithViewModel")
fun <T> request(
    viewModel: MelodyBaseViewModel,
    liveData: MutableLiveData<WrapResult<T>>,
    runnable: suspend () -> WrapResult<T>
) = viewModel.request(liveData, runnable)

// 以 ViewModel 作为首个参数的分页调用形式: requestPage(this, liveData, pageParams) { ... }
@JvmName("requestPageWithViewModel")
fun <T> requestPage(
    viewModel: MelodyBaseViewModel,
    liveData: MutableLiveData<WrapResult<T>>,
    pageParams: VolumeState,
    runnable: suspend () -> WrapResult<T>
) = viewModel.requestPage(liveData, pageParams, runnable)
