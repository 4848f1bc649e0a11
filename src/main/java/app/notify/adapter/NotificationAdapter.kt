/*
 * Multi-type list adapter for notifications: each entity's type picks a layout when rows are
 * created and a binder through ItemTypeMapper when they are bound.
 */
package app.notify.adapter

import android.content.Context
import com.pelroza.space.R
import com.valtemex.melody.weiget.adapter.BaseMultiItemQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

class NotificationAdapter(val context: Context): BaseMultiItemQuickAdapter<MultiItemEntity, BaseQuickViewHolder>(context,
    ArrayList()) {

    /**
     * These ints must match what ItemTypeMapper.parseItemType returns, or a type would have no
     * layout.
     */
    init {
        addItemType(0,R.layout.item_message)
        addItemType(1,R.layout.item_message_group)
        addItemType(3,R.layout.item_notify_new_follow)
        addItemType(2,R.layout.item_message_helper)
        addItemType(4,R.layout.item_notify_upcoming)
        addItemType(5,R.layout.item_notify_space)
    }

    override fun convert(holder: BaseQuickViewHolder?, entity: MultiItemEntity?) {
        entity ?: return
        holder ?: return

        // An unknown type gets no binder, so the row is left unfilled.
        ItemTypeMapper
            .findHandler(entity.type)
            ?.convert(context, holder, entity)

    }
}
