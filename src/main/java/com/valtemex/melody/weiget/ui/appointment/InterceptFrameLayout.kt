/*
 * A FrameLayout that, by default, keeps every touch event for itself instead of passing it to its
 * children. It also caches child lookups by id until clearCache is called.
 */
package com.valtemex.melody.weiget.ui.appointment

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

class InterceptFrameLayout :FrameLayout{

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Starts as true, so children get no touch events until a caller sets this to false.
     */
    var shouldIntercept = true

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (shouldIntercept) true else super.onInterceptTouchEvent(ev)
    }



    private val cachedViews = mutableMapOf<Int, View>()

    fun clearCache() {
        cachedViews.clear()
    }


    fun findCachedView(id: Int): View? {
        // Only found views are cached, so a miss is looked up again each time.
        return cachedViews[id] ?: findViewById<View>(id)?.also { cachedViews[id] = it }
    }
}
