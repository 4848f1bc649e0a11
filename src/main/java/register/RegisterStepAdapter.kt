/*
 * Shows registration steps as title and description rows. Each entity passes its RegisterItemTypes
 * id to MultiItemEntity, and the init block maps those same ids to layouts. convert then chooses
 * the branch by the entity's class rather than by its type id. Entities of any other class are
 * left unbound.
 */
package register

import android.content.Context
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.weiget.adapter.BaseMultiItemQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

class RegisterStepAdapter(val context: Context) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseQuickViewHolder>(context, arrayListOf()) {

    init {
        addItemType(RegisterItemTypes.getTitleType(), R.layout.item_register_step)
        addItemType(RegisterItemTypes.getDescType(), R.layout.item_register_desc)
    }

    override fun convert(holder: BaseQuickViewHolder?, item: MultiItemEntity?) {
        when (item) {
            is TitleEntity -> {
                holder?.itemView?.apply { findViewById<TextView>(ViewIds.tv_title).text = item.text }
            }
            is DescEntity -> {
                holder?.itemView?.apply { findViewById<TextView>(ViewIds.tv_desc).text = item.text }
            }
        }
    }
}
