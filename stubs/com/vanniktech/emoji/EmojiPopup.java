// Stand-in for the emoji library's EmojiPopup (com.vanniktech.emoji fork, not on Maven Central): a panel
// of all installed emojis shown at the bottom of the root view in place of the keyboard. Tapping an
// emoji puts its code at the EmojiEditText's cursor; the delete key removes a whole emoji code at once.
package com.vanniktech.emoji;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.vanniktech.emoji.emoji.Emoji;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike the library's popup, which splits emojis into category tabs and adds a tab of recently
 * used ones, this stub lays every installed emoji out in one seven-column grid and never records
 * recent picks.
 */
public final class EmojiPopup {
    private static final Pattern CODE_AT_END = Pattern.compile("\\[[^\\[\\]]+\\]$");

    private final View rootView;
    private final EmojiEditText editText;
    private final PopupWindow popupWindow;

    private EmojiPopup(Builder builder, EmojiEditText editText) {
        this.rootView = builder.rootView;
        this.editText = editText;
        Context context = rootView.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(builder.backgroundColor);

        final List<Emoji> emojis = EmojiManager.allEmojis();
        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        int pad = (int) (8 * density);
        grid.setPadding(pad, pad, pad, pad);
        grid.setVerticalSpacing(pad);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojis.size();
            }

            @Override
            public Object getItem(int position) {
                return emojis.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                int size = (int) (36 * density);
                view.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                view.setImageDrawable(emojis.get(position).getDrawable(parent.getContext()));
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> input(emojis.get(position)));
        content.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        ImageView backspace = new ImageView(context);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        backspace.setColorFilter(builder.iconColor);
        backspace.setPadding(pad, pad, pad * 2, pad);
        // Here each tap deletes once, whereas the library's backspace keeps deleting while it is
        // held down.
        backspace.setOnClickListener(v -> backspace());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (64 * density), (int) (44 * density));
        lp.gravity = Gravity.END;
        content.addView(backspace, lp);

        // The panel height is a fixed 260 dp here, whereas the library sizes its popup to the
        // measured keyboard height.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, (int) (260 * density));
        popupWindow.setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        if (builder.keyboardAnimationStyle != 0) {
            popupWindow.setAnimationStyle(builder.keyboardAnimationStyle);
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /** Shows the panel in place of the keyboard, or the keyboard again in place of the panel. */
    public void toggle() {
        if (isShowing()) {
            dismiss();
            editText.requestFocus();
            imm().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            show();
        }
    }

    public void show() {
        if (isShowing() || rootView.getWindowToken() == null) {
            return;
        }
        imm().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private InputMethodManager imm() {
        return (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void input(Emoji emoji) {
        Editable text = editText.getText();
        if (text == null) {
            return;
        }
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        text.replace(start, end, emoji.getUnicode());
    }

    private void backspace() {
        Editable text = editText.getText();
        int cursor = editText.getSelectionStart();
        if (text != null && cursor > 0 && cursor == editText.getSelectionEnd()) {
            Matcher m = CODE_AT_END.matcher(text.subSequence(0, cursor));
            if (m.find() && EmojiManager.find(m.group()) != null) {
                text.delete(m.start(), cursor);
                return;
            }
        }
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    public static final class Builder {
        private final View rootView;
        private int backgroundColor = 0xFFF5F5F5;
        private int iconColor = 0xFF808080;
        private int keyboardAnimationStyle;

        private Builder(View rootView) {
            this.rootView = rootView;
        }

        public static Builder fromRootView(View rootView) {
            return new Builder(rootView);
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setIconColor(int color) {
            this.iconColor = color;
            return this;
        }

        public Builder setKeyboardAnimationStyle(int animationStyle) {
            this.keyboardAnimationStyle = animationStyle;
            return this;
        }

        public EmojiPopup build(EmojiEditText editText) {
            return new EmojiPopup(this, editText);
        }
    }
}
