// Stand-in for the emoji library's EmojiManager (com.vanniktech.emoji fork): holds the installed emoji
// set and turns the emoji codes in a text (such as "[微笑]") into pictures for the emoji views.
package com.vanniktech.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.emoji.EmojiCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmojiManager {
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static final Map<String, Emoji> BY_CODE = new LinkedHashMap<>();
    private static EmojiCategory[] categories = new EmojiCategory[0];

    private EmojiManager() {
    }

    public static synchronized void install(EmojiProvider provider) {
        categories = provider.getCategories();
        BY_CODE.clear();
        for (EmojiCategory category : categories) {
            for (Emoji emoji : category.getEmojis()) {
                BY_CODE.put(emoji.getUnicode(), emoji);
            }
        }
    }

    static synchronized List<Emoji> allEmojis() {
        return Collections.unmodifiableList(new ArrayList<>(BY_CODE.values()));
    }

    static synchronized Emoji find(String code) {
        return BY_CODE.get(code);
    }

    /** Puts an emoji picture of the given size over every known emoji code in text. */
    static void replaceWithImages(Context context, Spannable text, int size) {
        if (text == null || BY_CODE.isEmpty()) {
            return;
        }
        for (EmojiSpan old : text.getSpans(0, text.length(), EmojiSpan.class)) {
            text.removeSpan(old);
        }
        Matcher m = CODE.matcher(text);
        while (m.find()) {
            Emoji emoji = find(m.group());
            if (emoji == null) {
                continue;
            }
            Drawable drawable = emoji.getDrawable(context);
            drawable.setBounds(0, 0, size, size);
            text.setSpan(new EmojiSpan(drawable), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    static final class EmojiSpan extends ImageSpan {
        EmojiSpan(Drawable drawable) {
            super(drawable, ALIGN_BOTTOM);
        }
    }
}
