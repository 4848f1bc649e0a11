/*
 * Binds a column's cover, name, description and formatted update time into a row. It colors the
 * name differently when the column's id matches the id stored under LAST_CREATE_COLUMN_ID.
 */
package app.ui.adapter.choose

import android.content.Context
import android.widget.ImageView
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.ColumnListBean
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class ColumnAdapter(context: Context) :
    BaseQuickAdapter<ColumnListBean.ColumnBean, BaseQuickViewHolder>(context, R.layout.item_choose_column) {

    override fun convert(helper: BaseQuickViewHolder?, item: ColumnListBean.ColumnBean?) {
        // A null helper or item leaves the row unbound.
        if (helper == null || item == null) {
            return
        }
        val imageView = helper.getView<ImageView>(R.id.iv_cover)
        imageView.loadImage(item.avatar)
        helper.setText(R.id.tv_column_name, item.name)
        helper.setText(R.id.tv_column_desc, item.desc)
        helper.setText(R.id.tv_update_time, TimeUtils.formatRoomDate(item.updateTime))

        // The stored id is read again on every bind, so the highlight follows the latest stored
        // value. It falls back to 0 when nothing is stored.
        val id = KVPrefs.getLong("LAST_CREATE_COLUMN_ID", 0L)
        // The first color marks only the row whose id matches. Every other row gets the second
        // color.
        helper.setTextColor(
            R.id.tv_column_name,
            if (item.id == id) {
                0xFFF99CDC.toInt()
            } else {
                0xFF1E1F20.toInt()
            }
        )
    }
}
