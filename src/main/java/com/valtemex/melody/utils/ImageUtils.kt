/*
 * Loads images into ImageViews through Glide and shapes image URLs. Each load method returns early
 * when the view is null or belongs to a destroyed Activity. It then builds RequestOptions for a
 * circle, bordered or rounded-corner crop with a placeholder and runs
 * Glide.with(view).load(...).into(view). reformatUrl appends an x-oss-process resize query, and
 * revertFormatUrlToOrigin cuts a URL back at its first '?'.
 */
package com.valtemex.melody.utils

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.valtemex.melody.utils.DimenUtil

object ImageUtils {
    /**
     * This list is filled while the object initializes, so MainApplication must already have an
     * instance the first time ImageUtils is touched; genRandomPlaceholder picks from these three
     * colors at random.
     */
    val colorPlaceholderList = arrayListOf(
        MainApplication.requireInstance().resources.getColor(R.color.place_holder1),
        MainApplication.requireInstance().resources.getColor(R.color.place_holder2),
        MainApplication.requireInstance().resources.getColor(R.color.place_holder3)
    )

    fun genRandomPlaceholder(): Drawable {
        return ColorDrawable(colorPlaceholderList.random())
    }

    /**
     * 加载圆形头像图片
     * @param url 图片地址 可为空
     * @param iv ImageView控件对象 可为空
     * @param placeHolder 占位图片资源
     */
    fun loadAvatar(
        url: String?,
        iv: ImageView?,
        @DrawableRes placeHolder: Int = R.mipmap.placeholder_avatar
    ) {
        if (iv == null) {
            return
        }
        // The WebpDrawable transform gives animated WebP the same circle crop that circleCrop
        // gives bitmaps. The placeholder doubles as the error image, so a failed or null url still
        // ends on it.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).circleCrop()
            .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(com.bumptech.glide.load.resource.bitmap.CircleCrop()))
            .placeholder(placeHolder).error(placeHolder)
        val activity = iv.context as? Activity
        // Glide.with rejects a destroyed Activity, so the load is skipped; a context that is not
        // an Activity passes through.
        if (activity != null && activity.isDestroyed) {
            return
        }
        Glide.with(iv).load(url).apply(options).into(iv)
    }

    fun loadAvatarWithBorder(
        url: String?,
        iv: ImageView?,
        strokeWidth: Float = DimenUtil.dpToPx(1f),
        strokeColor: Int = Color.WHITE,
        @DrawableRes placeHolder: Int = R.mipmap.placeholder_avatar
    ) {
        if (iv == null) {
            return
        }
        // The border comes from GlideCircleBorderTransform with strokeWidth and strokeColor, which
        // default to DimenUtil.dpToPx(1f) and white.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop()
            .optionalTransform(GlideCircleBorderTransform(strokeWidth, strokeColor))
            .placeholder(placeHolder).error(placeHolder)
        val activity = iv.context as? Activity
        if (activity != null && activity.isDestroyed) {
            return
        }
        Glide.with(iv).load(url).apply(options).into(iv)
    }

    fun loadImageWithRoundCorner(
        uri: Uri,
        iv: ImageView?,
        roundCorner: Int = 10,
        @DrawableRes placeHolder: Int = R.mipmap.placeholder_avatar
    ) {
        if (iv == null) {
            return
        }
        val specialRoundCorner = RoundedCorners(roundCorner)
        // CenterCrop runs before RoundedCorners, so the radius, in pixels, is cut on the final
        // cropped bounds. Both caches are bypassed, so every call decodes the uri again.
        val options = RequestOptions()
            .transform(CenterCrop(), specialRoundCorner)
            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
            .placeholder(placeHolder).error(placeHolder)
        val activity = iv.context as? Activity
        if (activity != null && activity.isDestroyed) {
            return
        }
        Glide.with(iv).load(uri).apply(options).into(iv)
    }

    /**
     * For example, reformatUrl("a.jpg", 200, 100) gives
     * "a.jpg?x-oss-process=image/resize,m_fill,h_200,w_100", while a null or empty url yields "".
     */
    fun reformatUrl(url: String?, h: Int, w: Int): String {
        return if (url.isNullOrEmpty()) {
            ""
        } else {
            "${url}?x-oss-process=image/resize,m_fill,h_${h},w_$w"
        }
    }

    fun revertFormatUrlToOrigin(url: String?): String {
        return if (url.isNullOrEmpty()) {
            ""
        } else {
            // Everything from the first '?' onward is cut, so "a.jpg?x-oss-process=..." returns to
            // "a.jpg", and any query the url had before reformatting is dropped as well.
            val index = url.indexOf('?')
            // a url without query parameters is already the origin
            if (index < 0) url else url.substring(0, index)
        }

    }

    fun loadImageWithRoundCorner(
        url: String,
        iv: ImageView?,
        roundCorner: Int = 10,
        @DrawableRes placeHolder: Int = R.mipmap.empty_page
    ) {
        if (iv == null) {
            return
        }
        val specialRoundCorner = RoundedCorners(roundCorner)
        val options = RequestOptions()
            .transform(CenterCrop(), specialRoundCorner)
        val activity = iv.context as? Activity
        if (activity != null && activity.isDestroyed) {
            return
        }
        // Unlike the Uri overload, this one sets no error image and keeps Glide's default caching.
        // The placeholder set on the builder survives apply because options sets none.
        Glide.with(iv).load(url).placeholder(placeHolder).apply(options).into(iv)
    }
}
