// Stand-in for the emoji library fork's Emoji (com.vanniktech.emoji, a fork of com.vanniktech:emoji
// with text emojis; the app also imports it renamed as lib.emoji.Emoji): one emoji written in text as a
// code such as "[微笑]" (unicode) with its name ("微笑"). The fork's pictures are not here, so its
// drawable shows the name in a small rounded badge.
package com.vanniktech.emoji.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.vanniktech.emoji.EmojiDrawable;

public class Emoji {
    private final String unicode;
    private final String name;

    public Emoji(String unicode, String name) {
        this.unicode = unicode;
        this.name = name;
    }

    /** The code the emoji is written as in text. */
    public String getUnicode() {
        return unicode;
    }

    public String getName() {
        return name;
    }

    public Drawable getDrawable(Context context) {
        return new EmojiDrawable(context, name != null ? name : unicode);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emoji && unicode != null && unicode.equals(((Emoji) o).unicode);
    }

    @Override
    public int hashCode() {
        return unicode != null ? unicode.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Emoji(" + unicode + ")";
    }
}
