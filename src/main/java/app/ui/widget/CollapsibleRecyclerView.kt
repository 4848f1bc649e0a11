/*
 * Expands the first visible item of a vertical list to scaleFactor times a fixed collapsed height,
 * and lets the user drag it back down. When scrolling settles, onScrollStateChanged schedules
 * expandItemAtPosition one second later if that item is at about the collapsed height. A new drag
 * or fling removes the pending runnable. A touch that starts while expandedView is taller than
 * collapsed enters dragging mode, onTouchEvent resizes the view through applyDragHeight, and
 * release either grows it back to full height or collapses it. expandedView, dragging, touchStartY
 * and startHeight carry this gesture state from the down event through the move and up events.
 */
package app.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelroza.space.R
import kotlin.math.abs

class CollapsibleRecyclerView : RecyclerView {

    /**
     * This is the item currently expanded or being dragged. It is null when nothing is expanded
     * and is cleared whenever a collapse starts or is found complete.
     */
    private var expandedView: View? = null

    /**
     * This is zero until the view is attached, then read from a dimension resource. Every height
     * limit in this class is derived from it.
     */
    private var collapsedHeight = 0

    private var touchStartY = 0f

    private var startHeight = 0

    /**
     * Only the expand animation is stored here, so that a new touch can cancel it.
     */
    private var animator: ValueAnimator? = null

    private var dragging = false

    private val handler = Handler(Looper.getMainLooper())

    var runnable: Runnable? = null

    /**
     * The expanded height is collapsedHeight times this value, so 2 with a 100px collapsed height
     * gives 200px.
     */
    var scaleFactor: Int = 2

    companion object {

        /**
         * The holder is looked up when the runnable fires. If that item is no longer laid out, the
         * holder is null and expandItem returns without changing anything.
         */
        private fun expandItemAtPosition(recyclerView: CollapsibleRecyclerView, position: Int) {
            // 获取 ViewHolder 并展开
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
            recyclerView.expandItem(viewHolder?.itemView)
        }

        /**
         * Each frame writes the animated Int into layoutParams.height, and requestLayout makes the
         * new height take effect.
         */
        private fun applyCollapseHeight(view: View, animation: ValueAnimator) {
            val value = animation.animatedValue as Int
            val params = view.layoutParams
            params.height = value
            view.requestLayout()
        }

        /**
         * This does the same per-frame height update as applyCollapseHeight, for the expand
         * animation.
         */
        private fun applyExpandHeight(view: View, animation: ValueAnimator) {
            val value = animation.animatedValue as Int
            val params = view.layoutParams
            params.height = value
            view.requestLayout()
        }
    }


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        collapsedHeight =
            resources.getDimension(R.dimen.home_card_normal_height).toInt()
    }


    /**
     * This only delegates to RecyclerView.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val y = e.y
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch stops an expansion in progress, so the drag starts from the height
                // last set.
                if (animator?.isRunning == true) {
                    animator?.cancel()
                }
                val view = expandedView
                var height = view?.layoutParams?.height ?: 0
                // Only a view taller than collapsed can be dragged. Returning false means the list
                // does not intercept this down event.
                if (expandedView != null && height > collapsedHeight) {
                    dragging = true
                    touchStartY = y
                    startHeight = height
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val y = e.y
        when (e.action) {
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) return super.onTouchEvent(e)
                // A positive delta means the finger moved up. Starting at 200 with collapsedHeight
                // 100, moving up 60px sets the height to 140.
                val delta = touchStartY - y
                // 随拖动缩小高度
                applyDragHeight(expandedView, delta)
                // 如果回到了初始态
                if ((expandedView?.layoutParams?.height ?: 0f) == collapsedHeight) {
                    // Once the drag reaches collapsedHeight, the gesture state is cleared and the
                    // event is passed on as a down, so the list treats the rest of the gesture as
                    // a new scroll.
                    animator?.cancel()
                    dragging = false
                    expandedView = null
                    // 重置 action 让后续 RecyclerView 正常接收滚动事件
                    e.action = MotionEvent.ACTION_DOWN
                    return super.onTouchEvent(e)
                }
                // While the drag continues, returning false keeps the list from scrolling with
                // this move.
                return false
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The non-null check here is what lets the following lines dereference
                // expandedView.
                if (dragging && expandedView != null) {
                    // 松手时若拖动距离超过一半，则回弹到原状，否则回到展开态
                    val currentHeight = expandedView!!.layoutParams.height
                    // Release point halfway between the collapsed and expanded heights. For
                    // example, with collapsedHeight 100 and scaleFactor 2, the range is 100 to 200 and
                    // the threshold is 50. A height of 150 or more springs back to expanded, and
                    // anything below collapses.
                    if (currentHeight - collapsedHeight >= (collapsedHeight * scaleFactor - collapsedHeight) / 2) {
                        expandItem(expandedView)
                    } else {
                        animateBack(expandedView)
                    }
                }
            }
        }
        // 如果正在拖动，不让 RecyclerView 消费
        if (dragging) return false
        // Touches outside a drag, and any up or cancel once the drag state is cleared, get normal
        // list handling.
        return super.onTouchEvent(e)
    }

    /**
     * The new height is startHeight - delta, clamped between collapsedHeight and collapsedHeight *
     * scaleFactor. A downward drag stops at the expanded height and an upward drag stops at the
     * collapsed height.
     */
    private fun applyDragHeight(view: View?, delta: Float) {
        if (view == null) return
        val params = view.layoutParams
        // 新高度 = startHeight - delta
        val newHeight = if (startHeight - delta <= collapsedHeight) {
            collapsedHeight
        } else {
            if (startHeight - delta > collapsedHeight * scaleFactor) collapsedHeight * scaleFactor else (startHeight - delta).toInt()
        }
        params.height = newHeight
        view.requestLayout()
    }

    private fun animateBack(view: View?) {
        if (view == null) return
        val current = view.height
        // view.height is the laid-out size, and the one-pixel tolerance treats 101 as already
        // collapsed when collapsedHeight is 100.
        if (current <= collapsedHeight + 1) { // 已经回到原状
            dragging = false
            expandedView = null
            return
        }
        // The animation starts from the height last set by dragging. This animator is local, so
        // unlike the one in expandItem it is not stored in this.animator.
        val animator = ValueAnimator.ofInt(view.layoutParams.height, collapsedHeight)
        animator.duration = 400
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { application -> applyCollapseHeight(view, application) }
        animator.start()
        // State is cleared as soon as the collapse starts, so a touch during the collapse is not
        // treated as a drag of this view.
        dragging = false
        expandedView = null
    }

    /**
     * An item already at collapsedHeight * scaleFactor or taller is only recorded as expanded, with no
     * animation.
     */
    private fun expandItem(view: View?) {
        if (view == null) return
        val current = view.height
        if (current >= collapsedHeight * scaleFactor) {
            expandedView = view
            return
        }
        // The view grows from its current layout height to collapsedHeight * scaleFactor over 400
        // ms.
        val animator = ValueAnimator.ofInt(view.layoutParams.height, collapsedHeight * scaleFactor)
        animator.duration = 400
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { application -> applyExpandHeight(view, application) }
        animator.start()
        this.animator = animator
        // Scrolling by the item's y offset moves its top edge to the top of the list while it
        // grows.
        smoothScrollBy(0, view.y.toInt())
        expandedView = view
    }


    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)

        when (state) {

            SCROLL_STATE_IDLE -> {
                // 获取第一个可见的 item 的位置
                val layoutManager = this.layoutManager as? LinearLayoutManager
                // Position 0 is used when the layout manager is not a LinearLayoutManager.
                val lastVisiblePosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
                val height = findViewHolderForAdapterPosition(lastVisiblePosition)?.itemView?.layoutParams?.height ?: 0
                // 检查第一个可见 item 的高度
                if (height >= collapsedHeight - 1) {
                    val lastItemView = findViewHolderForAdapterPosition(lastVisiblePosition)?.itemView?.layoutParams?.height ?: 0
                    if (lastItemView <= collapsedHeight + 1) {
                        // 如果第一个可见 item 处于原始高度，延迟展开它
                        this.runnable = Runnable {
                            expandItemAtPosition(
                                this@CollapsibleRecyclerView, lastVisiblePosition
                            )
                        }
                        // The one-second delay gives a new drag or fling time to cancel the
                        // expansion.
                        handler.postDelayed(runnable!!, 1000)

                    }
                }
            }

            SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING -> {
                // 如果正在触摸滚动或惯性滚动，取消之前设置的自动吸附
                if (runnable != null) {
                    handler.removeCallbacks(runnable!!)
                }
            }
        }
    }
}
