/*
 * Connects the update library's IUpdateHttpService to the app's own API and downloader. An update
 * check arrives through asyncPost, which calls checkUpdate on a background coroutine and converts
 * the response. It then hands the UpdateBean back as JSON text on the main thread, or passes the
 * failure to onError. A download is passed to DownloadManager, and its progress listener is
 * forwarded to the library's DownloadCallback.
 */
package com.valtemex.melody.utils.update

import com.google.gson.Gson
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.UpdateBean
import com.valtemex.melody.api.restapi.requestbody.UpdateBody
import com.valtemex.melody.utils.downloader.DownloadManager
import com.valtemex.melody.utils.downloader.DownloadProgressListener
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.log.TrendLog
import com.xuexiang.xupdate.proxy.IUpdateHttpService
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UpdateHttpService : IUpdateHttpService {
    private val TAG = "Update"
    override fun asyncGet(
        url: String,
        type: Int,
        params: MutableMap<String, Any>,
        callBack: IUpdateHttpService.Callback
    ) {
        TrendLog.i(TAG, "asyncGet：$url")
    }

    override fun asyncPost(
        url: String,
        updateType: Int,
        params: MutableMap<String, Any>,
        callBack: IUpdateHttpService.Callback
    ) {
        TrendLog.i(TAG, "asyncPost：$url")
        TrendLog.i(TAG, "asyncPost-type-${updateType}")
        // The request runs in GlobalScope, so it is tied to no lifecycle and is not cancelled when
        // a caller goes away.
        GlobalScope.launch {
            try {
                val service = RequestManager.getInstance().apiService
                // The url and params from the library are not used here; the body is built from
                // UpdateHelper.APPKEY, the fixed value 71 and the updateType passed in.
                val response = service.checkUpdate(
                    UpdateBody(
                        UpdateHelper.APPKEY,
                        71,
                        updateType,
                        null
                    )
                )
                val result = response.dataConvert<UpdateBean>()
                // Both outcomes switch to the main dispatcher so the library's callback always
                // runs on the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    // A reply that reports success but carries a null result is treated as an
                    // error, and result.exception is passed on.
                    if (result.isSuccess && result.result != null) {
                        val data = result.result
                        // The callback takes a string, so the UpdateBean is serialized back to
                        // JSON with Gson.
                        callBack.onSuccess(Gson().toJson(data))
                    } else {
                        callBack.onError(result.exception)
                    }
                }
            }catch (e:Throwable){
                // a failed update check is reported to the callback
                GlobalScope.launch(Dispatchers.Main) {
                    callBack.onError(e)
                }
            }
        }
    }

    override fun cancelDownload(url: String) {
        TrendLog.i(TAG, "cancelDownload：$url")
    }

    override fun download(
        url: String,
        path: String,
        fileName: String,
        callback: IUpdateHttpService.DownloadCallback
    ) {
        TrendLog.i(TAG, "downloading：$url")
        // The target is path and fileName joined with no separator, so path must already end with
        // one; the same string is used for the File handed to onSuccess.
        DownloadManager.downloadFile(url, path + fileName,
            object : DownloadProgressListener {
                override fun onDownloading(percent: Float, totalByte: Long) {
                    callback.onProgress(percent, totalByte)
                }

                override fun onDownloadSuccess() {
                    callback.onSuccess(File("$path$fileName"))
                }

                override fun onDownloadFail() {
                    // The listener gives no cause for a failure, so a generic exception is
                    // reported.
                    callback.onError(Exception("file download error!"))
                }
            }
        )
    }
}
