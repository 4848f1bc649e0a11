/*
 * Uploads local files to object storage through the OSS SDK, shrinking images, GIFs and videos
 * first when asked. Each public entry point launches a coroutine on the IO dispatcher and asks the
 * API for a short-lived STS token keyed by a file suffix. It builds a fresh client from that token
 * with initOSS, stores the client in the shared oss field and calls doUpload while holding the
 * helper's lock. doUpload starts an asynchronous put and reports through callback either the
 * object key or a public URL. Compression steps write to fixed file names in the app cache
 * directory before the token is requested.
 */
package com.valtemex.melody.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.util.Log
import app.api.DevConfig
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.OSSToken
import com.valtemex.melody.api.restapi.requestbody.OssBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.getSuffix
import com.valtemex.melody.utils.log.TrendLog
import com.hw.videoprocessor.VideoProcessor
import id.zelory.compressor.Compressor
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import top.zibin.luban.Luban

/**
 * Each instance keeps one mutable client field, so uploads on the same helper take the helper's
 * monitor only while they hand that client to doUpload.
 */
@Suppress("MemberVisibilityCanPrivate")
class OSSUploadHelper {

    /**
     * Log tag passed to TrendLog for upload, image and GIF messages; the video path uses its own
     * tag.
     */
    private val TAG = "OSS"

    /**
     * 阿里云对象存储（华北2，北京）
     */
    internal var oss: OSS? = null

    /**
     * 上传接口
     *
     * @param filePath 文件存储路径
     * @param progressCallback 上传文件进度回调
     * @param callback 上传文件结果回调
     * @param needFullUrl 返回结果是否为完整可访问URL
     */
    fun upload(
        filePath: String,
        progressCallback: (currentSize: Long, totalSize: Long) -> Unit = { _, _ -> },
        callback: (flag: Boolean, resultUrl: String) -> Unit = { _, _ -> },
        needFullUrl: Boolean = false
    ) {
        // GlobalScope ties the work to no lifecycle, so callback can run after the caller is gone,
        // and no callback here is posted to the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            // The suffix is the only input to the token request; the object name comes back from
            // the server.
            val suffix = File(filePath).getSuffix()
            // getAccessToken turns every error into null, so a network failure and a missing
            // result both reach the ?: branch that reports (false, "").
            suffix.getAccessToken()?.apply {
                // A new credential provider and client are built for every upload, because each
                // STS token is fetched fresh.
                val oss = OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken).run {
                    initOSS(this)
                }
                // doUpload takes the client from this field rather than a parameter, so it is
                // assigned and read under the same lock.
                synchronized(this@OSSUploadHelper) {
                    this@OSSUploadHelper.oss = oss
                    // fileName comes from the token response, not from filePath, so the server
                    // decides the object key.
                    doUpload(callback, this@apply.fileName, filePath, progressCallback, needFullUrl)
                }
            } ?: callback(false, "")
        }
    }

    /**
     * 图片压缩后上传
     *
     * @param filePath 文件存储路径
     * @param progressCallback 上传文件进度回调
     * @param callback 上传文件结果回调
     * @param needFullUrl 返回结果是否为完整可访问URL
     * @param useVip 是否使用会员规格压缩
     * @param gifCompress Gif压缩大小,单位KB
     * @param gifMaxWidth Gif压缩后最大尺寸
     * @param dynamicGif 是否禁止非会员上传动图
     */
    fun uploadImageBeforeZip(
        filePath: String,
        progressCallback: (currentSize: Long, totalSize: Long) -> Unit = { _, _ -> },
        callback: (flag: Boolean, resultUrl: String) -> Unit = { _, _ -> },
        needFullUrl: Boolean = false,
        useVip: Boolean = false,
        gifCompress: Int = 300,
        gifMaxWidth: Int = 240,
        dynamicGif: Boolean = false
    ) {
        // Unlike upload, the token is requested only after compression, because it is keyed by the
        // suffix of the compressed file, which can differ from the original.
        GlobalScope.launch(Dispatchers.IO) {
            zipAndUploadInternal(
                filePath = filePath,
                callback = callback,
                progressCallback = progressCallback,
                needFullUrl = needFullUrl,
                zipImg = true,
                useVip = useVip,
                gifCompress = gifCompress,
                gifMaxWidth = gifMaxWidth,
                dynamicGif = dynamicGif
            )
        }
    }

    /**
     * 指定路径的文件上传至OSS
     *
     * @param bucketPath 上传文件存储路径
     * @param filePath 文件存储路径
     * @param progressCallback 上传文件进度回调
     * @param callback 上传文件结果回调
     * @param needFullUrl 返回结果是否为完整可访问URL
     */
    fun uploadWithPath(
        filePath: String,
        bucketPath: String,
        progressCallback: (currentSize: Long, totalSize: Long) -> Unit = { _, _ -> },
        callback: (flag: Boolean, resultUrl: String) -> Unit = { _, _ -> },
        needFullUrl: Boolean = false
    ) {
        // Follows the same flow as upload but passes bucketPath as the folder, so the key becomes
        // bucketPath/fileName; an empty bucketPath behaves like upload.
        GlobalScope.launch(Dispatchers.IO) {
            File(filePath).getSuffix().getAccessToken()?.apply {
                val oss = OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken).run {
                    initOSS(this)
                }
                synchronized(this@OSSUploadHelper) {
                    this@OSSUploadHelper.oss = oss
                    doUpload(callback, this@apply.fileName, filePath, progressCallback, needFullUrl, bucketPath)
                }
            } ?: callback(false, "")
        }
    }

    // 视频处理

    /**
     * 视频压缩后上传
     *
     * @param width 视频宽度
     * @param height 视频高度
     */
    fun uploadVideo(
        path: String,
        width: Int,
        height: Int,
        progressCallback: (currentSize: Long, totalSize: Long) -> Unit,
        callback: (flag: Boolean, resultUrl: String) -> Unit,
        needFullUrl: Boolean
    ) {
        // width and height are the source dimensions from the caller; only the rotation is read
        // from the file itself.
        GlobalScope.launch(Dispatchers.IO) {
            // compressVideo reports through its callback rather than returning, and the upload
            // starts only from there (a failed compression reports failure).
            compressVideo(path, width, height, UploadVideoCallback(callback, path, this@OSSUploadHelper, progressCallback, needFullUrl))
        }
    }

    /**
     * 上传文件至OSS
     *
     * @param fileName 文件名
     * @param filePath 文件存储路径
     * @param progressCallback 上传文件进度回调
     * @param callback 上传文件结果回调
     * @param needFullUrl 返回结果是否为完整可访问URL
     * @param folder 存储目录，为空时直接使用文件名
     */
    internal fun doUpload(
        callback: (flag: Boolean, resultUrl: String) -> Unit,
        fileName: String,
        filePath: String,
        progressCallback: (currentSize: Long, totalSize: Long) -> Unit,
        needFullUrl: Boolean = false,
        folder: String = ""
    ) {
        // The shared field is read once into a local, so the SDK callbacks below keep using this
        // client even if another upload replaces the field; a null field reports failure at once.
        val oss = oss ?: run { callback(false, ""); return }
        // Debug service builds write to a separate bucket, and the presigned URL uses the same
        // bucket choice.
        val bucket =
            if (DevConfig.isDebugService) {
                "example-bucket-debug"
            } else {
                "example-bucket"
            }
        // Example: folder "avatar" with fileName "a.jpg" gives the key "avatar/a.jpg"; an empty
        // folder leaves the key as "a.jpg".
        val fileFullName = folder.takeIf { it.isNotEmpty() }?.run {
            "$folder/$fileName"
        } ?: run { fileName }
        PutObjectRequest(bucket, fileFullName, filePath).apply {
            // Progress is logged and forwarded as bytes sent so far and total bytes.
            this.progressCallback = OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
                TrendLog.i(TAG, "currentSize: $currentSize totalSize: $totalSize")
                progressCallback(currentSize, totalSize)
            }

            // asyncPutObject returns at once, so the caller's synchronized block ends before the
            // transfer does; the lock covers only the client hand-off, not the upload.
            oss.asyncPutObject(this, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    TrendLog.i(TAG, "uploadSuccess")
                    if (needFullUrl) {
                        // The URL is built from the same bucket and key that were just written.
                        val presignedUrl = oss.presignPublicObjectURL(bucket, fileFullName)
                        TrendLog.i(TAG, "$presignedUrl")
                        callback(true, presignedUrl)
                    } else {
                        TrendLog.i(TAG, "$fileFullName")
                        // Without needFullUrl the caller gets the bare object key, for example
                        // "avatar/a.jpg".
                        callback(true, fileFullName)
                    }
                }

                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // Either exception may be null; each one present is logged, and then a single
                    // failure callback follows.
                    clientException?.let {
                        TrendLog.e(TAG, "uploadFail,client error=${it.message}")
                        it.printStackTrace()
                    }
                    serviceException?.let {
                        TrendLog.e(TAG, "uploadFail,server error=${it.message}")
                        it.printStackTrace()
                    }

                    callback(false, "")
                }
            })
        }
    }

    /**
     * Sends the receiver suffix to the API and unwraps the response with dataConvert to reach the
     * token; any Throwable from the request or the unwrapping yields null.
     */
    internal suspend fun String.getAccessToken(): OSSToken? {
        return try {
            RequestManager.getInstance().apiService.getOSSAccessToken(OssBody(this)).dataConvert().result
        } catch (t: Throwable) {
            null
        }
    }

    // 上传文件上传前的处理流程

    /**
     * 文件压缩 并上传
     *
     * @param filePath 需要上传文件地址
     * @param callback 上传文件回调
     * @param progressCallback 上传文件进度回调
     * @param needFullUrl 是否需要全路径
     * @param zipImg 是否压缩图片
     */
    private suspend fun zipAndUploadInternal(
        filePath: String,
        callback: (flag: Boolean, resultUrl: String) -> Unit,
        progressCallback: (currentSize: Long, totalSize: Long) -> Unit,
        needFullUrl: Boolean,
        zipImg: Boolean = true,
        useVip: Boolean = false,
        gifCompress: Int = 100,
        gifMaxWidth: Int,
        dynamicGif: Boolean = false
    ) {
        // 利用文件头获取文件真实类型
        val oldSuffix = FileStreamUtil.judgeTrueFileType(filePath)
        // 文件后缀名和真实类型不一致则把文件后缀名修改正确
        val finalPath = if (zipImg) {
            // The lowercased extension is compared with the type detected from the header; when
            // they differ and the type is known, the file is copied under a fixed cache name with
            // the detected extension. Example: a GIF saved as photo.jpg becomes
            // tempImageExtChangeFile.gif and takes the GIF branch below.
            val originExt = FileUtil.getFileExt(filePath)?.lowercase(Locale.getDefault())
            if (originExt != oldSuffix && oldSuffix != "unknown") {
                val fileResultPath =
                    "${MainApplication.requireInstance().cacheDir.absolutePath}/tempImageExtChangeFile.$oldSuffix"
                val temp = File(fileResultPath)
                // Every call reuses this fixed name, so an earlier copy is deleted before copyFile
                // writes the new one.
                if (temp.exists()) temp.delete()
                copyFileToCache(filePath, fileResultPath)
                fileResultPath
            } else {
                filePath
            }
        } else filePath
        // 非gif图片压缩，gif走gif压缩
        val temp = if (FileUtil.getFileExt(finalPath)?.lowercase(Locale.getDefault()) != "gif" && zipImg) {
            // Non-GIF images go through compressImage; any exception reports failure and ends the
            // flow before a token is requested.
            try {
                compressImage(finalPath, useVip).absolutePath
            } catch (t: Throwable) {
                TrendLog.e("chao", "uploadImageBeforeZip error because ${t.message}")
                callback(false, "")
                return
            }
        } else {
            // GIFs go through compressGif, as does any file when zipImg is false; compressGif
            // returns an empty path on its own failures instead of throwing.
            try {
                compressGif(finalPath, gifCompress, gifMaxWidth)
            } catch (t: Throwable) {
                TrendLog.d("chao", "compress gif error because ${t.message}")
                callback(false, "")
                return
            }
        }

        // An empty path is compressGif's failure signal, so the upload stops with failure here.
        if (temp.isEmpty()) {
            callback(false, "")
            return
        }
        val newKey = File(temp).getSuffix()
        // Users with vipLevelInfo of 0 or below may not upload a GIF result when dynamicGif is
        // set; the failure callback runs first, then a toast is posted.
        if (AccountManager.currentUserInfo.vipLevelInfo <= 0
            && newKey == "gif" && dynamicGif
        ) {
            callback(false, "")
            runCatching {
                // The toast is launched on the main dispatcher because this code runs on an IO
                // thread; runCatching keeps a failed launch from escaping.
                CoroutineScope(Dispatchers.Main).launch {
                    LoadingLayoutController.showToast(I18nRes.getString(R.string.senior_vip_dynamic_gif))
                }
            }
            return
        }
        // The token is keyed by the suffix of the compressed file, so a still image re-encoded by
        // Compressor requests a token for its new type.
        val accessToken = newKey.getAccessToken()
        if (accessToken == null) {
            callback(false, "")
            return
        }
        val oss = OSSStsTokenCredentialProvider(
            accessToken.accessKeyId, accessToken.accessKeySecret, accessToken.securityToken
        ).run {
            initOSS(this)
        }
        // doUpload reads the client from this field, so it is assigned and read under the same
        // lock.
        synchronized(this) {
            this.oss = oss
            // oss上传文件
            doUpload(callback, accessToken.fileName, temp, progressCallback, needFullUrl)
        }
    }

    /******************************** 下面是图片压缩 *********************************/

    /**
     * 按最大短边压缩图片，先尝试JPEG，失败再尝试WEBP
     */
    suspend fun compressImage(filePath: String, useVip: Boolean): File {
        // Decodes the full bitmap only to read its size. useVip picks the short-side limit, 2560
        // or 1440 pixels, and compressImageWidthAndHeight turns that limit into a target size.
        // JPEG is tried first and WEBP only when the JPEG output is empty.
        TrendLog.i(TAG, "压缩前图片大小：${FileUtil.formetFileSize(File(filePath).length())}")
        val temp = BitmapFactory.decodeFile(filePath)
        // 根据是否是vip 获取不同压缩规格，计算压缩后宽高
        val widthAndHeight = compressImageWidthAndHeight(temp.width, temp.height, if (useVip) VIP_IMAGE_MAX_WIDTH else IMAGE_MAX_WIDTH)
        TrendLog.i(TAG, "压缩宽高：${widthAndHeight[0]}:${widthAndHeight[1]}")
        // A zero-length JPEG result counts as failure and triggers the WEBP attempt with the same
        // target size.
        var result = compressImageInternal(filePath, widthAndHeight, useVip, Bitmap.CompressFormat.JPEG)
        TrendLog.i(TAG, "压缩JPEG后图片大小：${FileUtil.formetFileSize(result.length())}")
        TrendLog.i(TAG, "压缩JPEG后图片地址：${result.absolutePath}")
        // 失败的话再次尝试 WEBP压缩
        if (result.length() == 0L) {
            result = compressImageInternal(filePath, widthAndHeight, useVip, Bitmap.CompressFormat.WEBP)
            TrendLog.i(TAG, "压缩WEBP后图片大小：${FileUtil.formetFileSize(result.length())}")
            TrendLog.i(TAG, "压缩WEBP后图片地址：${result.absolutePath}")
        }
        // The decoded bitmap is recycled after both attempts, since it was needed only for its
        // dimensions.
        temp.recycle()
        return result
    }

    /**
     * Hands the target size, output format and VIP flag to Compressor through a CompressAction,
     * and returns the file Compressor writes.
     */
    private suspend fun compressImageInternal(
        filePath: String,
        widthAndHeight: IntArray,
        useVip: Boolean,
        format: Bitmap.CompressFormat,
    ): File = Compressor.compress(MainApplication.requireInstance(), File(filePath), compressionPatch = CompressAction(widthAndHeight, format, useVip))

    /**
     * Scales so that the shorter side is at most MAX_WIDTH while keeping the aspect ratio; images
     * already within the limit keep their size. Example with 1440: 2880x3600 gives scale 0.5 and
     * 1440x1800, while 1000x5000 stays 1000x5000. toInt truncates the scaled side.
     */
    private fun compressImageWidthAndHeight(
        originWidth: Int,
        originHeight: Int,
        MAX_WIDTH: Int
    ): IntArray {
        TrendLog.i("ImageProcessor", "图片宽高为：[$originWidth,$originHeight]")
        var widthResult = originWidth
        var heightResult = originHeight
        // 找出短边
        val short = originWidth.coerceAtMost(originHeight)
        // 缩放比例
        var scale = 1f
        // When both sides are equal, short equals originWidth, so the width branch runs.
        if (short > MAX_WIDTH) {
            scale = MAX_WIDTH.toFloat() / short
            if (short == originWidth) {
                widthResult = MAX_WIDTH
                heightResult = (originHeight * scale).toInt()
            } else {
                heightResult = MAX_WIDTH
                widthResult = (originWidth * scale).toInt()
            }
        }
        TrendLog.i("ImageProcessor", "压缩图片宽高调整为：[$widthResult,$heightResult]")
        return intArrayOf(widthResult, heightResult)
    }

    /**
     * Compresses with Luban, leaving files under the ignoreBy size of 200 KB as they are, and
     * returns the first output file.
     */
    private suspend fun compressImageLuban(filePath: String): File {
        TrendLog.i(TAG, "压缩前图片的大小${FileUtil.formetFileSize(File(filePath).length())}")
        val temp = Luban.with(MainApplication.requireInstance())
            .load(filePath)
            .ignoreBy(200)
            .setFocusAlpha(false)
            .get()[0]
        Log.i(TAG, "压缩后图片大小：${FileUtil.formetFileSize(temp.length())}")
        return temp
    }

    /******************************** 下面是图片压缩 end *********************************/

    /******************************** 下面是GIF动图压缩 *********************************/

    /**
     * Gif压缩：超过最大尺寸先预压缩，超过阈值再按比例压缩
     */
    private fun compressGif(filePath: String, gifCompress: Int, gifMaxWidth: Int): String {
        // Works in two passes. If the longer side exceeds gifMaxWidth, the GIF is first scaled to
        // fit and written to temp.gif in the cache. If the result is still larger than gifCompress
        // KB, a second pass with a scale chosen from the size ratio writes result.gif. The method
        // returns the path to upload, or an empty path on failure.
        val beforeGifSize = File(filePath).length()
        TrendLog.i(TAG, "压缩前Gif大小：${FileUtil.formetFileSize(beforeGifSize)}")
        // 获取原始尺寸
        val temp = BitmapFactory.decodeFile(filePath)
        // The decoded frame serves only for its dimensions and is recycled at once.
        val width = temp.width
        val height = temp.height
        temp.recycle()
        TrendLog.i(TAG, "压缩前Gif尺寸：$width:$height")
        // The longer side drives this pre-pass, unlike the short-side rule used for still images.
        val longer = width.coerceAtLeast(height)

        val preResultFilePath = "${MainApplication.requireInstance().cacheDir.absolutePath}/temp.gif"
        val preResultFile = File(preResultFilePath)
        // Fixed cache names are cleared before each run, so a stale output cannot pass for a new
        // one.
        if (preResultFile.exists()) {
            preResultFile.delete()
        }
        // 预压缩是否成功
        var isPreCompress = false
        // 最终压缩目标文件
        var targetFilePath = filePath
        var afterGifSize = beforeGifSize
        // 超过预压缩尺寸
        if (longer > gifMaxWidth) {
            // Example: a 480x360 GIF with gifMaxWidth 240 gives a scale of 0.5.
            val scale = gifMaxWidth.toFloat() / longer
            TrendLog.i(TAG, "预压缩后比例：$scale")
            val success = GifCompress.compressGif(filePath, preResultFilePath, false, scale)
            // A failed pre-pass shows the error toast and returns an empty path.
            if (!success) {
                makeGifErrorToast()
                return ""
            }
            isPreCompress = true
            val preGifSize = File(preResultFilePath).length()
            afterGifSize = preGifSize
            TrendLog.i(TAG, "预压缩后Gif大小：${FileUtil.formetFileSize(File(preResultFilePath).length())}")
            targetFilePath = preResultFilePath
        }
        // 小于阈值直接返回当前路径
        if (
            // 阈值单位KB
            gifCompress * 1024 >= afterGifSize
            // 文件大小不为0
            && afterGifSize != 0L
        ) {
            // Example: gifCompress 300 allows up to 307200 bytes, so any non-empty file at or
            // below that size is returned without a second pass.
            TrendLog.i(TAG, "Gif大小小于压缩阈值，不压缩")
            // Both branches yield the same path, since targetFilePath was already set to the
            // pre-pass output when the pre-pass ran.
            return if (isPreCompress) preResultFilePath else targetFilePath
        }
        // Second pass: a 750 KB file against a 300 KB threshold gives a ratio of 2.5, which
        // getGifCompressScale maps to a scale of 0.8.
        val resultFilePath = "${MainApplication.requireInstance().cacheDir.absolutePath}/result.gif"
        val GifTargetFile = File(resultFilePath)
        if (GifTargetFile.exists()) {
            GifTargetFile.delete()
        }

        // 根据阈值判断缩放参数
        val resultSuccess = GifCompress.compressGif(
            if (isPreCompress) preResultFilePath else targetFilePath,
            resultFilePath,
            true,
            getGifCompressScale(afterGifSize.toFloat() / (gifCompress * 1024))
        )
        // A failed second pass shows the same toast as a failed pre-pass and returns an empty
        // path.
        if (!resultSuccess) {
            makeGifErrorToast()
            return ""
        }
        val afterGifFile = File(resultFilePath)
        val targetCompressGifSize = afterGifFile.length()
        TrendLog.i(TAG, "压缩后Gif大小：${FileUtil.formetFileSize(targetCompressGifSize)}")
        // An empty output fails without a toast.
        if (targetCompressGifSize == 0L) {
            return ""
        }
        // The final size must stay below gifCompress * 3 * 1000 bytes, for example 900000 bytes
        // when gifCompress is 300; larger results are rejected with the toast.
        return if (targetCompressGifSize < gifCompress * 3 * 1000) {
            // 压缩结果小于gifCompress * 3 KB
            resultFilePath
        } else {
            makeGifErrorToast()
            return ""
        }
    }

    /**
     * 根据文件大小与阈值的比例获取压缩比例
     */
    private fun getGifCompressScale(ratio: Float): Float {
        // Maps how many times the file exceeds the threshold to a scale. A ratio below 2 gives
        // 0.9, strictly between 2 and 3 gives 0.8, strictly between 3 and 4 gives 0.7, strictly
        // between 4 and 5 gives 0.6, and any other ratio gives 0.5.
        val scale = when {
            ratio < 2f -> {
                0.9f
            }
            ratio > 2f && ratio < 3f -> {
                0.8f
            }
            ratio > 3f && ratio < 4f -> {
                0.7f
            }
            ratio > 4f && ratio < 5f -> {
                0.6f
            }
            else -> {
                0.5f
            }
        }
        TrendLog.i(TAG, "Gif压缩scale百分比：$scale")
        return scale
    }

    // 压缩失败 弹出提示
    private fun makeGifErrorToast() {
        // UI work must run on the main thread, while compressGif runs on an IO thread, so the
        // toast is launched on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            LoadingLayoutController.showToast(I18nRes.getString(R.string.senior_vip_dynamic_gif))
        }
    }
    /******************************** 下面是GIF动图压缩 end *********************************/

    /******************************** 下面是视频压缩 *********************************/
    /**
     * @param width 视频宽度
     * @param height 视频高度
     */
    private fun compressVideo(
        filePath: String, width: Int,
        height: Int,
        callback: (success: Boolean, path: String) -> Unit
    ) {
        // Each call writes to the same cache file, video_temp.mp4, and any earlier copy is deleted
        // first.
        val resultFilePath = "${MainApplication.requireInstance().cacheDir.absolutePath}${File.separator}video_temp.mp4"
        val file = File(resultFilePath)
        if (file.exists()) {
            file.delete()
        }
        // isCallback lets completeListener report at most once.
        var isCallback = false
        TrendLog.i("VideoProcessor", "压缩前视频大小：${FileUtil.formetFileSize(File(filePath).length())}")
        // Reads the rotation from metadata, treating a missing value as 0; the retriever is
        // released even when setDataSource throws, and that exception then leaves compressVideo.
        val mmr = MediaMetadataRetriever()
        val degree = try {
            mmr.setDataSource(filePath)
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt() ?: 0
        } finally {
            mmr.release()
        }
        TrendLog.i("VideoProcessor", "视频旋转角度为：$degree")
        val widthAndHeight = compressVideoWidthAndHeight(width, height)
        // For 90 or 270 degrees the computed sides are swapped. Example: a 1080x1920 source scales
        // to 480x853, and at 90 degrees it is processed with outWidth 853 and outHeight 480.
        VideoProcessor.processor(MainApplication.requireInstance())
            .input(filePath)//源文件
            .output(resultFilePath)//压缩后文件保存位置
            .outWidth(if (degree == 0 || degree == 180) widthAndHeight[0] else widthAndHeight[1]) // 视频旋转时交换宽高
            .outHeight(if (degree == 0 || degree == 180) widthAndHeight[1] else widthAndHeight[0]) // 视频旋转时交换宽高
            .progressListener { progress: Float ->
                TrendLog.i("VideoProcessor", "progress = $progress")
            }.completeListener {//压缩完成后调用
                // A zero-length output counts as failure; the output path is passed to callback in
                // both cases.
                if (!isCallback) {
                    // 压缩后视频
                    val afterVideo = File(resultFilePath).length()
                    if (afterVideo == 0L) {
                        // 压缩失败
                        val size2String = FileUtil.formetFileSize(afterVideo)
                        TrendLog.i("VideoProcessor", "压缩后视频大小：$size2String")
                        callback(false, resultFilePath)
                    } else {
                        // 压缩成功
                        val targetVideoSize = FileUtil.formetFileSize(afterVideo)
                        TrendLog.i("VideoProcessor", "压缩后视频大小：$targetVideoSize")
                        callback(true, resultFilePath)
                    }
                    isCallback = true
                }
            }.process()
    }

    /**
     * 视频宽高压缩
     */
    private fun compressVideoWidthAndHeight(
        originWidth: Int,
        originHeight: Int
    ): IntArray {
        // Uses the same short-side rule as the image path, with VIDEO_MAX_WIDTH as the limit; for
        // example 1080x1920 becomes 480x853.
        TrendLog.i("VideoProcessor", "视频宽高为：[$originWidth,$originHeight]")
        var widthResult = originWidth
        var heightResult = originHeight
        // 找出短边
        val short = originWidth.coerceAtMost(originHeight)
        // 缩放比例
        var scale = 1f
        if (short > VIDEO_MAX_WIDTH) {
            scale = VIDEO_MAX_WIDTH.toFloat() / short
            if (short == originWidth) {
                widthResult = VIDEO_MAX_WIDTH
                heightResult = (originHeight * scale).toInt()
            } else {
                heightResult = VIDEO_MAX_WIDTH
                widthResult = (originWidth * scale).toInt()
            }
        }
        TrendLog.i("VideoProcessor", "压缩视频宽高调整为：[$widthResult,$heightResult]")
        return intArrayOf(widthResult, heightResult)
    }
    /******************************** 下面是视频压缩 end *********************************/

    /**
     * 文件变后缀copy到cache目录下
     */
    private fun copyFileToCache(filePath: String, newFilePath: String) {
        // Copies the file unchanged under the new name; only the extension differs from the
        // source.
        FileUtil.copyFile(File(filePath), File(newFilePath))
    }

    /**
     * 初始化OSS
     */
    internal fun initOSS(credentialProvider: OSSCredentialProvider): OSS {
        // Sets 15-second connect and socket timeouts, at most 5 concurrent requests and up to 3
        // retries on error.
        val conf = ClientConfiguration().apply {
            connectionTimeout = 1000 * 15
            socketTimeout = 1000 * 15
            maxConcurrentRequest = 5
            maxErrorRetry = 3
        }
        // 调试环境开启OSS日志
        if (DevConfig.isDebugService) {
            // OSSLog is switched through static calls, so every initOSS call sets logging for the
            // whole SDK.
            OSSLog.enableLog()
        } else {
            OSSLog.disableLog()
        }
        // Each call builds a new client from the application context, the shared endpoint and the
        // given credentials.
        return OSSClient(MainApplication.requireInstance(), endpoint, credentialProvider, conf)
    }

    companion object {
        // 华北2(北京) 地域外网域名; a non-empty system property oss.endpoint (for instance http://127.0.0.1:8080)
        // replaces it, as api.base.url does for the API, so tests and local runs upload to a local server.
        val endpoint = System.getProperty("oss.endpoint")?.takeIf { it.isNotEmpty() } ?: "https://oss-cn-beijing.aliyuncs.com"

        /**
         * Short-side limit in pixels for compressing images of non-VIP users.
         */
        const val IMAGE_MAX_WIDTH = 1440

        /**
         * Short-side limit in pixels for compressing images when useVip is set.
         */
        const val VIP_IMAGE_MAX_WIDTH = 2560

        /**
         * Short-side limit in pixels for compressed video, applied before any rotation swap.
         */
        const val VIDEO_MAX_WIDTH = 480
    }
}
