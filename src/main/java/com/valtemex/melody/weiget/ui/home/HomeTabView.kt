/*
 * Shows one bottom-bar tab, built from an inflated layout with selected and unselected icons, a
 * shadow image, a label and a dot. It implements StateListener so the bar can drive it:
 * onRangeChanged stores the two text colors, onCheckedChanged swaps icons, shadow and color, and
 * onEnabledChanged shows or hides the dot. Child views are looked up once through a small
 * id-to-view cache.
 */
package com.valtemex.melody.weiget.ui.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.listener.StateListener
import com.valtemex.melody.R

class HomeTabView : LinearLayout, StateListener {

    private var selectedIcon = 0
    private var unselectedIcon = 0
    private var selectedColor = 0
    private var unselectedColor = 0
    /**
     * Read only by onRangeChanged, to pick which of the two colors to paint straight away.
     */
    private var selected = false


    constructor(context: Context?) : super(context) {
        orientation = VERTICAL
        addView(inflate(context, R.layout.layout_home_tab_view, null))
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
        addView(inflate(context, R.layout.layout_home_tab_view, null))
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        orientation = VERTICAL
        addView(inflate(context, R.layout.layout_home_tab_view, null))
    }

    override fun onRangeChanged(checkedColor: Int, uncheckedColor: Int) {
        selectedColor = checkedColor
        unselectedColor = uncheckedColor
        if (selected){
            (findCachedView(R.id.tv_tab) as TextView).setTextColor(checkedColor)
        }else{
            (findCachedView(R.id.tv_tab) as TextView).setTextColor(uncheckedColor)
        }
    }

    override fun onEnabledChanged(enabled: Boolean) {
        // The !! throws if the inflated layout has no v_dot.
        findCachedView(R.id.v_dot)!!.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    /**
     * Uses the colors stored by onRangeChanged. If this is called before that, both are 0, which
     * gives fully transparent text.
     */
    override fun onCheckedChanged(checked: Boolean) {
        if (checked) {
            (findCachedView(R.id.tv_tab) as TextView).setTextColor(selectedColor)
            (findCachedView(R.id.iv_selected) as ImageView).visibility = View.VISIBLE
            (findCachedView(R.id.iv_unselected) as ImageView).visibility = View.GONE
            (findCachedView(R.id.iv_shadow) as ImageView).visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.tv_tab) as TextView).setTextColor(unselectedColor)
            (findCachedView(R.id.iv_selected) as ImageView).visibility = View.GONE
            (findCachedView(R.id.iv_unselected) as ImageView).visibility = View.VISIBLE
            (findCachedView(R.id.iv_shadow) as ImageView).visibility = View.GONE
        }
    }

    /**
     * The label text is set but then hidden, so the tab shows icons only. The stored icon ids are
     * not read again in this class.
     */
    fun bindTab(selectedIconRes: Int, unselectedIconRes: Int, text: String) {
        selectedIcon = selectedIconRes
        unselectedIcon = unselectedIconRes
        (findCachedView(R.id.iv_selected) as ImageView).setImageResource(selectedIcon)
        (findCachedView(R.id.iv_unselected) as ImageView).setImageResource(unselectedIcon)
        (findCachedView(R.id.tv_tab) as TextView).text = text
        (findCachedView(R.id.tv_tab) as TextView).visibility = View.GONE
    }


    private val viewCache = mutableMapOf<Int, View>() // 视图缓存集合

    fun clearViewCache() = viewCache.clear()

    /**
     * Same memoizing lookup as in the bar: found views are kept until clearViewCache, and misses
     * are retried.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
