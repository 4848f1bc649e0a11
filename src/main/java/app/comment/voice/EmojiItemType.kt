/*
 * View type keys that tie list entries to EmojiAdapter's two layouts.
 */
package app.comment.voice

object EmojiItemType {
    const val TYPE_EMOJI = 0
    const val TYPE_EMOJI_TITLE = 1
}
