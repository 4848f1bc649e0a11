/*
 * Supplies the layout and view ids for a load-more footer built from view_load_more_high. On each
 * bind it paints the loading, failure and end texts with one shared colour, which defaults to a
 * grey resource and can be replaced through setTextColor.
 */
package com.valtemex.melody.weiget.adapter.loadmore;

import com.valtemex.melody.MainApplication;
import com.valtemex.melody.R;
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder;

public class DefaultHighLoadMoreView extends LoadMoreView {

    private int mTextColor = MainApplication.getApplicationInstance().getResources().getColor(R.color.text_color_grey_8F92A1);

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more_high;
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
        // The base binding runs first, and these calls then override the text colours it leaves.
        holder.setTextColor(com.pelroza.space.R.id.tv_loading, mTextColor);
        holder.setTextColor(R.id.tv_fail, mTextColor);
        holder.setTextColor(R.id.tv_end, mTextColor);
    }


    public int getTextColor() {
        return mTextColor;
    }

    /**
     * Expects a resolved colour value; already bound views keep the old colour until convert runs
     * again.
     */
    public void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
    }
}
