/*
 * Glide transformation that crops a bitmap to a circle and can draw a ring on its edge. transform
 * paints through a shader onto a square bitmap taken from the pool. The cache key, equals and
 * hashCode all include border width and color, so Glide caches each combination on its own.
 */
package com.valtemex.melody.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest
import kotlin.math.min

/**
 * Glide transformation for avatars: the picture cut to a circle (centre square of the source) with a
 * ring of [borderWidth] pixels in [borderColor] along its edge.
 */
class GlideCircleBorderTransform(
    private val borderWidth: Float,
    private val borderColor: Int
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The output side is the shorter source side. For example, 300×200 gives 200×200 with left
        // 50 and top 0. outWidth and outHeight are not used.
        val size = min(toTransform.width, toTransform.height)
        val left = (toTransform.width - size) / 2
        val top = (toTransform.height - size) / 2
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)

        val canvas = Canvas(result)
        val radius = size / 2f
        val shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        if (left != 0 || top != 0) {
            // Shifts the source so its centre square lines up with the canvas origin. This is
            // skipped when the source is already square.
            shader.setLocalMatrix(Matrix().apply { setTranslate(-left.toFloat(), -top.toFloat()) })
        }
        val picture = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader }
        canvas.drawCircle(radius, radius, radius, picture)

        if (borderWidth > 0f) {
            val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = borderWidth
                color = borderColor
            }
            // A stroke is centred on its path, so pulling the radius in by half the width keeps
            // the whole ring inside the bitmap.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, ring)
        }
        canvas.setBitmap(null)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Key.CHARSET))
        // Width and color are four bytes each, so together they fill the 8-byte buffer exactly.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(borderWidth).putInt(borderColor).array())
    }

    override fun equals(other: Any?): Boolean =
        other is GlideCircleBorderTransform && other.borderWidth == borderWidth && other.borderColor == borderColor

    override fun hashCode(): Int = ID.hashCode() * 31 * 31 + borderWidth.hashCode() * 31 + borderColor

    private companion object {
        const val ID = "com.valtemex.melody.utils.GlideCircleBorderTransform"
    }
}
