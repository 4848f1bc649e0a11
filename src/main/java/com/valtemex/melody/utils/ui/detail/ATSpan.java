/*
 * A clickable text span that carries a user id, read and replaced through getValue and setValue.
 */
package com.valtemex.melody.utils.ui.detail;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ATSpan extends ClickableSpan {

    private String userId;

    public ATSpan(String userId) {
        super();
        this.userId = userId;
    }

    public String getValue() {
        return this.userId;
    }

    @Override
    public void onClick(View widget) {
        widget.getContext();
    }

    public void setValue(String userId) {
        this.userId = userId;
    }

    /**
     * super is not called, so the link color and underline that ClickableSpan would apply are
     * skipped; only red text is set.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        // 可在这里自定义span的字体颜色等样式
        ds.setColor(Color.RED);
    }

}
