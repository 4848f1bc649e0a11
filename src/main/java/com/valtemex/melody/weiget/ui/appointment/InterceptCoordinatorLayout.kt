/*
 * A CoordinatorLayout that can be stopped from intercepting touches through shouldNotIntercept. It
 * keeps found child views in an id-keyed map, which lasts until clearCache is called.
 */
package com.valtemex.melody.weiget.ui.appointment

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

class InterceptCoordinatorLayout : CoordinatorLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * While true, interception returns false, so the default CoordinatorLayout interception
     * (including any child behaviors) is skipped and events reach the children.
     */
    var shouldNotIntercept = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (shouldNotIntercept) false else super.onInterceptTouchEvent(ev)
    }

    private val cachedViews = mutableMapOf<Int, View>()

    fun clearCache() {
        cachedViews.clear()
    }


    fun findCachedView(id: Int): View? {
        // Only non-null lookups are stored, so a missing id is searched for again on the next
        // call.
        return cachedViews[id] ?: findViewById<View>(id)?.also { cachedViews[id] = it }
    }
}
