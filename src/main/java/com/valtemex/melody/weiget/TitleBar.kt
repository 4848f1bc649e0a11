/*
 * A title bar that inflates a shared layout into itself. It exposes setters for its background,
 * title and three right-side image buttons, each looking its view up by id on every call. When the
 * bar's context is an Activity, the back icon finishes that Activity after its transition.
 */
package com.valtemex.melody.weiget

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class TitleBar constructor(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.layout_common_title_bar, this)
        // The check is on the context itself, so a context that is not an Activity leaves the back
        // icon without a listener.
        if (context is Activity) {
            findViewById<ImageView>(R.id.iv_page_back).setOnSingleClickListener {
                context.finishAfterTransition()
            }
        }
    }

    fun doNothing() {}

    /**
     * Filled only by findCachedView. Ids with no matching child are not stored, so those lookups
     * repeat each time.
     */
    private val viewCache = mutableMapOf<Int, View>()

    // Looks a child up by id once, then answers from the cache.
    fun findCachedView(id: Int): View? = viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }

    /**
     * Alpha 0 hides both the background view and the title, leaving only the icons. The back icon
     * switches to its white variant.
     */
    fun applyTransparentStyle() {
        setBackgroundAlpha(0f)
        findViewById<ImageView>(R.id.iv_page_back).setImageResource(R.mipmap.icon_back_white)
    }

    fun setBackGroundColor(color: Int) {
        findViewById<View>(R.id.v_bg).setBackgroundColor(color)
    }

    fun setBackGroundColorRes(colorResId: Int) {
        findViewById<View>(R.id.v_bg).setBackgroundColor(context.resources.getColor(colorResId))
    }

    /**
     * Fades the background and the title together. The buttons keep their alpha.
     */
    fun setBackgroundAlpha(alpha: Float) {
        findViewById<View>(R.id.v_bg).alpha = alpha
        findViewById<TextView>(R.id.tv_page_title).alpha = alpha
    }

    fun setRightBtn1Res(resId: Int) {
        // Setting an image also makes the button visible.
        findViewById<ImageView>(R.id.iv_right_btn_1).apply {
            setImageResource(resId)
            visibility = View.VISIBLE
        }
    }

    fun setRightBtn2Res(resId: Int) {
        findViewById<ImageView>(R.id.iv_right_btn_2).apply {
            setImageResource(resId)
            visibility = View.VISIBLE
        }
    }

    fun setRightBtn3Res(resId: Int) {
        findViewById<ImageView>(R.id.iv_right_btn_3).apply {
            setImageResource(resId)
            visibility = View.VISIBLE
        }
    }

    /**
     * Only the first right button is tinted.
     */
    fun setRightBtnTint(color: Int) {
        findViewById<ImageView>(R.id.iv_right_btn_1).imageTintList =
            ColorStateList.valueOf(color)
    }

    fun setRightButton1ClickListener(onClick: () -> Unit) {
        findViewById<ImageView>(R.id.iv_right_btn_1).setOnSingleClickListener { onClick() }
    }

    fun setRightButton2ClickListener(onClick: () -> Unit) {
        findViewById<ImageView>(R.id.iv_right_btn_2).setOnSingleClickListener { onClick() }
    }

    fun setRightButton3ClickListener(onClick: () -> Unit) {
        findViewById<ImageView>(R.id.iv_right_btn_3).setOnSingleClickListener { onClick() }
    }

    fun setTitle(str: CharSequence) {
        findViewById<TextView>(R.id.tv_page_title).setText(str)
    }

    /**
     * The string is resolved from the resource id before it is set as the title.
     */
    fun setTitle(resId: Int) {
        findViewById<TextView>(R.id.tv_page_title).text = context.getString(resId)
    }
}
