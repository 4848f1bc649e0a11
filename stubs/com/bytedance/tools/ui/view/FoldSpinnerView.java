// Stand-in for FoldSpinnerView of Pangle's test tools (com.bytedance.tools.ui.view, not served here): a vertical
// list whose first child is a title row; tapping the title folds or unfolds the rows under it. Subclasses add
// the rows, call updateFoldState() after changing them, and hear onFoldChanged when the user folds the list.
package com.bytedance.tools.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FoldSpinnerView extends LinearLayout {
    private final TextView titleView;
    private boolean isFold;

    public FoldSpinnerView(Context context, String title, boolean isFold) {
        super(context);
        setOrientation(VERTICAL);
        this.isFold = isFold;
        titleView = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setOnClickListener(v -> {
            this.isFold = !this.isFold;
            updateFoldState();
            onFoldChanged(this.isFold);
        });
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setTitleText(title);
    }

    public void setTitleText(String title) {
        titleView.setText((isFold ? "▶ " : "▼ ") + (title == null ? "" : title));
        titleView.setTag(title);
    }

    public void setIsFold(boolean isFold) {
        this.isFold = isFold;
        updateFoldState();
    }

    /** Shows the rows under the title when unfolded, hides them when folded. */
    public void updateFoldState() {
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(isFold ? View.GONE : View.VISIBLE);
        }
        setTitleText((String) titleView.getTag());
    }

    /** Called after the user folds (true) or unfolds (false) the list. */
    public void onFoldChanged(boolean isFold) {
    }
}
