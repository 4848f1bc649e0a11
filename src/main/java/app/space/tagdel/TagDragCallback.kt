/*
 * Lets TagDelAdapter rows be dragged up or down, with swipe turned off. Each onMove step swaps
 * adapter data at once, while the start and latest positions of the drag are recorded. They are
 * reported once through onOrderChanged when the selection state changes after a move. A selected
 * row gets a gray background, which clearView removes.
 */
package app.space.tagdel

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.pelroza.space.R
import com.valtemex.melody.utils.log.TrendLog

class TagDragCallback(open val adapter: TagDelAdapter) : ItemTouchHelper.Callback() {

    open var onOrderChanged: (Int,Int) -> Unit = {_,_ ->}

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        val swipeFlags = 0 // 不支持滑动
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    /**
     * Reset to -1 when a drag starts. When the two values are equal, nothing is reported, which
     * includes a drag that ends where it began.
     */
    private var dragFromPosition = 0
    private var dragToPosition = 0

    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        TrendLog.d("tag_order", "onMove: 开始")

        val fromPosition: Int = source.absoluteAdapterPosition
        val toPosition: Int = target.absoluteAdapterPosition
        adapter.swapItems(fromPosition, toPosition) // 调用adapter交换数据

        // The first onMove step of a drag records the start position and every step updates the
        // end position, so after a drag they hold the row's start and final positions.
        if (dragFromPosition == -1) dragFromPosition = fromPosition
        dragToPosition = toPosition



        TrendLog.d("tag_order", "onMove: 结束-$fromPosition-$toPosition")

        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // 不实现滑动删除
    }

    /**
     * Example: a row dragged from 2 to 4 gives onMove(2,3) then onMove(3,4), so from=2 and to=4.
     * When the drag ends, the IDLE call fires onOrderChanged(2,4). At drag start both values are
     * -1, so no callback fires then.
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // 开始拖动时重置记录的位置
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            dragFromPosition = -1
            dragToPosition = -1
        }

        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            try {
                viewHolder?.itemView?.setBackgroundColor(adapter.context.resources.getColor(R.color.background_gray_f6f7f9)) // 拖动时加背景
            } catch (e: Throwable) {
                // 设置背景失败时忽略
            }

        }

        super.onSelectedChanged(viewHolder, actionState)

        // 位置有变化时触发回调
        if (dragFromPosition != dragToPosition) {
            onOrderChanged(dragFromPosition, dragToPosition)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // A color of 0 is fully transparent, which removes the drag highlight from the recycled
        // view.
        viewHolder.itemView.setBackgroundColor(0) // 清除背景色
    }
}
