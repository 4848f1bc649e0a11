// Stand-in for the emoji library's EmojiCategory (com.vanniktech.emoji fork): one tab of emojis
// (the app's DefaultEmojiCategory).
package com.vanniktech.emoji.emoji;

public interface EmojiCategory {
    Emoji[] getEmojis();

    int getIcon();

    int getCategoryName();
}
