/*
 * Draws a user avatar with an optional frame image over it. The constructors inflate one layout
 * into this FrameLayout, XML attributes can resize the frame, and bindAvatar loads both images.
 * Child lookups go through a per-instance cache keyed by view id.
 */
package com.valtemex.melody.weiget.ui.user

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.IdRes
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.loadImageWithoutPlaceHolder
import com.valtemex.melody.utils.DimenUtil

/**
 * 头像
 */
class AvatarView : FrameLayout {
    /**
     * This constructor skips applyAttributes, so the frame keeps the sizes set in the layout.
     */
    constructor(context: Context) : super(context) {
        addView(inflate(context, R.layout.layout_avatar_view, null))
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        addView(inflate(context, R.layout.layout_avatar_view, null))
        applyAttributes(attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        addView(inflate(context, R.layout.layout_avatar_view, null))
        applyAttributes(attributeSet)
    }

    var frameWidth: Float = 0f
    var frameHeight: Float = 0f

    /**
     * 应用属性
     */
    private fun applyAttributes(attributeSet: AttributeSet?) {
        val typedArray =
            context.obtainStyledAttributes(attributeSet, R.styleable.AvatarView)
        // 属性下标：1 为头像框宽度，0 为头像框高度
        frameWidth = typedArray.getDimension(1, DimenUtil.dpToPx(0f))
        frameHeight = typedArray.getDimension(0, DimenUtil.dpToPx(0f))
        // hasValue is read before recycle, because the TypedArray can't be queried after that. The
        // override then applies only to attributes actually set in XML, so an absent width leaves
        // the layout's own width in place.
        val hasFrameWidth = typedArray.hasValue(1)
        val hasFrameHeight = typedArray.hasValue(0)
        typedArray.recycle()

        if (hasFrameWidth) {
            findCachedView<ImageView>(R.id.iv_avatar_frame)!!.layoutParams.width = frameWidth.toInt()
        }
        if (hasFrameHeight) {
            findCachedView<ImageView>(R.id.iv_avatar_frame)!!.layoutParams.height = frameHeight.toInt()
        }
    }


    /**
     * 绑定数据
     */
    fun bindAvatar(avatar: String?, avatarFrame: String?) {
        findCachedView<ImageView>(R.id.iv_user_avatar)!!.loadAvatar(avatar)

        // A null or empty frame URL hides the frame view. Any other value makes it visible again,
        // which restores it after an earlier bind hid it.
        if (avatarFrame.isNullOrEmpty()) {
            findCachedView<ImageView>(R.id.iv_avatar_frame)!!.visibility = View.GONE
        } else {
            findCachedView<ImageView>(R.id.iv_avatar_frame)!!.visibility = View.VISIBLE
            findCachedView<ImageView>(R.id.iv_avatar_frame)!!.loadImageWithoutPlaceHolder(avatarFrame)
        }
    }

    val viewCache = mutableMapOf<Int, View>()
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * A cache hit is cast to T without a check. On a miss findViewById runs and only a non-null
     * result is stored, so a missing id is searched again on every call.
     */
    fun <T : View?> findCachedView(@IdRes id: Int): T? {
        return viewCache[id] as T ?: findViewById<T?>(id)
            ?.apply { viewCache[id] = this }
    }
}
