package com.valtemex.melody.utils

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import d.b.u_2
import f.e.a.b
import f.e.a.q.a.e.k_2
import f.e.a.q.a.e.n_2
import f.e.a.r.p.j_2
import f.e.a.r.r.d.e0
import f.e.a.r.r.d.l_2
import f.e.a.v.i_2
import f.z.a.a.a

object ImageUtils {
    /**
     * Filled from app resources the first time ImageUtils is touched, so the MainApplication
     * instance must already exist by then.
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
        @u_2 placeHolder: Int = R.mipmap.placeholder_avatar
    ) {
        // A null view makes the call a silent no-op.
        if (iv == null) {
            return
        }
        val options = i_2()
            .t(j_2.e).p()
            .w0(k_2::class.java, n_2(f.e.a.r.r.d.n_2()))
            .z0(placeHolder).z(placeHolder)
        val activity = iv.context as? Activity
        // If the Activity is destroyed, the call ends without loading. A context that is not an
        // Activity is not checked, and the load goes ahead.
        if (activity != null && activity.isDestroyed) {
            return
        }
        b.F(iv).i(url).k(options).n1(iv)
    }

    fun loadAvatarWithBorder(
        url: String?,
        iv: ImageView?,
        strokeWidth: Float = a.a(1f),
        strokeColor: Int = Color.WHITE,
        @u_2 placeHolder: Int = R.mipmap.placeholder_avatar
    ) {
        if (iv == null) {
            return
        }
        val options = i_2()
            .t(j_2.e).n()
            .u0(GlideCircleBorderTransform(strokeWidth, strokeColor))
            .z0(placeHolder).z(placeHolder)
        val activity = iv.context as? Activity
        if (activity != null && activity.isDestroyed) {
            return
        }
        b.F(iv).i(url).k(options).n1(iv)
    }

    fun loadImageWithRoundCorner(
        uri: Uri,
        iv: ImageView?,
        roundCorner: Int = 10,
        @u_2 placeHolder: Int = R.mipmap.placeholder_avatar
    ) {
        if (iv == null) {
            return
        }
        val specialRoundCorner = e0(roundCorner)
        val options = i_2()
            .R0(l_2(), specialRoundCorner)
            .t(j_2.b).J0(true)
        val activity = iv.context as? Activity
        if (activity != null && activity.isDestroyed) {
            return
        }
        b.F(iv).b(uri).k(options).n1(iv)
    }

    fun reformatUrl(url: String?, h: Int, w: Int): String {
        // For "a.jpg" with h 100 and w 200 this gives
        // "a.jpg?x-oss-process=image/resize,m_fill,h_100,w_200". Null or empty input yields ""
        // with no query.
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
            // Cuts at the first '?', so every query parameter is dropped, not only the resize step
            // that reformatUrl adds.
            val index = url.indexOf('?')
            // a url without query parameters is already the origin
            if (index < 0) url else url.substring(0, index)
        }

    }

    /**
     * Unlike the Uri overload, url is non-null here and the default placeholder is the empty-page
     * image.
     */
    fun loadImageWithRoundCorner(
        url: String,
        iv: ImageView?,
        roundCorner: Int = 10,
        @u_2 placeHolder: Int = R.mipmap.empty_page
    ) {
        if (iv == null) {
            return
        }
        val specialRoundCorner = e0(roundCorner)
        val options = i_2()
            .R0(l_2(), specialRoundCorner)
        val activity = iv.context as? Activity
        if (activity != null && activity.isDestroyed) {
            return
        }
        b.F(iv).i(url).z0(placeHolder).k(options).n1(iv)
    }
}
