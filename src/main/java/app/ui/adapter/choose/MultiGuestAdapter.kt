/*
 * Shows a list that mixes guest rows and title rows, choosing each row's layout by the item's
 * type. Both guest types share one layout and bind the avatar, the nickname and the ID text. The
 * check icon follows the item's isSelected flag. Title rows bind only their title. showCheckBox is
 * fixed at construction and decides whether setGone is applied to the check view.
 */
package app.ui.adapter.choose

import android.content.Context
import android.widget.ImageView
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.GuestListBean
import com.valtemex.melody.api.restapi.model.MultiTypeTitleItem
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.weiget.adapter.BaseMultiItemQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

/**
 * 主播列表多类型Adapter
 */
class MultiGuestAdapter(val context: Context, private val showCheckBox: Boolean = true) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseQuickViewHolder>(context, arrayListOf()) {

    companion object {
        // 主播
        const val TYPE_GUEST = 0

        const val TYPE_GUEST_SELECTED = 1

        // 头部
        const val TYPE_TITLE = 2
    }

    /**
     * Registers a layout for each type. Both guest types use item_guest.
     */
    init {
        addItemType(TYPE_GUEST, R.layout.item_guest)
        addItemType(TYPE_GUEST_SELECTED, R.layout.item_guest)
        addItemType(TYPE_TITLE, R.layout.item_multi_type_title)
    }

    fun isShowCheckBox() = showCheckBox

    override fun convert(helper: BaseQuickViewHolder?, item: MultiItemEntity?) {
        if (helper == null) return
        // Every type other than the two guest types goes to the title branch, where the item must
        // be a MultiTypeTitleItem.
        when (item?.type) {
            TYPE_GUEST, TYPE_GUEST_SELECTED -> {
                // Items of either guest type must be GuestsBean for this cast.
                val guestsBean = item as GuestListBean.GuestsBean
                helper.run {
                    val imageView = getView<ImageView>(R.id.iv_avatar)
                    imageView.loadImage(
                        guestsBean.avatar ?: "",
                        R.mipmap.placeholder_avatar
                    )
                    setText(R.id.tv_guest_name, guestsBean.nickname)
                    // A null slothId is formatted into with_id as an empty string.
                    setText(R.id.tv_guest_desc, context.getString(R.string.with_id, guestsBean.slothId ?: ""))

                    if (!showCheckBox) {
                        setGone(R.id.iv_check, false)
                    }

                    getView<ImageView>(R.id.iv_check).isSelected = guestsBean.isSelected
                    // Selected items show small_check. Other items clear the image by passing
                    // resource 0.
                    getView<ImageView>(R.id.iv_check).setImageResource(if (guestsBean.isSelected) R.mipmap.small_check else 0)
                }
            }
            else -> {
                val titleItem = item as MultiTypeTitleItem
                helper.run {
                    setText(R.id.tv_title, titleItem.title)
                }
            }
        }
    }
}
