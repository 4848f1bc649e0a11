// Stand-in for the emoji library's EmojiProvider (com.vanniktech.emoji fork): the emoji set installed with
// EmojiManager.install (the app's DefaultEmojiProvider).
package com.vanniktech.emoji;

import com.vanniktech.emoji.emoji.EmojiCategory;

public interface EmojiProvider {
    EmojiCategory[] getCategories();
}
