/*
 * A ConstraintLayout that can take every touch gesture away from its children while
 * shouldIntercept is true. It also keeps found child views in a map keyed by id, so each id is
 * looked up in the hierarchy once until clearCache empties the map.
 */
package com.valtemex.melody.weiget.ui.appointment

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

class InterceptConstraintLayout : ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * While false, interception follows the normal ConstraintLayout behavior.
     */
    var shouldIntercept = false


    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (shouldIntercept) true else super.onInterceptTouchEvent(ev)
    }


    private val cachedViews = mutableMapOf<Int, View>()

    fun clearCache() {
        cachedViews.clear()
    }


    fun findCachedView(id: Int): View? {
        // Only found views are stored, so an id that returns null is searched again on every call.
        return cachedViews[id] ?: findViewById<View>(id)?.also { cachedViews[id] = it }
    }
}
