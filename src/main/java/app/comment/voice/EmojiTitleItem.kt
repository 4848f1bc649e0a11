/*
 * Wraps a section title string as a title-row entry for EmojiAdapter.
 */
package app.comment.voice

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

data class EmojiTitleItem(val text: String) : MultiItemEntity(EmojiItemType.TYPE_EMOJI_TITLE) {
    override fun toString(): String = "EmojiTitleWrapper(text=$text)"
}
