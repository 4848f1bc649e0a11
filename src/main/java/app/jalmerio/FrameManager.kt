/*
 * Keeps decoded frame bitmaps, each paired with a nine-patch drawable, in a size-bounded in-memory
 * cache keyed by the load string, and sets them on image views. showFrame uses a cached bitmap
 * when both maps hold it; otherwise Glide resolves the key to a file, FrameLoadTarget decodes and
 * caches it, and a callback then sets the drawable. Both maps run in access order, so each lookup
 * refreshes an entry, and every insert checks the byte total against the limit to drop the least
 * recently used frames. shownBitmaps keeps frames still on a view from being recycled.
 */
package app.jalmerio

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.valtemex.melody.utils.BitmapUtil
import java.io.File
import java.util.WeakHashMap

object FrameManager {
    /**
     * 300 MB is 314,572,800 bytes. With 1080×1920 frames at 4 bytes per pixel (8,294,400 bytes
     * each), the 38th insert brings the total to 315,187,200, so eviction starts.
     */
    private const val MAX_CACHE_SIZE = 300 * 1024 * 1024
    /**
     * Sum of byteCount over bitmaps added by putFrame, lowered by collectEvictable.
     */
    var totalBytes = 0L
    const val TAG = "FrameManager"
    private val bitmapCache = LinkedHashMap<String, Bitmap>(0, 0.75f, true)
    private val drawableCache = LinkedHashMap<Bitmap, NinePatchDrawable>(0, 0.75f, true)
    // Last cached bitmap handed to each view; an evicted bitmap still listed here is not recycled.
    private val shownBitmaps = WeakHashMap<ImageView, Bitmap>()

    private fun putFrame(key: String, bitmap: Bitmap?, drawable: NinePatchDrawable?) {
        if (drawable == null || bitmap == null) return
        // A key already cached keeps its first bitmap; the new one is neither stored nor counted.
        if (bitmapCache[key] != null) return
        bitmapCache[key] = bitmap
        drawableCache[bitmap] = drawable
        totalBytes += bitmap.byteCount
        Log.i(
            TAG,
            "add: current Size = ${
                totalBytes / 1024 / 1024f
            }MB"
        )
        releaseOldFrames()
    }

    // Once the cache reaches its limit, recycles the least recently used frames
    private fun releaseOldFrames() {
        if (totalBytes < MAX_CACHE_SIZE) {
            return
        }
        // A single frame is kept even when it alone is over the limit.
        if (bitmapCache.size <= 1) return
        val start = totalBytes
        val mutableList = arrayListOf<Map.Entry<String, Bitmap>>()
        collectEvictable(mutableList)
        mutableList.forEach {
            runCatching {
                bitmapCache.remove(it.key)
                drawableCache.remove(it.value)
                // Identity check: every picked entry leaves both maps, but only bitmaps no view
                // still shows are recycled.
                if (shownBitmaps.values.none { shown -> shown === it.value }) it.value.recycle()
            }
        }
        Log.i(TAG, "autoRelease: release size :${start - totalBytes}")
    }

    private fun removeFrame(key: String) {
        runCatching {
            val bitmap = bitmapCache.remove(key) ?: return
            drawableCache.remove(bitmap)
            bitmap.recycle()
        }
    }

    fun showFrame(key: String?, view: ImageView) {
        if (key.isNullOrEmpty()) return
        val bitmap = bitmapCache[key]
        if (bitmap == null || drawableCache[bitmap] == null) {
            loadFrameIntoView(key, view) {
                val bitmap = bitmapCache[key] ?: return@loadFrameIntoView
                if (drawableCache[bitmap] != null) {
                    shownBitmaps[view] = bitmap
                    view.setImageDrawable(drawableCache[bitmap]!!)
                }
            }
        } else {
            shownBitmaps[view] = bitmap
            view.setImageDrawable(
                BitmapUtil.getDrawableOfBitmap(
                    view.context,
                    bitmap
                )
            )
        }
    }

    private class FrameLoadTarget(
        private val imageView: ImageView,
        private val key: String,
        private val onLoaded: () -> Unit
    ) : CustomTarget<File>() {
        override fun onResourceReady(resource: File, anim: Transition<in File>?) {
            // decodeFile returns null for an undecodable file; putFrame then caches nothing and
            // onLoaded finds no entry.
            val bitmap = BitmapFactory.decodeFile(resource.absolutePath)
            Log.i(TAG, "onResourceReady: bitmap=$bitmap")
            val drawable9 =
                BitmapUtil.getDrawableOfBitmap(imageView.context, bitmap)
            Log.i(TAG, "onResourceReady: drawable9=${drawable9}")
            putFrame(key, bitmap, drawable9)
            onLoaded.invoke()
        }

        override fun onLoadCleared(placeholder: Drawable?) = Unit
    }

    private fun loadFrameIntoView(key: String, imageView: ImageView, onLoaded: () -> Unit) {
        Glide.with(imageView)
            .asFile()
            .load(key)
            .into(FrameLoadTarget(imageView, key, onLoaded))

    }

    // Takes entries in access order until the size is back under the limit; their size is deducted here
    private fun collectEvictable(mutableList: ArrayList<Map.Entry<String, Bitmap>>) {
        bitmapCache.forEach {
            // Once the total is under the limit the remaining, more recently used entries are
            // skipped.
            if (totalBytes <= MAX_CACHE_SIZE) {
                return@forEach
            }
            mutableList.add(it)
            totalBytes -= it.value.byteCount
        }
    }
}
