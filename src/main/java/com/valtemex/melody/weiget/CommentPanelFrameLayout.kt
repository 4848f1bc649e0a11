/*
 * Lets the user drag this panel downward by shifting its own top and bottom, and reports the drag
 * to a listener. Each touch passes through dispatchTouchEvent before the children see it. On each
 * move, shouldSlide decides whether the gesture is a drag or belongs to a visible RecyclerView
 * under the finger. Once a drag starts, onInterceptTouchEvent takes the rest of the gesture from
 * the children. On release, a drag at or past dismissDistance reports a dismiss; a shorter one
 * snaps back and reports a cancel.
 */
package com.valtemex.melody.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.valtemex.melody.utils.DisplayUtil

import kotlin.math.abs

class CommentPanelFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defAttrStyle: Int = 0
) : FrameLayout(context, attrs, defAttrStyle) {
    private var downY = 0f
    private var downX = 0f
    private var totalOffset = 0
    private var isDragging = false
    var onCommentPanelSlideListener: OnCommentPanelSlideListener? = null
    /**
     * 100dp in pixels, used as the dismiss line and as the divisor for the slide percent.
     */
    private val dismissDistance = DisplayUtil.dp2px(100f)
    private var downEvent: MotionEvent? = null

    /**
     * 是否可以滑动
     */
    private fun shouldSlide(event: MotionEvent): Boolean {
        if (!enableDrag) return false

        val curY = event.y
        val offsetX = event.x - downX
        val offsetY = curY - downY
        // Before a drag starts, the move must be mostly vertical and more than 20 px below the
        // ACTION_DOWN point: down at y=100, move to y=125 with dx=5 passes (25>5, 25>20).
        if (!isDragging && !(abs(offsetY) > abs(offsetX) && curY - (downEvent?.y ?: 0f) > DRAG_THRESHOLD)) {
            return false
        }

        if (offsetY > 0) {
            // 当列表可以向下滚动时, 不进行滑动
            val child = childRecyclerView ?: findChildRecyclerView(this)
            // The panel yields only when the finger is over the list and the list can still scroll
            // toward its top; outside the list a downward move always drags.
            if (isPointInView(child, event.rawX, event.rawY)) {
                if (null == child || child.canScrollVertically(-1)) {
                    return false
                }
            }
        } else if (totalOffset <= 0) {
            return false
        }

        return true
    }

    var childRecyclerView: RecyclerView? = null
    @JvmName("setChildRecyclerViewValue") fun setChildRecyclerView(view: RecyclerView?) { childRecyclerView = view }
    @JvmName("setOnCommentPanelSlideListenerValue") fun setOnCommentPanelSlideListener(listener: OnCommentPanelSlideListener?) { onCommentPanelSlideListener = listener }

    /**
     * Depth-first search that skips invisible or gone subtrees and returns the first visible
     * RecyclerView.
     */
    private fun findChildRecyclerView(group: ViewGroup): RecyclerView? {
        for (i in 0 until group.childCount) {
            group.getChildAt(i).apply {
                if (this is RecyclerView && this.visibility == View.VISIBLE) {
                    childRecyclerView = this
                    return this
                } else if (this is ViewGroup && this.visibility == View.VISIBLE) {
                    findChildRecyclerView(this)?.let { return it }
                }
            }
        }

        return null
    }

    /**
     * Compares raw screen coordinates against the view's screen position plus its measured size,
     * with the edges counted as inside.
     */
    private fun isPointInView(view: View?, x: Float, y: Float): Boolean {
        if (view == null) return false
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val right = left + view.measuredWidth
        val bottom = top + view.measuredHeight
        return y in top.toFloat()..bottom.toFloat() && x in left.toFloat()..right.toFloat()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // The stored event is a pooled copy, so the previous one is recycled before it is
                // replaced.
                downEvent?.recycle()
                downEvent = MotionEvent.obtain(ev)
                downY = ev.y
                downX = ev.x
                isDragging = false
            }

            MotionEvent.ACTION_MOVE -> {
                if (shouldSlide(ev)) {
                    // The layout moves with the finger, so each event's local y already excludes
                    // the shift so far; this difference is the step since the last move: down at
                    // 100, then 130 gives 30, and the next screen step of 10 reads as 110, giving
                    // 10.
                    var offsetY = (ev.y - downY).toInt()
                    // Clamps so the panel never rises above its rest position: totalOffset 15 with
                    // a step of -40 becomes -15.
                    if (totalOffset + offsetY < 0) {
                        offsetY = -totalOffset
                    }

                    totalOffset += offsetY
                    offsetTopAndBottom(offsetY)

                    // The percent is totalOffset / dismissDistance and can exceed 1.
                    onCommentPanelSlideListener?.onSlide(
                        offsetY, totalOffset.toFloat() / dismissDistance
                    )

                    if (!isDragging) {
                        isDragging = true
                        onCommentPanelSlideListener?.onSlideStart()
                    }
                } else {
                    // Re-anchors while not dragging, so a later drag measures from here instead of
                    // from the down point.
                    downY = ev.y
                    downX = ev.x
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isDragging = false
                val offset = totalOffset
                // On dismiss the offset is kept, so the listener must hide the panel or call
                // resetOffset.
                if (offset >= dismissDistance) {
                    onCommentPanelSlideListener?.onDismiss()
                } else {
                    resetOffset()
                    // Reports the whole return trip as one negative step with 0 percent.
                    onCommentPanelSlideListener?.onSlide(-offset, 0f)
                    onCommentPanelSlideListener?.onSlideCancel()
                }
            }
        }

        // Events still reach the children; intercepting from the first drag move sends them a
        // cancel.
        return super.dispatchTouchEvent(ev)
    }

    fun resetOffset() {
        offsetTopAndBottom(-totalOffset)
        totalOffset = 0
    }

    var enableDrag = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (isDragging) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    interface OnCommentPanelSlideListener {
        fun onSlideStart()
        fun onSlideCancel()

        /**
         * 面板位置/高度/变化百分比
         */
        fun onSlide(distance: Int, percent: Float)
        fun onDismiss()
    }

    companion object {
        private const val DRAG_THRESHOLD = 20
    }


    /**
     * Maps an id to its first findViewById hit; misses are not stored, and entries stay until
     * clearViewCache.
     */
    val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) viewCache[id] = view
        }
        return view
    }
}
