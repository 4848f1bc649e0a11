/*
 * Caches decoded background bitmaps by URL and wraps them as nine-patch drawables. loadBitmap
 * returns a cached, unrecycled bitmap at once. Otherwise downloadOriginPic fetches the file with
 * Glide on an IO coroutine and posts the result to the main thread, where it is decoded, stored
 * through putBitmap and read back through getBitmap. A separate concurrent map counts links per
 * URL through incrementLinkCount and decrementLinkCount, and the bitmap path never reads it.
 */
package app.jalmerio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.NinePatch
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.valtemex.melody.utils.log.TrendLog
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NinePatchCache {

    //存放 background-url 对应的 bg-bitmap data
    private val bitmapCache = hashMapOf<String, Bitmap>()

    /**
     * The first bitmap stored for a URL wins: a later put for the same key returns early and
     * leaves the existing entry, recycled or not, in place.
     */
    private fun putBitmap(url: String, bitmap: Bitmap) {
        if (bitmapCache.containsKey(url)) {
            TrendLog.e("cleanBitmap", "putBitmap:已经包含了")
            return
        }

        TrendLog.e("ninePatch", "putBitmap:set 进去了:$url-$bitmap")
        bitmapCache[url] = bitmap
    }

    //统计背景图对应在当前页面上有多少张assets
    private val frameUrlCounter = ConcurrentHashMap<String, Int>()

    fun incrementLinkCount(url: String?) {
        if (url.isNullOrEmpty()) {
            TrendLog.e("frameManager", "add:---null---")
            return
        }

        //当数量为null，则默认为0
        val number = frameUrlCounter[url] ?: 0
        // A missing key counts as 0, so the first call for a URL stores 1 and a third call stores
        // 3.
        frameUrlCounter[url] = number + 1

        TrendLog.d("frameManager", "current link number:${frameUrlCounter[url]} --- $url")
    }

    fun getBitmap(url: String): Bitmap? {
        TrendLog.e("ninePatch", "getBitmapOf:开始获取url=$url")

        // A present key returns its stored bitmap even if that bitmap has been recycled; callers
        // such as loadBitmap check isRecycled themselves.
        if (bitmapCache.containsKey(url)) {
            TrendLog.d("ninePatch", "getBitmapOf:获取到url")
            return bitmapCache[url]
        }

        TrendLog.e("ninePatch", "没有获取到，为null")
        return null
    }

    fun toNinePatchDrawable(context: Context, bitmap: Bitmap?): NinePatchDrawable? {
        // Null or recycled input gives null before the chunk is read.
        if (bitmap == null || bitmap.isRecycled) return null

        Log.i("TAG", "getDrawableOfBitmap: bitmap size = ${bitmap.byteCount}")
        val chunk = bitmap.ninePatchChunk
        Log.i("TAG", "getDrawableOfBitmap: chunk size = ${chunk?.size}")

        // Only a bitmap whose chunk passes NinePatch.isNinePatchChunk is wrapped; any other bitmap
        // yields null rather than a plain drawable.
        return if (NinePatch.isNinePatchChunk(chunk).also {
                TrendLog.d("ninePatch", "is Nine Patch:$it")
            }) {
            // An empty Rect gives the drawable zero padding.
            NinePatchDrawable(context.resources, bitmap, chunk, Rect(), null)
        } else {
            null
        }
    }

    private fun downloadOriginPic(
        context: Context, url: String?,
        onFileGet: (File?) -> Unit = {}
    ) {
        // A null or empty URL reports null synchronously, without starting a coroutine.
        if (url.isNullOrEmpty()) {
            onFileGet(null)
            return
        }

        // Download in the background, then hand the file over on the main thread
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                // get() blocks until Glide finishes, which is why this runs on the IO dispatcher.
                val file = Glide.with(context)
                    .download(url)
                    .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()

                CoroutineScope(Dispatchers.Main).launch {
                    onFileGet(file)
                }
            }.onFailure {
                CoroutineScope(Dispatchers.Main).launch {
                    onFileGet(null)
                }
            }
        }
    }

    /**
     * 根据 背景图的请求地址 请求背景图，然后得到bitmap
     */
    fun loadBitmap(
        context: Context, url: String,
        onBitmapGet: (Bitmap?) -> Unit = {}
    ) {
        // Runs on the main thread after a download. A decode or cache error is reported as null.
        val onFileGet: (File?) -> Unit = {
            when (it) {
                null -> onBitmapGet(null)
                else -> {
                    runCatching {
                        val bitmap = BitmapFactory.decodeFile(it.path)
                        putBitmap(url, bitmap)
                        onBitmapGet(getBitmap(url))
                    }.onFailure {
                        onBitmapGet(null)
                    }
                }
            }
        }


        // Get bitmap if present
        if (bitmapCache.containsKey(url)) {
            val bitmap = bitmapCache[url]
            // Either a null or a recycled entry leads to a fresh download.
            if (bitmap == null || bitmap.isRecycled) {
                // We need download it
                runCatching { downloadOriginPic(context, url, onFileGet) }
            } else {
                onBitmapGet(bitmap)
            }
        } else {
            // Directly download it due to absence of bitmap
            runCatching { downloadOriginPic(context, url, onFileGet) }
        }
    }

    fun decrementLinkCount(url: String?) {
        if (url.isNullOrEmpty()) {
            TrendLog.e("frameManager", "minus:url 为null ")
            return
        }

        // A URL that was never incremented is ignored rather than stored with a negative count.
        if (!frameUrlCounter.containsKey(url)) {
            TrendLog.e("frameManager", "minus:frameUrlCounter:kong--> ")
            return
        }

        val number = frameUrlCounter[url] ?: 1
        frameUrlCounter[url] = number - 1

        TrendLog.e("frameManager", "minus: kaka 减完之后有几个： ${frameUrlCounter[url]} --- $url")

        // Entries are never removed here, so reaching zero only logs, and the bitmap stays in
        // bitmapCache.
        if (frameUrlCounter[url] == 0) {
            TrendLog.d("frameManager", "回收对应的bitmap背景图:$url")
        }
    }

}
