/*
 * Downloads a URL to a local file with OkHttp and reports progress, success or failure to an
 * optional listener through coroutines on the main dispatcher. downloadAsync launches on the IO
 * dispatcher only to enqueue the call, and OkHttp's callback then streams the response body to
 * disk in 2 KB chunks.
 */
package com.valtemex.melody.utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * 单线程下载工具类
 */
object DownloadHelper {
    /**
     * Shared by every download, so all calls go through one client.
     */
    val client = OkHttpClient.Builder().build()
    private fun download(url: String, savePath: String, listener: OnDownloadListener?) {
        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(object : Callback {
            // Covers failures before any response arrives; the exception message may be null.
            override fun onFailure(call: Call, e: IOException) {
                GlobalScope.launch(Dispatchers.Main) {
                    listener?.onDownloadFailed(e.message)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                var inputStream: InputStream? = null
                val buf = ByteArray(2 * 1024)
                var len: Int
                var fos: FileOutputStream? = null
                try {
                    // A missing body makes this throw, and the catch below reports it as a
                    // failure.
                    val body: ResponseBody = response.body!!
                    inputStream = body.byteStream()
                    // The body stream is already open here, so the finally block still closes it
                    // when a non-success status throws.
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code)
                    // contentLength is -1 when the size is unknown.
                    val total = body.contentLength()
                    val file = File(savePath)
                    fos = FileOutputStream(file)
                    var sum: Long = 0
                    while (true) {
                        len = inputStream.read(buf)
                        if (len == -1) break
                        fos.write(buf, 0, len)
                        sum += len.toLong()
                        // Skips progress when the total is unknown or zero, which also avoids
                        // dividing by zero.
                        if (total <= 0) continue
                        // With sum 5120 and total 20480, progress is 25; one main-thread coroutine
                        // is launched per chunk.
                        val progress = (sum * 100 / total).toInt()
                        GlobalScope.launch(Dispatchers.Main) {
                            listener?.onDownloadProgress(progress)
                        }
                    }
                    fos.flush()
                    GlobalScope.launch(Dispatchers.Main) {
                        listener?.onDownloadSuccess()
                    }
                } catch (e: Exception) {
                    GlobalScope.launch(Dispatchers.Main) {
                        listener?.onDownloadFailed(e.message)
                    }
                } finally {
                    FileUtil.close(inputStream)
                    FileUtil.close(fos)
                }
            }
        })
    }

    /**
     * Returns at once; listener callbacks arrive later on the main dispatcher.
     */
    fun downloadAsync(url: String, savePath: String, listener: OnDownloadListener?) {
        GlobalScope.launch(Dispatchers.IO) {
            download(url, savePath, listener)
        }
    }

}
