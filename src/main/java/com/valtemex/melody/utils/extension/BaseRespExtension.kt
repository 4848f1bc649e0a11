/*
 * Turns a BaseResp into a WrapResult. A code equal to AppConstants.ZERO yields the data. Any other
 * code becomes an exception: either the one ErrorCodeHandler returns for that code, or a
 * RequestException built from the code and msg.
 */
package com.valtemex.melody.utils.extension

import app.api.AppConstants
import com.valtemex.melody.api.restapi.ErrorCodeHandler
import com.valtemex.melody.api.restapi.RequestException
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.BaseResp

/**
 * 将接口返回转换为 WrapResult
 */
@Suppress("UNCHECKED_CAST")
fun <T> BaseResp<out T?>.dataConvert(): WrapResult<T> {
    // Only a code equal to AppConstants.ZERO counts as success; any other code is an error.
    return if (code == AppConstants.ZERO) {
        WrapResult(data as T)
    } else {
        // ErrorCodeHandler gets the first chance to map the code; a non-null result is used as is,
        // and msg is ignored.
        val ec = ErrorCodeHandler.handleErrorCode(code)
        if (ec != null) {
            WrapResult(ec)
        } else {
            // Writes back into the response itself, so an empty message is never passed on.
            if (msg.isNullOrEmpty()) msg = null
            WrapResult(RequestException(code, msg))
        }
    }
}

/**
 * 将接口返回转换为 WrapResult，成功时附带 any
 */
@Suppress("UNCHECKED_CAST")
fun <T> BaseResp<out T?>.dataConvert(any: Any): WrapResult<T> {
    return if (code == AppConstants.ZERO) {
        // The extra value travels with the data only on success; both error branches drop it.
        WrapResult(data as T, any)
    } else {
        val ec = ErrorCodeHandler.handleErrorCode(code)
        if (ec != null) {
            WrapResult(ec)
        } else {
            if (msg.isNullOrEmpty()) msg = null
            WrapResult(RequestException(code, msg))
        }
    }
}

/**
 * 以参数形式调用：dataConvert(apiService.xxx())
 */
@JvmName("dataConvertOf")
fun <T> dataConvert(resp: BaseResp<out T?>): WrapResult<T> = resp.dataConvert()
