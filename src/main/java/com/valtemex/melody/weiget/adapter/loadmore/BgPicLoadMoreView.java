/*
 * Supplies the layout and view ids for a load-more footer and, on each bind, paints its loading,
 * failure and end texts with one grey colour. The end text is then rebuilt from a string resource
 * in which one fixed character range becomes a red, non-underlined link. Tapping that link
 * forwards to the callback given through setClickListener.
 */
package com.valtemex.melody.weiget.adapter.loadmore;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.valtemex.melody.MainApplication;
import com.valtemex.melody.R;
import com.valtemex.melody.utils.log.StringManifest;
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder;

import androidx.annotation.NonNull;

public class BgPicLoadMoreView extends LoadMoreView {
    /**
     * Both colours are resolved once, when the instance is built, through the application
     * instance, so that instance must already exist.
     */
    private int mTextColor = MainApplication.getApplicationInstance().getResources().getColor(R.color.text_color_9699a1);
    private int mRedTextColor = MainApplication.getApplicationInstance().getResources().getColor(R.color.red_dot_ff4b87);

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more_bg_choose;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    public int getLoadEndViewId() {
        return R.id.load_more_end_view;
    }

    @Override
    public void convert(BaseQuickViewHolder holder) {
        super.convert(holder);
        // The loading text's id comes from a different R class than the fail and end ids.
        holder.setTextColor(com.pelroza.space.R.id.tv_loading, mTextColor);
        holder.setTextColor(R.id.tv_fail, mTextColor);
        holder.setTextColor(R.id.tv_end, mTextColor);
        TextView textView = holder.itemView.findViewById(R.id.tv_end);
        SpannableString spannableString = new SpannableString(StringManifest.toXmlString(R.string.all_is_none));
        // Tapping the span calls listener directly, so setClickListener must have been given a
        // non-null callback before the end text can be tapped.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                listener.onClick();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The base call applies the default link styling first, and the two lines after it
                // override that colour and underline; swapping the order would lose the override.
                super.updateDrawState(ds);
                ds.setColor(mRedTextColor);
                ds.setUnderlineText(false);
            }
        };
        // The span covers characters 7 to 10 of the resource text, since the end index 11 is
        // exclusive, so that text must be at least 11 characters long or setSpan throws.
        spannableString.setSpan(clickableSpan, 7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Size 12 is in scaled pixels; without LinkMovementMethod, taps on the text never reach
        // the ClickableSpan.
        textView.setTextSize(12);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.setText(R.id.tv_end, spannableString);
    }

    /**
     * Stays null until setClickListener is called.
     */
    public LoadMoreViewClickCallback listener;

    public void setClickListener(LoadMoreViewClickCallback listener) {
        this.listener = listener;
    }
}
