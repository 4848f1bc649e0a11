/*
 * Supplies the layout and view ids for a load-more footer built from view_load_more_comments. On
 * each bind it paints the loading, failure and end texts with one shared colour and sets a bottom
 * padding on the root view. Both values can be changed through setters and take effect on the next
 * bind.
 */
package com.valtemex.melody.weiget.adapter.loadmore;

import com.valtemex.melody.MainApplication;
import com.valtemex.melody.R;
import com.valtemex.melody.utils.DisplayUtil;
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder;

public class CommentsLoadMoreView extends LoadMoreView {
    private int mTextColor = MainApplication.getApplicationInstance().getResources().getColor(R.color.text_color_grey_8F92A1);
    /**
     * Bottom padding in pixels, defaulting to whatever DisplayUtil.dp2px returns for 40.
     */
    private int mPaddingBottom = DisplayUtil.dp2px(40f);

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more_comments;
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
        holder.setTextColor(com.pelroza.space.R.id.tv_loading, mTextColor);
        holder.setTextColor(R.id.tv_fail, mTextColor);
        holder.setTextColor(R.id.tv_end, mTextColor);
        // Left, top and right padding are forced to zero on every bind, replacing any padding the
        // layout gave them.
        holder.getView(R.id.load_more_root).setPadding(0, 0, 0, mPaddingBottom);
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * The value goes straight to setPadding, so it is in pixels.
     */
    public void setLoadMorePaddingBottom(int loadMorePaddingBottom) {
        this.mPaddingBottom = loadMorePaddingBottom;
    }

    /**
     * Takes a resolved colour value rather than a resource id.
     */
    public void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
    }
}
