/*
 * Shows a calendar card of tags with their counts in a vertical list that grows with its content.
 * getMediaView creates the RecyclerView before setupRecyclerView sets it up, and setItems later
 * fills its adapter. Tapping a tag opens its detail page, using the space settings reached through
 * the main activity. Check-all opens the statistics list with type 3 for the selected time.
 */
package com.valtemex.melody.weiget.ui.statistics

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.model.staistics.TagBean
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.utils.FixLinearLayoutManager
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import app.ui.calendar.CalendarCardView
import com.valtemex.melody.utils.DimenUtil

class StatisticsTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CalendarCardView<TagBean>(context, attrs, defStyleAttr) {

    lateinit var recyclerView: RecyclerView

    private fun setupRecyclerView() {
        recyclerView.layoutManager = FixLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = TagAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                openTagDetail(adapter, view, position)
            }
        }
    }

    private fun openTagDetail(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Stops silently if MainActivity is not on the activity stack. A missing space fragment,
        // zone detail or tag name also ends the tap with no navigation.
        val activity =
            ActivityStackManager.findActivity(MainActivity::class.java.name) as? MainActivity
                ?: return
        val fragment = activity.getSpaceFragment()
        fragment?.let {
            val zoneDetail = it.getSzoneDetail()
            zoneDetail?.let { config ->
                val tagBean = (recyclerView.adapter as TagAdapter).data[position]
                Routers.toTagDetail(
                    context,
                    tagBean.tagName ?: return,
                    config.id,
                    config.mainColor,
                    false,
                    config.setting
                )
            }
        }
    }

    override fun onCheckAllClicked() {
        // Type 3 selects this card's list, where the image card passes 0.
        Routers.toStatisticsList(context, 3, mCurrentSelectedTime)
    }

    override fun setItems(items: List<TagBean>, time: Long) {
        super.setItems(items, time)
        (recyclerView.adapter as TagAdapter).setNewData(items)
    }

    override fun getMediaView(): View {
        // Must come before setupRecyclerView, which sets its layout manager and adapter on this
        // lateinit field.
        recyclerView = RecyclerView(context)
        setupRecyclerView()
        return recyclerView
    }

    override fun getTitle(): String = context.getString(R.string.tag)


    override fun getMediaViewHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    inner class TagAdapter :
        BaseQuickAdapter<TagBean, BaseQuickViewHolder>(context, R.layout.layout_statistics_tag_item
        ) {
        override fun convert(helper: BaseQuickViewHolder?, item: TagBean?) {
            // Each row gets an 8dp bottom margin except the last, which gets 0, so the list has no
            // trailing gap. It is set on every bind because rows are recycled.
            helper?.itemView?.apply {
                findViewById<TextView>(R.id.tv_tag).text = item?.tagName
                findViewById<TextView>(R.id.tv_tag_count).text = "x${item?.count ?: 0}"
                (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                    if (helper.layoutPosition != itemCount - 1) DimenUtil.dp(8)
                    else 0
            }
        }
    }
}
