/*
 * Binds a mixed list of user rows, AI user rows and section titles in a multi-type RecyclerView
 * adapter. The init block pairs each view-type code with a layout. convert then chooses how to
 * fill a row by the item's runtime class, not by that code. The adapter starts with an empty list,
 * and the context is kept for resolving formatted strings.
 */
package app.comment.voice

import android.content.Context
import android.widget.ImageView
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.FFBean
import com.valtemex.melody.api.restapi.model.MultiTypeTitleItem
import com.valtemex.melody.api.restapi.model.ai.AiUserAtBean
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.weiget.adapter.BaseMultiItemQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import java.util.ArrayList

class UserAtAdapter(val context: Context) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseQuickViewHolder>(context, ArrayList()) {

    /**
     * View-type codes that init maps to layouts.
     */
    companion object {
        const val TYPE_USER = 0
        const val TYPE_USER_ALT = 1
        const val TYPE_TITLE = 2
        const val TYPE_AI_USER = 3
    }

    init {
        addItemType(TYPE_USER, R.layout.item_user_at)
        // Both user codes inflate the same item_user_at layout, so rows under either code look
        // identical.
        addItemType(TYPE_USER_ALT, R.layout.item_user_at)
        addItemType(TYPE_TITLE, R.layout.item_multi_type_title)
        addItemType(TYPE_AI_USER, R.layout.item_user_at_ai)
    }

    override fun convert(holder: BaseQuickViewHolder?, item: MultiItemEntity?) {
        // Dispatch is on the item's class, so an FFBean takes this branch whichever user code it
        // carries.
        when (item) {
            is FFBean -> {
                holder?.let {
                    it.getView<ImageView>(R.id.iv_avatar)
                        .loadImage(item.avatar ?: "", R.mipmap.placeholder_avatar)
                }
                holder?.setText(R.id.tv_guest_name, item.nickname)

                // The description is cleared explicitly because a recycled holder would otherwise
                // keep the previous row's id text.
                if (item.slothId.isNullOrEmpty()) {
                    holder?.setText(R.id.tv_guest_desc, "")
                } else {
                    holder?.setText(R.id.tv_guest_desc, context.getString(R.string.with_id, item.slothId))
                }
            }

            is AiUserAtBean -> {
                holder?.let {
                    it.getView<ImageView>(R.id.iv_avatar)
                        .loadImage(item.avatar ?: "", R.mipmap.placeholder_avatar)
                }
                holder?.setText(R.id.tv_guest_name, item.nickname)

                if (item.slothId.isNullOrEmpty()) {
                    holder?.setText(R.id.tv_guest_desc, "")
                } else {
                    holder?.setText(R.id.tv_guest_desc, context.getString(R.string.with_id, item.slothId))
                }

                // AI rows also show a cost label, built by concatenating costAiPoints between
                // fixed literal text.
                holder?.setText(R.id.tv_ai_point, "消耗" + item.costAiPoints + "AI点数")
            }

            else -> {
                // Any item that is neither user class is treated as a title row.
                holder?.setText(R.id.tv_title, (item as MultiTypeTitleItem).title)
            }
        }
    }
}
