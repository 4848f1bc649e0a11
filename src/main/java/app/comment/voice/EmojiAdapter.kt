/*
 * Shows an emoji picker list that mixes emoji cells and section titles, choosing each row's layout
 * from the entry's view type and passing emoji taps to a callback set by the caller.
 */
package app.comment.voice

import android.content.Context
import com.pelroza.space.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.adapter.BaseMultiItemQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import com.vanniktech.emoji.emoji.Emoji

class EmojiAdapter(val context: Context) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseQuickViewHolder>(context, ArrayList()) {

    /**
     * Each view type maps to its own layout, so every entry must carry one of these two types.
     */
    init {
        addItemType(EmojiItemType.TYPE_EMOJI, R.layout.item_emoji)
        addItemType(EmojiItemType.TYPE_EMOJI_TITLE, R.layout.item_emoji_title)
    }

    /**
     * Defaults to a no-op; the owner replaces it to receive the tapped emoji.
     */
    var onEmojiClick: (Emoji) -> Unit = {}

    override fun convert(helper: BaseQuickViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            EmojiItemType.TYPE_EMOJI -> {
                // The cast holds because EmojiItem always reports TYPE_EMOJI.
                val emojiItem = item as EmojiItem
                helper.setImageDrawable(R.id.iv_emoji, emojiItem.emoji.getDrawable(context))
                helper.itemView.setOnSingleClickListener {
                    onEmojiClick(emojiItem.emoji)
                }
            }
            EmojiItemType.TYPE_EMOJI_TITLE -> {
                val titleItem = item as EmojiTitleItem
                helper.setText(R.id.tv_title, titleItem.text)
            }
        }
    }
}
