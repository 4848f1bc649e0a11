/*
 * Loads images into an ImageView, mostly through Glide chains that differ in placeholder, error
 * image and disk caching, while avatar and round-corner loads are handed to ImageUtils.
 * loadJalmeRio chooses an icon by style number. It tries the icon URL from the global config first
 * and falls back to a bundled resource from LocalJalmeRio when the config, the style or its icon
 * is missing.
 */
@file:JvmName("ImageViewKt")

package com.valtemex.melody.utils.extension

import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.model.detail.LocalJalmeRio
import com.valtemex.melody.utils.ImageUtils
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

/**
 * The URL is rewritten by ImageUtils.reformatUrl with w and h, then loaded through the single-URL
 * overload below, so it gets the default placeholder.
 */
fun ImageView.loadImage(url: String, w: Int, h: Int) {
    loadImage(ImageUtils.reformatUrl(url, w, h))
}

fun ImageView.loadImage(url: String) {
    Glide.with(this)
        .load(url)
        .placeholder(R.mipmap.placeholder_picture)
        .into(this)
}

/**
 * DiskCacheStrategy.ALL makes Glide keep both the fetched source and the decoded, transformed
 * result on disk, unlike the other loaders, which use Glide's default strategy.
 */
fun ImageView.loadImageFullCache(url: String) {
    Glide.with(this)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.mipmap.placeholder_picture)
        .into(this)
}

fun ImageView.loadImageWithoutPlaceHolder(url: String) {
    Glide.with(this)
        .load(url)
        .into(this)
}

fun ImageView.loadImage(uri: Uri) {
    Glide.with(this)
        .load(uri)
        .placeholder(R.mipmap.placeholder_picture)
        .into(this)
}

/**
 * The same resource is used while loading and as the error image, so a failed load leaves the
 * placeholder showing.
 */
fun ImageView.loadImage(url: String, @DrawableRes placeholder: Int) {
    Glide.with(this)
        .load(url)
        .placeholder(placeholder)
        .error(placeholder)
        .into(this)
}

/**
 * The result arrives in onResourceReady and is set on the view by hand, instead of passing the
 * view to into.
 */
fun ImageView.loadClearImage(url: String, @DrawableRes placeholder: Int) {
    // The no-argument SimpleTarget asks Glide for Target.SIZE_ORIGINAL, so the image is decoded at
    // full size rather than scaled to the view's bounds.
    Glide.with(this)
        .load(url)
        .placeholder(placeholder)
        .error(placeholder)
        .into(object : SimpleTarget<Drawable>() {
            // Glide does not touch the view for a custom target, so the placeholder and error
            // drawables appear only because these callbacks set them.
            override fun onLoadStarted(placeholder: Drawable?) {
                this@loadClearImage.setImageDrawable(placeholder)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                this@loadClearImage.setImageDrawable(errorDrawable)
            }

            override fun onResourceReady(resource: Drawable, f: Transition<in Drawable>?) {
                this@loadClearImage.setImageDrawable(resource)
            }
        })
}

fun ImageView.loadAvatar(url: String?) {
    ImageUtils.loadAvatar(url, this)
}

fun ImageView.loadAvatar(url: String?, @DrawableRes placeholder: Int) {
    ImageUtils.loadAvatar(url, this, placeholder)
}

fun ImageView.loadRoundCornerImage(
    uri: Uri?,
    roundCorners: Int,
    @DrawableRes placeholder: Int = R.mipmap.empty_page
) {
    // A null uri returns before any request, so the view keeps whatever image it already shows;
    // the String overload below does the same for a null url.
    uri ?: return
    ImageUtils.loadImageWithRoundCorner(uri, this, roundCorners, placeholder)
}

fun ImageView.loadRoundCornerImage(
    url: String?,
    roundCorners: Int,
    @DrawableRes placeholder: Int = R.mipmap.empty_page
) {
    url ?: return
    ImageUtils.loadImageWithRoundCorner(url, this, roundCorners, placeholder)
}

fun ImageView.loadJalmeRio(requestStyle: Int) {

    // -1 时使用样式 0
    val configStyle = if (requestStyle == -1) {
        0
    } else {
        requestStyle
    }

    // With no global config loaded, the bundled icon for configStyle is shown instead.
    val config =
        MainApplication.getInstance().loadGlobalConfig() ?: return loadFromLocal(configStyle)

    // The first entry whose style equals configStyle is used; a null likeStyles list, no match or
    // a null icon all fall back to the bundled icon.
    val jalmeRio = config.likeStyles?.find {
        it.style == configStyle
    }?.icon ?: return loadFromLocal(configStyle)

    // The remote icon is loaded with 0 as both placeholder and error resource.
    return loadImage(jalmeRio, 0)
}

/**
 * If no bundled style matches configStyle either, the view is left unchanged. For example,
 * requestStyle -1 searches both lists for style 0.
 */
private fun ImageView.loadFromLocal(configStyle: Int) {
    val style = LocalJalmeRio.localStyles.find {
        it.style == configStyle
    } ?: return

    setImageResource(style.localIconRes)
}
