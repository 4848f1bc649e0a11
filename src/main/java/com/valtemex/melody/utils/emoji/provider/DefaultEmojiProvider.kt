/*
 * Supplies the emoji library with exactly one category, a new DefaultEmojiCategory built on every
 * getCategories call.
 */
package com.valtemex.melody.utils.emoji.provider

import com.valtemex.melody.utils.emoji.category.DefaultEmojiCategory
import com.vanniktech.emoji.EmojiProvider
import com.vanniktech.emoji.emoji.EmojiCategory

class DefaultEmojiProvider : EmojiProvider {

    override fun getCategories(): Array<EmojiCategory> {
        return arrayOf(DefaultEmojiCategory())
    }
}
