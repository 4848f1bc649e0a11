/*
 * Row view for one privacy-scope choice: at construction it inflates its layout as its only child,
 * and callers then set the row's check box through setOpen.
 */
package com.valtemex.melody.ui.dialog.pzone

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.FrameLayout
import com.valtemex.melody.R

//隐私设置item
class VisibleScopeItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        addView(inflate(context, R.layout.layout_privacy_scope_item, null))
        initView()
    }

    private fun initView() {

    }

    /**
     * Filled lazily by findCachedViewById; an id that finds no view is never stored, so it is
     * searched again on every call.
     */
    private val viewCache = mutableMapOf<Int, android.view.View>()

    // Looks a child up by id once, then answers from the cache.
    fun findCachedViewById(id: Int): android.view.View? =
        viewCache[id] ?: findViewById<android.view.View>(id)?.also { viewCache[id] = it }

    fun setOpen(open: Boolean) {
        findViewById<CheckBox>(R.id.cb_open).isChecked = open
    }

}
