/*
 * Starts ZIM face verification for a certify ID and routes the SDK's response to caller callbacks.
 * verifyIdentity builds a new facade on each call, and the SDK's reply goes to handleResponse.
 * handleResponse logs the reply, runs onSuccess for code 1000 or onError otherwise, and then runs
 * onFinish. Each callback defaults to a no-op object, so callers pass only the ones they need.
 */
package app.verify

import android.content.Context
import com.alipay.face.api.ZIMFacade
import com.alipay.face.api.ZIMFacadeBuilder
import com.alipay.face.api.ZIMResponse
import com.valtemex.melody.utils.log.TrendLog

/**
 * Minimal helper to perform ZIM face verification.
 *
 * This wraps [ZIMFacadeBuilder].
 */
object ZimVerifier {
    fun verifyIdentity(
        context: Context,
        certId: String,
        onSuccess: () -> Unit = NoOpSuccess,
        onError: () -> Unit = NoOpError,
        onFinish: (ZIMResponse) -> Unit = NoOpFinish
    ) {
        // The lambda's value is handleResponse's result, which is always true, and it goes back to
        // the SDK.
        ZIMFacadeBuilder.create(context).verify(certId, true) { response ->
            handleResponse(onSuccess, onError, onFinish, response)
        }
    }

    private fun handleResponse(
        onSuccess: () -> Unit,
        onError: () -> Unit,
        onFinish: (ZIMResponse) -> Unit,
        response: ZIMResponse?
    ): Boolean {
        // Guarded so that a logging exception cannot stop the callbacks below.
        try {
            TrendLog.d("verify_name", "人脸认证接口相关返回内容:${response?.code}--${response?.msg}")
        }catch (exception:Throwable){
            // logging failures are ignored
        }
        // A null response counts as an error.
        if (response != null && 1000 == response.code) {
            onSuccess.invoke()
        } else {
            onError.invoke()
        }
        // onSuccess or onError always runs first, then onFinish, which runs only when there is a
        // non-null response.
        if (response != null) onFinish.invoke(response)
        // Returned whatever the outcome.
        return true
    }

    fun getMetaInfo(context: Context): String = ZIMFacade.getMetaInfos(context)

    /**
     * Named singleton no-ops used as the default callback values.
     */
    private object NoOpSuccess : () -> Unit {
        override fun invoke() {}
    }

    private object NoOpError : () -> Unit {
        override fun invoke() {}
    }

    private object NoOpFinish : (ZIMResponse) -> Unit {
        override fun invoke(zim: ZIMResponse) {}
    }
}
