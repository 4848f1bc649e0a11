/*
 * Binds each column item into the item_column layout: name, description, formatted update time,
 * shortened subscriber and play counts, and a cover image.
 */
package column.list.ui

import android.content.Context
import android.widget.ImageView
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.ColumnListBean
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class ColumnListAdapter(context: Context) :
    BaseQuickAdapter<ColumnListBean.ColumnBean, BaseQuickViewHolder>(context,
        R.layout.item_column
    ) {
    override fun convert(holder: BaseQuickViewHolder?, item: ColumnListBean.ColumnBean?) {
        // The base adapter passes a nullable holder and item, and either being null leaves the row
        // unbound.
        if (holder != null && item != null) {
            holder.setText(R.id.tv_column_name, item.name)
            holder.setText(R.id.tv_column_desc, item.desc)
            holder.setText(R.id.tv_update_time, TimeUtils.formatRoomStart(item.updateTime))
            holder.setText(R.id.tv_follows_num, NumberUtils.simplifyNumber(item.subscriberNum))
            holder.setText(R.id.tv_listeners, NumberUtils.simplifyNumber(item.playNum))
            // A null avatar becomes an empty string before loadImage, and a missing iv_cover view
            // skips loading.
            holder.getView<ImageView>(R.id.iv_cover)?.loadImage(item.avatar ?: "")
        }
    }
}
