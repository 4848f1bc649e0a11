/*
 * A fixed 35dp-square calendar day cell built on a FrameLayout. It shows a day number, a
 * background that marks modified days, and either a plain mark or a state image loaded from a
 * string. Child views are looked up through a per-instance map from view id to view. After the
 * first search for an id, repeated calls reuse the found view.
 */
package com.valtemex.melody.weiget.ui.statistics

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.valtemex.melody.utils.DimenUtil
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.loadImage

class CalendarItemView : FrameLayout {
    init {
        // The layout is inflated with a null parent, so its root layout params are not applied;
        // the explicit 35dp LayoutParams on the next line set the cell size instead.
        val view = inflate(context, R.layout.layout_calendar_item_view, null)
        addView(view, LayoutParams(DimenUtil.dp(35), DimenUtil.dp(35)))
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * The mark and the state image are never both shown: showing one hides the other, and setState
     * does the reverse.
     */
    fun showMark() {
        findCachedView(R.id.v_mark)!!.isVisible = true
        findCachedView(R.id.iv_state)!!.isVisible = false
    }

    fun hideMark() {
        findCachedView(R.id.iv_state)!!.isVisible = false
        findCachedView(R.id.v_mark)!!.isVisible = false
    }

    fun setDay(day: Int) {
        val tvDay = findCachedView(R.id.tv_day) as TextView
        tvDay.text = day.toString()
    }

    /**
     * Both branches replace the background of ci_root, so calling this again with the opposite
     * value fully switches the look.
     */
    fun setModified(modified: Boolean) {
        if(modified){
            val layout = findCachedView(R.id.ci_root) as ConstraintLayout
            layout.setBackgroundResource(R.drawable.shape_694bff_corner)
        }else{
            val layout = findCachedView(R.id.ci_root) as ConstraintLayout
            layout.setBackgroundResource(R.drawable.shape_back_to_record_btn_white_20)
        }
    }

    fun setState(state: String) {
        findCachedView(R.id.v_mark)!!.isVisible = false
        val ivState = findCachedView(R.id.iv_state) as ImageView
        ivState.isVisible = true
        ivState.loadImage(state)
    }

    /**
     * Property initialisers and init blocks run in declaration order, so this map does not exist
     * yet while the init block above runs and must not be used there.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    // 缓存器，减少findViewById的使用
    fun findCachedView(id: Int): View? {
        return if (viewCache[id] != null) {
            viewCache[id]
        } else {
            val findView: View? = findViewById<View>(id)
            // A missing id is not stored, so it is searched again on every call; the callers that
            // use !! would throw for it.
            if (findView != null) {
                viewCache[id] = findView
            }

            findView
        }
    }

    fun clearCache() {
        viewCache.clear()
    }
}
