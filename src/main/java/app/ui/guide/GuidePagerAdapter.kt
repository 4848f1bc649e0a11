/*
 * Drives a four-page guide pager in which every page uses item_guide_pager. Only the last page
 * shows the next button, and tapping it runs the onNextClick callback that the caller assigns.
 */
package app.ui.guide

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelroza.space.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class GuidePagerAdapter(val context: Context) :
    RecyclerView.Adapter<GuidePagerAdapter.GuideViewHolder>() {
    /**
     * The default does nothing. The callback is read at tap time, so assigning it after holders
     * exist still takes effect.
     */
    var onNextClick: () -> Unit = {}

    /**
     * The page count is fixed, and onBindViewHolder treats index 3 as the last page, so changing
     * the count means changing that check too.
     */
    override fun getItemCount() = 4

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuideViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_guide_pager, parent, false)
        val nextTv = view.findViewById<TextView>(com.valtemex.melody.R.id.tv_next_btn)
        // The listener is attached once per created holder, not on each bind.
        nextTv.setOnSingleClickListener {
            onNextClick.invoke()
        }
        return GuideViewHolder(view)
    }

    override fun onBindViewHolder(holder: GuideViewHolder, position: Int) {
        // 只有最后一页显示按钮
        if (position == 3) {
            holder.itemView.findViewById<TextView>(com.valtemex.melody.R.id.tv_next_btn).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(com.valtemex.melody.R.id.tv_next_btn).visibility = View.GONE
        }
    }

    class GuideViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
