/*
 * Wraps one Emoji as an emoji-cell list entry for EmojiAdapter.
 */
package app.comment.voice

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import com.vanniktech.emoji.emoji.Emoji

data class EmojiItem(val emoji: Emoji) : MultiItemEntity(EmojiItemType.TYPE_EMOJI) {
    override fun toString(): String = "EmojiWrapper(emoji=$emoji)"
}
