/*
 * Shows a calendar card of per-state counts in a five-column grid whose height follows its rows.
 * Each StateBean carries only a stateId and a count. The adapter looks up the matching state in
 * the global config to get its mood, image and name. getMediaView creates the RecyclerView that
 * setItems casts and fills, so it must be called first. The check-all link is hidden and its
 * handler does nothing.
 */
package com.valtemex.melody.weiget.ui.statistics

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.model.GlobalSettingConfig
import com.valtemex.melody.api.restapi.model.StateInfoBean
import com.valtemex.melody.api.restapi.model.staistics.StateBean
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import app.ui.calendar.CalendarCardView
import com.valtemex.melody.utils.DimenUtil

class StatisticsStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CalendarCardView<StateBean>(context, attrs, defStyleAttr) {
    override fun getTitle() = context.getString(R.string.state)

    override fun getMediaViewHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    lateinit var recyclerView: RecyclerView
    /**
     * Also hides the check-all link, in line with the empty onCheckAllClicked.
     */
    private fun setupRecyclerView() {
        recyclerView = RecyclerView(context)
        recyclerView.layoutManager = GridLayoutManager(context, 5)
        recyclerView.adapter = StateAdapter()
        (findCachedView(R.id.tv_check_all) as TextView).visibility = View.GONE
    }

    override fun setItems(items: List<StateBean>, time: Long) {
        super.setItems(items, time)
        (recyclerView.adapter as StateAdapter).setNewData(items)
    }

    override fun getMediaView(): View {
        setupRecyclerView()
        return recyclerView
    }

    inner class StateAdapter : BaseQuickAdapter<StateBean, BaseQuickViewHolder>(context, R.layout.layout_statistics_state_item
    ) {
        /**
         * Loaded once when the adapter is built; because each getMediaView call builds a new
         * adapter, a fresh lookup happens only then.
         */
        val settingConfig: GlobalSettingConfig? = MainApplication.getInstance().loadGlobalConfig()
        override fun convert(helper: BaseQuickViewHolder?, item: StateBean?) {
            helper?.itemView?.apply {
                // A null stateId becomes 0L. If no configured state has that id, state is null,
                // and the item shows the grey background, an empty image url and no name.
                val state: StateInfoBean.State? = settingConfig?.states?.firstOrNull {
                    it.id == (item?.stateId ?: 0L)
                }
                val bg = GradientDrawable()
                // The background color follows the sign of mood: below zero red, above zero
                // yellow, and zero or a missing state grey.
                bg.color = ColorStateList.valueOf(when{
                    (state?.mood ?: 0) < 0 -> {
                        this.context.resources.getColor(R.color.red_dot_ff4b87)
                    }
                    (state?.mood ?: 0) > 0 -> {
                        this.context.resources.getColor(R.color.yellow_ffc24b)
                    }
                    else -> this.context.resources.getColor(R.color.color_c9cacf)
                })
                // Rounds the v_center background by 30dp.
                bg.cornerRadius = DimenUtil.dpToPx(30f)
                findViewById<View>(R.id.v_center).background = bg
                findViewById<ImageView>(R.id.iv_mood).loadImage(
                    state?.url ?: ""
                )
                findViewById<TextView>(R.id.tv_name).text = state?.name
                // Shows the count as x and the number, for example x3; a null item shows x0.
                findViewById<TextView>(R.id.tv_count).text = "x${item?.count ?: 0}"
            }
        }

    }

    /**
     * Left empty because setupRecyclerView hides the link.
     */
    override fun onCheckAllClicked() {

    }

}
