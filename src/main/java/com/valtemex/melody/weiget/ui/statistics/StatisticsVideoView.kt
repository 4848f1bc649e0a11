/*
 * Shows the video section of a statistics panel by reusing the image-card list of
 * StatisticsImageView. It builds its own RecyclerView with the card layout manager and adapter,
 * and sends item clicks to the video watcher screen. The overridden title, check-all action and
 * isVideo flag let the parent class render this variant.
 */
package com.valtemex.melody.weiget.ui.statistics

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.model.CardMediaBean
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter

class StatisticsVideoView: StatisticsImageView {
    constructor(context: Context):super(context)
    constructor(context: Context, attributeSet: AttributeSet?):super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int):super(context, attributeSet, defStyle)

    private fun openVideoWatcher(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The item is read from the RecyclerView's own adapter, not from the adapter argument.
        // This relies on initRecyclerView having installed a CardImageAdapter, and position must
        // index into its data.
        val imageAdapter = recyclerView.adapter as CardImageAdapter
        val cardMediaBean: CardMediaBean = imageAdapter.data[position]
        val url = cardMediaBean.url
        val thumb = cardMediaBean.thumb
        Routers.toVideoWatcherStatistics(context, url, thumb, view, cardMediaBean.width, cardMediaBean.height, cardMediaBean.spaceId, cardMediaBean.postId)
    }

    override fun onCheckAllClicked() {
        Routers.toStatisticsList(context, 1, mCurrentSelectedTime)
    }

    override fun getTitle(): String {
        return context.getString(R.string.video_)
    }

    override fun initRecyclerView() {
        recyclerView = RecyclerView(context)
        recyclerView.layoutManager = CardImageLayoutManager()
        recyclerView.adapter = CardImageAdapter().apply {
            setOnItemClickListener(::openVideoWatcher)
        }
    }

    override fun isVideo(): Boolean {
        return true
    }
}
