// Stand-in for MagicIndicator's CommonNavigator (net.lucode.hackware.magicindicator, JitPack only): a tab
// strip. It lays out the adapter's title views in a row (scrollable, or spread evenly in adjust mode),
// draws the adapter's indicator over them, and moves both with the pager: titles hear
// onSelected/onDeselected and how far the pager has entered or left them, the strip scrolls to keep the
// current tab in view.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Only adjust mode and skim-over can be set here; the library's CommonNavigator also has options
 * such as scroll pivot, follow-touch, smooth scroll, left and right padding and indicator-on-top,
 * which this stub lacks.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_SETTLING = 2;

    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private boolean skimOver;
    private boolean attached;

    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private final List<PositionData> positions = new ArrayList<>();

    private int totalCount;
    private int selectedIndex;
    private int lastIndex;
    private int scrollState = SCROLL_STATE_IDLE;
    private float lastOffsetSum;
    /** How far (0..1) the pager stands on each tab, so only changes are told to the titles. */
    private float[] enterPercents = new float[0];

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            build();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        if (attached) {
            build();
        }
    }

    /** In adjust mode the tabs share the strip's width equally and the strip does not scroll. */
    public boolean isAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        // The tabs are rebuilt at once when attached; the library's setAdjustMode only stores the
        // flag, so there it must be set before the navigator is attached.
        this.adjustMode = adjustMode;
        if (attached) {
            build();
        }
    }

    /**
     * When a pager jumps over several tabs, skim-over lets each tab passed on the way light up in turn;
     * without it only the tab left and the tab reached change.
     */
    public boolean isSkimOver() {
        return skimOver;
    }

    public void setSkimOver(boolean skimOver) {
        this.skimOver = skimOver;
    }

    public IPagerTitleView getPagerTitleView(int index) {
        if (titleContainer == null || index < 0 || index >= titleContainer.getChildCount()) {
            return null;
        }
        View child = titleContainer.getChildAt(index);
        return child instanceof IPagerTitleView ? (IPagerTitleView) child : null;
    }

    public IPagerIndicator getPagerIndicator() {
        return indicator;
    }

    @Override
    public void onAttachToMagicIndicator() {
        attached = true;
        build();
    }

    @Override
    public void onDetachFromMagicIndicator() {
        attached = false;
    }

    @Override
    public void notifyDataSetChanged() {
        build();
    }

    private void build() {
        removeAllViews();
        positions.clear();
        scrollView = null;
        indicator = null;
        Context context = getContext();
        totalCount = adapter == null ? 0 : adapter.getCount();
        enterPercents = new float[totalCount];
        java.util.Arrays.fill(enterPercents, Float.NaN); // not told yet: the first state is told to every title

        FrameLayout content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        if (adjustMode) {
            content.addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
            scrollView.setFillViewport(true);
            content.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        for (int i = 0; i < totalCount; i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            // A title that is not a View is replaced by a blank View, so child indexes keep
            // matching adapter indexes; the library skips such titles and adds nothing.
            View view = title instanceof View ? (View) title : new View(context);
            LinearLayout.LayoutParams lp;
            ViewGroup.LayoutParams given = view.getLayoutParams();
            if (adjustMode) {
                // The weight is fixed at 1 here; the library asks the adapter's getTitleWeight for
                // each tab, which gives 1 unless overridden.
                lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            } else if (given instanceof LinearLayout.LayoutParams) {
                lp = (LinearLayout.LayoutParams) given;
            } else {
                lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            titleContainer.addView(view, lp);
        }

        if (adapter != null) {
            indicator = adapter.getIndicator(context);
            if (indicator instanceof View) {
                // The indicator is added after the titles, so it draws over them; the library puts
                // it beneath the titles unless setIndicatorOnTop(true) is called.
                content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }

        if (totalCount > 0) {
            selectedIndex = Math.max(0, Math.min(selectedIndex, totalCount - 1));
            lastIndex = selectedIndex;
            lastOffsetSum = selectedIndex;
            for (int i = 0; i < totalCount; i++) {
                IPagerTitleView title = getPagerTitleView(i);
                if (title == null) {
                    continue;
                }
                if (i == selectedIndex) {
                    title.onSelected(i, totalCount);
                } else {
                    title.onDeselected(i, totalCount);
                }
            }
            settleOn(selectedIndex);
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) {
            return;
        }
        positions.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            positions.add(positionOf(titleContainer.getChildAt(i)));
        }
        if (indicator != null) {
            indicator.onPositionDataProvide(positions);
            if (scrollState == SCROLL_STATE_IDLE) {
                indicator.onPageScrolled(selectedIndex, 0f, 0);
            }
        }
        if (scrollState == SCROLL_STATE_IDLE) {
            scrollToTab(selectedIndex, 0f, false);
        }
    }

    private static PositionData positionOf(View v) {
        PositionData data = new PositionData();
        data.left = v.getLeft();
        data.top = v.getTop();
        data.right = v.getRight();
        data.bottom = v.getBottom();
        int innerLeft = data.left + v.getPaddingLeft();
        int innerRight = data.right - v.getPaddingRight();
        float textWidth = -1f;
        // Content bounds come from measuring the text of any TextView or ClipPagerTitleView,
        // centred in the padded area; the library takes them only from title views implementing
        // IMeasurablePagerTitleView and uses the full bounds otherwise.
        if (v instanceof ClipPagerTitleView) {
            textWidth = ((ClipPagerTitleView) v).measureTextWidth();
        } else if (v instanceof TextView) {
            TextView tv = (TextView) v;
            Paint paint = tv.getPaint();
            textWidth = paint.measureText(tv.getText() == null ? "" : tv.getText().toString());
        }
        if (textWidth >= 0 && innerRight > innerLeft) {
            int center = (innerLeft + innerRight) / 2;
            int half = (int) Math.min(textWidth / 2f, (innerRight - innerLeft) / 2f);
            data.contentLeft = center - half;
            data.contentRight = center + half;
        } else {
            data.contentLeft = data.left;
            data.contentRight = data.right;
        }
        data.contentTop = data.top + v.getPaddingTop();
        data.contentBottom = data.bottom - v.getPaddingBottom();
        return data;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (totalCount == 0) {
            return;
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        scrollToTab(position, positionOffset, false);

        float offsetSum = position + positionOffset;
        boolean leftToRight = offsetSum >= lastOffsetSum;
        lastOffsetSum = offsetSum;
        float[] target = new float[totalCount];
        boolean jump = !skimOver && scrollState == SCROLL_STATE_SETTLING && Math.abs(selectedIndex - lastIndex) > 1;
        if (jump) {
            float travelled = Math.abs(offsetSum - lastIndex) / Math.abs(selectedIndex - lastIndex);
            travelled = Math.max(0f, Math.min(1f, travelled));
            target[lastIndex] = 1f - travelled;
            target[selectedIndex] = travelled;
        } else {
            int here = Math.max(0, Math.min(position, totalCount - 1));
            target[here] = 1f - positionOffset;
            if (positionOffset > 0f && here + 1 < totalCount) {
                target[here + 1] = positionOffset;
            }
        }
        applyEnterPercents(target, leftToRight);
    }

    @Override
    public void onPageSelected(int position) {
        if (totalCount == 0 || position < 0 || position >= totalCount) {
            return;
        }
        lastIndex = selectedIndex;
        selectedIndex = position;
        if (lastIndex != selectedIndex) {
            IPagerTitleView old = getPagerTitleView(lastIndex);
            if (old != null) {
                old.onDeselected(lastIndex, totalCount);
            }
        }
        IPagerTitleView now = getPagerTitleView(selectedIndex);
        if (now != null) {
            now.onSelected(selectedIndex, totalCount);
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
        if (scrollState == SCROLL_STATE_IDLE) {
            // No pager scroll follows (a click, or no pager at all): move straight onto the tab.
            settleOn(position);
            if (indicator != null) {
                indicator.onPageScrolled(position, 0f, 0);
            }
            scrollToTab(position, 0f, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
        if (state == SCROLL_STATE_IDLE) {
            lastIndex = selectedIndex;
        }
    }

    private void settleOn(int index) {
        float[] target = new float[totalCount];
        target[index] = 1f;
        applyEnterPercents(target, index >= lastOffsetSum);
        lastOffsetSum = index;
    }

    private void applyEnterPercents(float[] target, boolean leftToRight) {
        for (int i = 0; i < totalCount; i++) {
            float old = enterPercents[i];
            if (target[i] == old) {
                continue;
            }
            IPagerTitleView title = getPagerTitleView(i);
            if (title != null) {
                if (Float.isNaN(old) ? target[i] > 0f : target[i] > old) {
                    title.onEnter(i, totalCount, target[i], leftToRight);
                } else {
                    title.onLeave(i, totalCount, 1f - target[i], leftToRight);
                }
            }
            enterPercents[i] = target[i];
        }
    }

    private void scrollToTab(int position, float offset, boolean smooth) {
        if (scrollView == null || positions.isEmpty() || scrollView.getWidth() == 0) {
            return;
        }
        int here = Math.max(0, Math.min(position, positions.size() - 1));
        int next = Math.min(here + 1, positions.size() - 1);
        float center = positions.get(here).horizontalCenter()
                + (positions.get(next).horizontalCenter() - positions.get(here).horizontalCenter()) * offset;
        int x = (int) (center - scrollView.getWidth() / 2f);
        if (smooth) {
            scrollView.smoothScrollTo(x, 0);
        } else {
            scrollView.scrollTo(x, 0);
        }
    }
}
