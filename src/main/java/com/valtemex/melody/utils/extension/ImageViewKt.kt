@file:JvmName("ImageViewKt")

package com.valtemex.melody.utils.extension

import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.model.detail.LocalJalmeRio
import com.valtemex.melody.utils.ImageUtils
import d.b.u_2
import f.e.a.b
import f.e.a.r.p.j_2
import f.e.a.v.m.n_2
import f.e.a.v.n.f_2

/**
 * Rewrites the URL through ImageUtils.reformatUrl for the given width and height, then loads it
 * with the default placeholder.
 */
fun ImageView.loadImage(url: String, w: Int, h: Int) {
    loadImage(ImageUtils.reformatUrl(url, w, h))
}

fun ImageView.loadImage(url: String) {
    b.F(this)
        .i(url)
        .z0(R.mipmap.placeholder_picture)
        .n1(this)
}

fun ImageView.loadImageFullCache(url: String) {
    b.F(this)
        .i(url)
        .t(j_2.a_4)
        .z0(R.mipmap.placeholder_picture)
        .n1(this)
}

fun ImageView.loadImageWithoutPlaceHolder(url: String) {
    b.F(this)
        .i(url)
        .n1(this)
}

fun ImageView.loadImage(uri: Uri) {
    b.F(this)
        .b(uri)
        .z0(R.mipmap.placeholder_picture)
        .n1(this)
}

fun ImageView.loadImage(url: String, @u_2 placeholder: Int) {
    b.F(this)
        .i(url)
        .z0(placeholder)
        .z(placeholder)
        .n1(this)
}

/**
 * The result arrives in onResourceReady and is set on the view by hand, instead of passing the
 * view to n1.
 */
fun ImageView.loadClearImage(url: String, @u_2 placeholder: Int) {
    b.F(this)
        .i(url)
        .z0(placeholder)
        .z(placeholder)
        .k1(object : n_2<Drawable>() {
            override fun onResourceReady(resource: Drawable, f: f_2<in Drawable>?) {
                this@loadClearImage.setImageDrawable(resource)
            }
        })
}

fun ImageView.loadAvatar(url: String?) {
    ImageUtils.loadAvatar(url, this)
}

fun ImageView.loadAvatar(url: String?, @u_2 placeholder: Int) {
    ImageUtils.loadAvatar(url, this, placeholder)
}

fun ImageView.loadRoundCornerImage(
    uri: Uri?,
    roundCorners: Int,
    @u_2 placeholder: Int = R.mipmap.empty_page
) {
    // A null source returns before any call, so the view keeps whatever it already showed.
    uri ?: return
    ImageUtils.loadImageWithRoundCorner(uri, this, roundCorners, placeholder)
}

fun ImageView.loadRoundCornerImage(
    url: String?,
    roundCorners: Int,
    @u_2 placeholder: Int = R.mipmap.empty_page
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

    // The bundled local icons are used when there is no global config or no remote entry for this
    // style.
    val config =
        MainApplication.getInstance().loadGlobalConfig() ?: return loadFromLocal(configStyle)

    val jalmeRio = config.likeStyles?.find {
        it.style == configStyle
    }?.icon ?: return loadFromLocal(configStyle)

    return loadImage(jalmeRio, 0)
}

/**
 * If no local style matches, the view is left untouched.
 */
private fun ImageView.loadFromLocal(i: Int) {
    val style = LocalJalmeRio.getLocalStyles().find {
        it.style == i
    } ?: return

    setImageResource(style.localIconRes)
}
