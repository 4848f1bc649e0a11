/*
 * A two-layer image button: a background ImageView and a foreground ImageView come from an
 * inflated layout. The drawables and the foreground tint come from XML attributes, the src and
 * bgSrc resource-id setters, or the color methods. Each change is applied to the cached child
 * views.
 */
package com.valtemex.melody.weiget.ui.detail

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.ColorInt

import com.valtemex.melody.R

class DetailColorBtn : FrameLayout {

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        // Indices 0, 1 and 2 follow the attribute order of the DetailColorBtn styleable. An
        // attribute that is not set gives null.
        val arr = context.obtainStyledAttributes(attributeSet, R.styleable.DetailColorBtn)

        mImageSrc = arr.getDrawable(0)
        mImageBgSrc = arr.getDrawable(1)
        // This runs the srcTint setter before the layout is inflated, so it finds no view and
        // stores only the field.
        srcTint = arr.getColorStateList(2)
        arr.recycle()

        addView(inflate(context, R.layout.layout_detail_color_btn, null))

        // This re-applies the tint that the setter could not apply earlier.
        findCachedView<ImageView>(R.id.iv_btn)!!.imageTintList = srcTint
        updateImages()
    }


    /**
     * Holds the last resource id set, or 0 if none was set. Each assignment loads the drawable and
     * pushes both layers to the views again.
     */
    var bgSrc: Int = 0
        set(value) {
            field = value
            mImageBgSrc = context.resources.getDrawable(value)
            updateImages()
            invalidate()
        }

    var mImageBgSrc: Drawable? = null


    var src: Int = 0
        set(value) {
            field = value
            mImageSrc = context.resources.getDrawable(value)
            updateImages()
            invalidate()
        }

    var mImageSrc: Drawable? = null

    var srcTint: ColorStateList? = null
        get() = field
        set(value) {
            field = value
            // The button view may not be inflated yet when this is set from the constructor.
            findCachedView<ImageView>(R.id.iv_btn)?.let {
                it.imageTintList = value
            }
        }

    private fun updateImages() {
        // The !! requires the inflated layout to have already been added, with both ids present.
        findCachedView<ImageView>(R.id.iv_btn_bg)!!.setImageDrawable(mImageBgSrc)
        findCachedView<ImageView>(R.id.iv_btn)!!.setImageDrawable(mImageSrc)
    }


    fun setBgColor(@ColorInt color: Int) {
        findCachedView<ImageView>(R.id.iv_btn_bg)!!.let {
            it.imageTintList = ColorStateList.valueOf(color)
        }
    }

    /**
     * This replaces the foreground tint directly and leaves the srcTint field holding its old
     * value.
     */
    fun setForgroundColor(@ColorInt color: Int) {
        findCachedView<ImageView>(R.id.iv_btn)!!.let {
            it.imageTintList = ColorStateList.valueOf(color)
        }
    }


    private val cachedViews = mutableMapOf<Int, View>()

    fun clearCache() {
        cachedViews.clear()
    }


    fun <T : View> findCachedView(id: Int): T? {
        // A cached entry is cast with as?, so a type mismatch gives null instead of falling
        // through to findViewById.
        return cachedViews[id] as? T ?: findViewById<T>(id)?.also { cachedViews[id] = it }
    }
}
