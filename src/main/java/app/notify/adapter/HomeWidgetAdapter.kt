/*
 * Binds home widget entries into a horizontal list, each showing one icon image, with a click
 * callback set by the owner. Each bind loads the icon, sets the item's left margin by its
 * position, and attaches a click listener that hands the bean to itemClickListener.
 */
package app.notify.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.melody.utils.DimenUtil
import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.HomeWidgetBean
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class HomeWidgetAdapter(context: Context): BaseQuickAdapter<HomeWidgetBean, BaseQuickViewHolder>(context,R.layout.item_home_widget) {

    /**
     * Defaults to a no-op, so taps do nothing until the owner assigns a handler.
     */
    var itemClickListener: ((HomeWidgetBean) -> Unit) = {}

    override fun convert(holder: BaseQuickViewHolder?, bean: HomeWidgetBean?) {
        holder?.itemView?.apply {
            findViewById<ShapeableImageView>(ViewIds.iv_image)?.apply {
                // A null bean or icon is passed on as an empty string rather than skipping the
                // load.
                loadImage(bean?.icon ?: "")
            }

            // only the first item gets a leading margin
            if(holder.layoutPosition == 0) {
                (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = DimenUtil.dpToPx(16)
            } else {
                (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = 0
            }

            (this)?.setOnSingleClickListenerWithAnim {
                // If the bound bean is null, the click returns early and the callback is not
                // invoked.
                itemClickListener(bean ?: return@setOnSingleClickListenerWithAnim)
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

}
