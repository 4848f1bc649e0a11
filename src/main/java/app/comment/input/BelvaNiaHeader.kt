/*
 * Header for a public space page, built on SzoneHeader, that adds a sort label, a share button, a
 * statistics button and a hot-score line to the base layout. bindListeners attaches the click
 * handlers. Picking an entry in the sort popup stores the new value in sortType, redraws the label
 * through updateSortLabel and then passes the value to onPostSortClick, which callers assign to
 * learn about changes. The statistics icon's visibility follows a global config flag that is read
 * when the listeners are bound. setMemberLevel moves the host name away from the member badge when
 * the badge is shown.
 */
package app.comment.input

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.imageview.ShapeableImageView
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.ui.dorsaren.SzoneHeader
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.extension.setOnSingleClickListener

import com.valtemex.melody.utils.DimenUtil

class BelvaNiaHeader : SzoneHeader {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Replaces the base header's owner text with the public_owner string.
     */
    override fun getTheirText(): String = context.getString(com.pelroza.space.R.string.public_owner)

    // 排序类型：0 按时间，1 按时间（向上箭头），2 按热度，3 按更新（默认）
    fun updateSortLabel(sortType: Int) {
        // Each case sets both the text and the trailing arrow of tv_sort_util inside
        // layout_bottom. Types 0 and 1 show the same text and differ only by the arrow (down or
        // up). Any value outside 0..3 leaves the label as it was.
        when (sortType) {
            0 -> {
                findViewById<View>(R.id.layout_bottom).findViewById<TextView>(R.id.tv_sort_util).text =
                    context.getString(com.pelroza.space.R.string.base_on_time)
                findViewById<View>(R.id.layout_bottom).findViewById<TextView>(R.id.tv_sort_util)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context.getDrawable(com.pelroza.space.R.mipmap.ic_arrow_down), null)
            }
            1 -> {
                findViewById<View>(R.id.layout_bottom).findViewById<TextView>(R.id.tv_sort_util).text =
                    context.getString(com.pelroza.space.R.string.base_on_time)
                findViewById<View>(R.id.layout_bottom).findViewById<TextView>(R.id.tv_sort_util)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context.getDrawable(com.pelroza.space.R.mipmap.ic_arrow_up_white), null)
            }
            2 -> {
                findViewById<View>(R.id.layout_bottom).findViewById<TextView>(R.id.tv_sort_util).text =
                    context.getString(com.pelroza.space.R.string.base_on_hot)
                findViewById<View>(R.id.layout_bottom).findViewById<TextView>(R.id.tv_sort_util)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context.getDrawable(com.pelroza.space.R.mipmap.ic_arrow_down), null)
            }
            3 -> {
                findViewById<View>(R.id.layout_bottom).findViewById<TextView>(R.id.tv_sort_util).text =
                    context.getString(com.pelroza.space.R.string.base_on_update)
                findViewById<View>(R.id.layout_bottom).findViewById<TextView>(R.id.tv_sort_util)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context.getDrawable(com.pelroza.space.R.mipmap.ic_arrow_down), null)
            }
        }
    }

    // 当前选中的排序类型
    private var sortType = 3

    // 排序变化回调
    var onPostSortClick: (Int) -> Unit = {}

    override fun bindListeners(view: View) {
        // The base class binds its own listeners first, then this header adds its own.
        super.bindListeners(view)

        val sortTextView = findViewById<View>(R.id.layout_bottom).findViewById<TextView>(R.id.tv_sort_util)
        sortTextView.setOnSingleClickListener {
            // The order is store, relabel, notify, so by the time the callback runs, the label
            // already shows the new choice and the next popup opens with it.
            SortPopupHelper.showSortPopup(context, it, sortType) { sort ->
                sortType = sort
                updateSortLabel(sort)
                onPostSortClick(sort)
            }
        }

        val shareView: ShapeableImageView = findViewById(R.id.iv_share_inner)
        shareView.setOnSingleClickListener {
            onInnerShareClick()
        }

        // loadGlobalConfig may return null, and a null config is treated like a false flag, so
        // iv_statics is hidden.
        val globalConfig = MainApplication.instance.loadGlobalConfig()
        if (globalConfig?.belvaNiaRankEnabled == true) {
            findViewById<ImageView>(R.id.iv_statics).visibility = VISIBLE
        }else{
            findViewById<ImageView>(R.id.iv_statics).visibility = GONE
        }

        val spaceStaticsView: ImageView = findViewById(R.id.iv_statics)

        // The click handler is attached whether or not the icon is visible.
        spaceStaticsView.setOnSingleClickListener {
            onStaticsClick()
        }
    }

    /**
     * Nullable because findViewById returns null if the current layout has no iv_share_inner.
     */
    fun getShareView(): ImageView? {
        return findViewById(R.id.iv_share_inner)
    }

    fun setHotScore(num: Long) {
        // Zero and negative scores hide both the score and its separator dot. A positive score
        // shows both, with the simplified number followed by the 热度值 suffix.
        if (num <= 0) {
            findViewById<TextView>(R.id.tv_hot_score).visibility = GONE
            findViewById<TextView>(R.id.tv_dot_hot_score).visibility = GONE
        } else {
            findViewById<TextView>(R.id.tv_hot_score).visibility = VISIBLE
            findViewById<TextView>(R.id.tv_dot_hot_score).visibility = VISIBLE
            findViewById<TextView>(R.id.tv_hot_score).text = "${NumberUtils.simplifyNumber(num)}热度值"
        }
    }

    override fun setMemberLevel(level: Int) {
        super.setMemberLevel(level)
        // Checks the badge after super has applied the level. Only when iv_member is visible does
        // tv_host_name get a 40dp right margin. Otherwise the margin is left as it is.
        val iv: ImageView? = findViewById(R.id.iv_member)
        if (iv?.visibility == VISIBLE) {
            (findViewById<TextView>(R.id.tv_host_name)?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                rightMargin = DimenUtil.dpToPx(40)
            }
        }
    }

    override fun getLayoutRes(): Int = com.pelroza.space.R.layout.layout_public_space_header
}
