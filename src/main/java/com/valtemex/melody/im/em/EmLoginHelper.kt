/*
 * Sends a background status report to the server through the shared request service. Callers pass
 * only the error code and get nothing back.
 */
package com.valtemex.melody.im.em

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.ThirdPartBody
import com.valtemex.melody.utils.extension.dataConvert
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object EmLoginHelper {
    // Reports the login error code to the server; any failure is ignored
    fun handleError(code: Int) {
        // GlobalScope ties the request to no lifecycle, so it keeps running after the caller has
        // gone.
        GlobalScope.launch {
            try {
                // The first two arguments are fixed; only the code changes between calls.
                val requestBody = ThirdPartBody(
                    5,
                    false,
                    code
                )
                RequestManager.getInstance().apiService.thirdPartStatus(
                    requestBody
                ).dataConvert()
            } catch (e: Throwable) {
            }
        }
    }
}
