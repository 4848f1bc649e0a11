// Stand-in for the emoji library fork's EmojiEditText (com.vanniktech.emoji fork, not on Maven Central):
// an EditText that shows the emoji codes typed or inserted into it as emoji pictures, while its text
// keeps the codes (subclassed by the app's CustomEmojiEditText and MentionEditText).
package com.vanniktech.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EmojiEditText extends AppCompatEditText {

    public EmojiEditText(Context context) {
        super(context);
        watchEmojis();
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        watchEmojis();
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        watchEmojis();
    }

    private void watchEmojis() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                EmojiManager.replaceWithImages(getContext(), s, (int) (getTextSize() * 1.2f));
            }
        });
        Editable current = getText();
        if (current != null) {
            EmojiManager.replaceWithImages(getContext(), current, (int) (getTextSize() * 1.2f));
        }
    }
}
