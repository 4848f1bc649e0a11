// Stand-in for GalleryLayoutManager (github.hellocsl.layoutmanager.gallery, not on Maven Central): a
// one-row gallery for a RecyclerView. attach() installs it with a snap helper so the item nearest the
// middle settles centred, pads the list so the first and last items can reach the middle, and lets an
// ItemTransformer restyle every item by its distance from the centre (-1..1) after each layout and
// scroll. The app uses it for the cover picker (CoverChooseDialog, SmoothScrollGalleryLayoutManager).
package github.hellocsl.layoutmanager.gallery;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class GalleryLayoutManager extends LinearLayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;

    private ItemTransformer itemTransformer;
    private RecyclerView recyclerView;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();

    /** Restyles an item by how far it is from the centre: 0 centred, -1/1 one item away or more. */
    public interface ItemTransformer {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }

    public GalleryLayoutManager(int orientation) {
        // LinearLayoutManager keeps no reference to the context it is given.
        super(null, orientation, false);
    }

    public void attach(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("The attach RecycleView must not null!!");
        }
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(this);
        recyclerView.setClipToPadding(false);
        snapHelper.attachToRecyclerView(null);
        snapHelper.attachToRecyclerView(recyclerView);
    }

    public void setItemTransformer(ItemTransformer itemTransformer) {
        this.itemTransformer = itemTransformer;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        centreEnds();
        transformItems();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformItems();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformItems();
        return scrolled;
    }

    /** Pads the list by half its size less half an item, so the end items can be centred. */
    private void centreEnds() {
        if (recyclerView == null || getChildCount() == 0) {
            return;
        }
        View first = getChildAt(0);
        if (getOrientation() == HORIZONTAL) {
            int pad = Math.max(0, (recyclerView.getWidth() - first.getWidth()) / 2);
            if (recyclerView.getPaddingLeft() != pad || recyclerView.getPaddingRight() != pad) {
                recyclerView.post(() -> recyclerView.setPadding(pad, recyclerView.getPaddingTop(), pad,
                        recyclerView.getPaddingBottom()));
            }
        } else {
            int pad = Math.max(0, (recyclerView.getHeight() - first.getHeight()) / 2);
            if (recyclerView.getPaddingTop() != pad || recyclerView.getPaddingBottom() != pad) {
                recyclerView.post(() -> recyclerView.setPadding(recyclerView.getPaddingLeft(), pad,
                        recyclerView.getPaddingRight(), pad));
            }
        }
    }

    private void transformItems() {
        if (itemTransformer == null) {
            return;
        }
        boolean horizontal = getOrientation() == HORIZONTAL;
        float centre = horizontal
                ? getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f
                : getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            float childCentre = horizontal
                    ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
            float size = horizontal ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
            float fraction = size == 0 ? 0f : (childCentre - centre) / size;
            fraction = Math.max(-1f, Math.min(1f, fraction));
            itemTransformer.transformItem(this, child, fraction);
        }
    }
}
