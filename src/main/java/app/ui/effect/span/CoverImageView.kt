/*
 * Shows a cover image under a mask view whose background is a bottom-to-top gradient in the
 * cover's main color. loadCoverBitmap fetches a bitmap through Glide, derives a deepened main
 * color off the main thread, and then passes both to setCover on the main thread. setCoverUrl
 * applies the same mask with a color from the caller and lets the image load itself. Views are
 * found through an id cache that is filled on first use.
 */
package app.ui.effect.span

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import com.google.android.material.imageview.ShapeableImageView
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.extension.genColorWithAlpha
import com.valtemex.melody.utils.extension.loadImage
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CoverImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Last color given to setCover or setCoverUrl; zero until one of them runs.
     */
    var mainColor: Int = 0

    private val viewCache = mutableMapOf<Int, View?>()

    fun clearCache() {
        viewCache.clear()
    }

    fun <T : View> findCachedView(id: Int): T? {
        return viewCache[id] as? T ?: this.findViewById<T?>(id)?.also {
            viewCache[id] = it
        }
    }

    init {
        val container = inflate(context, com.pelroza.space.R.layout.layout_cover_image, null)
        addView(container)
        container.findViewById<ShapeableImageView>(ViewIds.iv_image)
    }

    private fun autoGetMainColor(bitmap: Bitmap, callback: (Int) -> Unit) {
        // Color extraction runs on a background dispatcher, and the result is posted back to the
        // main thread because the callback changes views.
        GlobalScope.launch {
            // 深化颜色
            val color = BitmapUtil.deepenMainColor(BitmapUtil.getMainColor(bitmap))
            GlobalScope.launch(Dispatchers.Main) { callback(color) }
        }
    }

    /**
     * 创建bitmap的主图，并计算主图主色渐变
     */
    fun loadCoverBitmap(url: String) {
        // Only onResourceReady is handled, so a failed load leaves the current image and color
        // unchanged.
        Glide.with(this).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                this@CoverImageView.autoGetMainColor(resource) {
                    this@CoverImageView.setCover(resource, it)
                }
            }
        })
    }

    /**
     * 设置封面
     */
    fun setCover(bitmap: Bitmap, @ColorInt mainColor: Int) {
        this.mainColor = mainColor
        //唱片专辑封面
        findCachedView<ShapeableImageView>(ViewIds.iv_image)!!.setImageBitmap(bitmap)
        //遮罩层
        val bottomMask = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(
                mainColor,
                mainColor,
                mainColor,
                mainColor.genColorWithAlpha(0.5f),
                mainColor.genColorWithAlpha(0.4f)
            )
        )
        //设置渐变样式给遮罩层
        findCachedView<View>(ViewIds.v_cover)!!.background = bottomMask
    }

    /**
     * 设置封面
     */
    fun setCoverUrl(url: String, @ColorInt mainColor: Int) {
        this.mainColor = mainColor
        //唱片专辑封面
        findCachedView<ShapeableImageView>(ViewIds.iv_image)!!.loadImage(url)
        //遮罩层
        val bottomMask = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(
                mainColor,
                mainColor,
                mainColor,
                mainColor.genColorWithAlpha(0.5f),
                mainColor.genColorWithAlpha(0.4f)
            )
        )
        //设置渐变样式给遮罩层
        findCachedView<View>(ViewIds.v_cover)!!.background = bottomMask
    }
}
