/*
 * RecyclerView positions are laid out as an optional header row (one vertical LinearLayout holding
 * every header view), then the data rows, one footer row and one load-more row. While the data is
 * empty and an empty view is set, only the header and the empty row exist. getItemCount,
 * getItemViewType and the position helpers all derive from the same counts, so data changes are
 * notified at data index plus getHeaderLayoutCount. Paging is driven from onBindViewHolder:
 * binding near the end sets the LoadMoreView to loading and calls the listener once, and the
 * loadMore* methods release that state.
 */
package com.valtemex.melody.weiget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.valtemex.melody.weiget.adapter.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter with one layout per row: subclasses bind a row in convert(helper, item).
 * Besides the data rows it can show one header block, one footer block, an empty view (below the
 * header) while the data is empty, and a load-more row at the end that asks a RequestLoadMoreListener for the next
 * page. Positions given to the listeners are positions in the data, header not counted.
 */
public abstract class BaseQuickAdapter<T, VH extends BaseQuickViewHolder> extends RecyclerView.Adapter<VH> {

    public static final String TAG = BaseQuickAdapter.class.getSimpleName();

    /**
     * These four fixed types must not be returned by getDefItemViewType for data rows, because
     * onCreateViewHolder and onBindViewHolder would then treat those rows as header, footer, empty
     * or load-more rows.
     */
    public static final int HEADER_VIEW = 0x00000111;
    public static final int LOADING_VIEW = 0x00000222;
    public static final int FOOTER_VIEW = 0x00000333;
    public static final int EMPTY_VIEW = 0x00000555;

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;

    private RecyclerView mRecyclerView;

    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    private FrameLayout mEmptyLayout;
    private View mEmptyView;
    /**
     * While true, the empty frame counts as a row whenever the data is empty; setEmptyView sets
     * it.
     */
    private boolean mIsUseEmpty = true;

    private LoadMoreView mLoadMoreView;
    private RequestLoadMoreListener mRequestLoadMoreListener;
    /**
     * mNextLoadEnable turns false after loadMoreEnd, which hides the row when the LoadMoreView is
     * set to go away. mLoadMoreEnable turns the row on or off as a whole.
     */
    private boolean mNextLoadEnable = false;
    private boolean mLoadMoreEnable = false;
    /**
     * Set when the listener is asked for a page and cleared by loadMoreComplete, loadMoreEnd or
     * loadMoreFail. It keeps the listener from being asked twice for one page.
     */
    private boolean mLoading = false;
    /**
     * How close to the end a bound position must be before a page is asked for. With 1, only the
     * last position triggers it, which is the load-more row itself.
     */
    private int mPreLoadNumber = 1;

    private SpanSizeLookup mSpanSizeLookup;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private OnItemChildLongClickListener mOnItemChildLongClickListener;

    public BaseQuickAdapter(Context context, @LayoutRes int layoutResId, @Nullable List<T> data) {
        this.mContext = context;
        this.mLayoutResId = layoutResId;
        // A null list becomes a new ArrayList, so mData is never null. A given list is used as is,
        // so addData and remove change the caller's list.
        this.mData = data == null ? new ArrayList<T>() : data;
        // With a null context the inflater is created later in onCreateViewHolder from the parent.
        if (context != null) {
            this.mLayoutInflater = LayoutInflater.from(context);
        }
    }

    public BaseQuickAdapter(Context context, @LayoutRes int layoutResId) {
        this(context, layoutResId, null);
    }

    /**
     * Binds one data row.
     */
    protected abstract void convert(VH helper, T item);

    // ---- data ----

    @NonNull
    public List<T> getData() {
        return mData;
    }

    @Nullable
    public T getItem(int position) {
        // Out-of-range positions, negative ones included, give null instead of throwing.
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * Replaces the data (the list itself is kept, not copied) and resets the load-more state.
     */
    public void setNewData(@Nullable List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        // The paging flags and the row's status are reset only when a load-more listener is set.
        if (mRequestLoadMoreListener != null) {
            mNextLoadEnable = true;
            mLoadMoreEnable = true;
            mLoading = false;
            if (mLoadMoreView != null) {
                mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
            }
        }
        notifyDataSetChanged();
    }

    public void addData(@NonNull T data) {
        mData.add(data);
        // With a header, appending a fourth item gives data index 3 and is notified at adapter
        // position 4.
        notifyItemInserted(mData.size() - 1 + getHeaderLayoutCount());
        // The count just added is passed on: if the data now holds exactly that many items, it was
        // empty before, so the empty row gives way to data rows with a full refresh.
        compatibilityDataSizeChanged(1);
    }

    public void addData(int position, @NonNull T data) {
        mData.add(position, data);
        notifyItemInserted(position + getHeaderLayoutCount());
        compatibilityDataSizeChanged(1);
    }

    public void addData(@NonNull Collection<? extends T> newData) {
        mData.addAll(newData);
        // The first new index is the old size. With 5 items and 3 added, the size is 8 and the
        // range starts at 5, or 6 with a header.
        notifyItemRangeInserted(mData.size() - newData.size() + getHeaderLayoutCount(), newData.size());
        compatibilityDataSizeChanged(newData.size());
    }

    public void addData(int position, @NonNull Collection<? extends T> newData) {
        mData.addAll(position, newData);
        notifyItemRangeInserted(position + getHeaderLayoutCount(), newData.size());
        compatibilityDataSizeChanged(newData.size());
    }

    public void add(int position, @NonNull T item) {
        addData(position, item);
    }

    public void remove(int position) {
        mData.remove(position);
        int internalPosition = position + getHeaderLayoutCount();
        notifyItemRemoved(internalPosition);
        // Passing 0 triggers a full refresh only when this removal emptied the data, so the empty
        // view can replace the last row.
        compatibilityDataSizeChanged(0);
        // The rows after the removed one are notified as changed so they bind again at their new
        // positions.
        notifyItemRangeChanged(internalPosition, mData.size() - internalPosition);
    }

    /**
     * Removes this item (the first equal one); nothing when it is not in the data.
     */
    public void remove(@NonNull T data) {
        // indexOf compares with equals, so the first equal item is removed, not necessarily this
        // instance.
        int index = mData.indexOf(data);
        if (index == -1) {
            return;
        }
        remove(index);
    }

    /**
     * When the data went from empty to non-empty (or back) the empty view and the rows swap, which
     * needs a full refresh.
     */
    private void compatibilityDataSizeChanged(int size) {
        final int dataSize = mData == null ? 0 : mData.size();
        // For example, addData(item) on an empty list leaves size 1, which equals 1, so the whole
        // list refreshes.
        if (dataSize == size) {
            notifyDataSetChanged();
        }
    }

    // ---- header / footer ----

    public int addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // New header views are appended to the shared LinearLayout. The returned index is the
        // view's place inside it, not an adapter position.
        int index = mHeaderLayout.getChildCount();
        mHeaderLayout.addView(header, index);
        // Only the first header view creates the header row, so only then is a row inserted at
        // position 0; later views just grow that row.
        if (mHeaderLayout.getChildCount() == 1) {
            int position = getHeaderViewPosition();
            if (position != -1) {
                notifyItemInserted(position);
            }
        }
        return index;
    }

    public int addFooterView(View footer) {
        if (mFooterLayout == null) {
            mFooterLayout = new LinearLayout(footer.getContext());
            mFooterLayout.setOrientation(LinearLayout.VERTICAL);
            mFooterLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int index = mFooterLayout.getChildCount();
        mFooterLayout.addView(footer, index);
        // The first footer view inserts the footer row after header and data. No insert is
        // notified while the empty row is shown, because the footer row is not in the list then.
        if (mFooterLayout.getChildCount() == 1) {
            int position = getFooterViewPosition();
            if (position != -1) {
                notifyItemInserted(position);
            }
        }
        return index;
    }

    public void removeAllFooterView() {
        if (getFooterLayoutCount() == 0) {
            return;
        }
        mFooterLayout.removeAllViews();
        // The position does not depend on the footer count, so it is still the footer row's old
        // place after the views are removed.
        int position = getFooterViewPosition();
        if (position != -1) {
            notifyItemRemoved(position);
        }
    }

    /**
     * 1 when a header view was added, else 0 (all header views share one row).
     */
    public int getHeaderLayoutCount() {
        // The header row counts once, however many header views it holds: three header views still
        // give 1.
        if (mHeaderLayout == null || mHeaderLayout.getChildCount() == 0) {
            return 0;
        }
        return 1;
    }

    public int getFooterLayoutCount() {
        if (mFooterLayout == null || mFooterLayout.getChildCount() == 0) {
            return 0;
        }
        return 1;
    }

    private int getHeaderViewPosition() {
        return 0;
    }

    private int getFooterViewPosition() {
        // While the empty row is shown the footer row is not part of the list, so -1 tells callers
        // not to notify.
        if (getEmptyViewCount() == 1) {
            return -1;
        }
        return getHeaderLayoutCount() + mData.size();
    }

    // ---- empty view ----

    /**
     * The view shown (inside getEmptyViewLayout) while the data is empty.
     */
    public void setEmptyView(View emptyView) {
        boolean insert = false;
        // The frame is created once. Its size copies the empty view's layout width and height when
        // it has layout params, else it fills the parent.
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
            if (lp != null) {
                layoutParams.width = lp.width;
                layoutParams.height = lp.height;
            }
            mEmptyLayout.setLayoutParams(layoutParams);
            insert = true;
        }
        ViewParent parent = emptyView.getParent();
        // A view can have only one parent, so it is taken out of any other parent before being
        // added to the frame.
        if (parent instanceof ViewGroup && parent != mEmptyLayout) {
            ((ViewGroup) parent).removeView(emptyView);
        }
        mEmptyLayout.removeAllViews();
        mEmptyLayout.addView(emptyView);
        mEmptyView = emptyView;
        mIsUseEmpty = true;
        // Only the first setEmptyView inserts a row, just below the header, and only if the data
        // is empty now. Later calls swap the view inside the existing frame.
        if (insert && getEmptyViewCount() == 1) {
            notifyItemInserted(getHeaderLayoutCount());
        }
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * The frame that holds the empty view; null until setEmptyView.
     */
    public FrameLayout getEmptyViewLayout() {
        return mEmptyLayout;
    }

    private int getEmptyViewCount() {
        // The empty row counts only when a view is set, mIsUseEmpty is true and the data is empty.
        if (mEmptyLayout == null || mEmptyLayout.getChildCount() == 0) {
            return 0;
        }
        if (!mIsUseEmpty) {
            return 0;
        }
        if (mData.size() != 0) {
            return 0;
        }
        return 1;
    }

    // ---- load more ----

    /**
     * The row shown at the end while paging; without one no load-more row is shown and no page is
     * asked for.
     */
    public void setLoadMoreView(LoadMoreView view) {
        this.mLoadMoreView = view;
    }


    /**
     * Turns paging on: when the list is scrolled to its end the listener is asked for the next page.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener, RecyclerView recyclerView) {
        this.mRequestLoadMoreListener = requestLoadMoreListener;
        mNextLoadEnable = true;
        mLoadMoreEnable = true;
        mLoading = false;
        if (mRecyclerView == null) {
            mRecyclerView = recyclerView;
        }
    }

    private int getLoadMoreViewCount() {
        // The row needs a listener, a view and paging turned on. After loadMoreEnd(true) it is
        // dropped, and on empty data it is never shown.
        if (mRequestLoadMoreListener == null || mLoadMoreView == null || !mLoadMoreEnable) {
            return 0;
        }
        if (!mNextLoadEnable && mLoadMoreView.isLoadEndMoreGone()) {
            return 0;
        }
        if (mData.size() == 0) {
            return 0;
        }
        return 1;
    }

    private int getLoadMoreViewPosition() {
        // With a header, 10 items and a footer, the load-more row is at 1 + 10 + 1 = 12.
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount();
    }

    /**
     * The page asked for has come: the next one may be asked for.
     */
    public void loadMoreComplete() {
        // With no load-more row counted, this returns without changing any paging state.
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        // Clearing mLoading and setting DEFAULT status lets autoLoadMore ask for the next page the
        // next time a row near the end is bound.
        mLoading = false;
        mNextLoadEnable = true;
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        notifyItemChanged(getLoadMoreViewPosition());
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /**
     * No more pages. With gone the load-more row disappears, otherwise it shows its end view.
     */
    public void loadMoreEnd(boolean gone) {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        mNextLoadEnable = false;
        // Storing gone first makes getLoadMoreViewCount return 0 from now on, since
        // mNextLoadEnable is already false. That matches the row removed here. Without gone the
        // row stays and shows its end status.
        mLoadMoreView.setLoadMoreEndGone(gone);
        if (gone) {
            notifyItemRemoved(getLoadMoreViewPosition());
        } else {
            mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_END);
            notifyItemChanged(getLoadMoreViewPosition());
        }
    }

    /**
     * The page failed: the row shows its fail view, and a tap on it asks again.
     */
    public void loadMoreFail() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        // mNextLoadEnable stays true. The FAIL status keeps autoLoadMore from asking again until
        // the row is tapped.
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_FAIL);
        notifyItemChanged(getLoadMoreViewPosition());
    }

    private void notifyLoadMoreToLoading() {
        // Reached from a tap on the failed row. Setting DEFAULT and rebinding the row lets
        // autoLoadMore in onBindViewHolder ask the listener again.
        if (mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_LOADING) {
            return;
        }
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        notifyItemChanged(getLoadMoreViewPosition());
    }

    private void autoLoadMore(int position) {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        // With 12 rows and mPreLoadNumber 1, only binding position 11 goes on.
        if (position < getItemCount() - mPreLoadNumber) {
            return;
        }
        // Only DEFAULT goes on: LOADING means a page was already asked for, FAIL waits for a tap,
        // and END means there are no more pages.
        if (mLoadMoreView.getLoadMoreStatus() != LoadMoreView.STATUS_DEFAULT) {
            return;
        }
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
        if (!mLoading) {
            mLoading = true;
            final RequestLoadMoreListener listener = mRequestLoadMoreListener;
            if (mRecyclerView != null) {
                // Posting runs the listener after the current bind pass, so a listener that adds
                // data and notifies does not do so while RecyclerView is still binding.
                mRecyclerView.post(listener::onLoadMoreRequested);
            } else {
                listener.onLoadMoreRequested();
            }
        }
    }

    // ---- recycler view ----

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        // mRecyclerView is not overwritten by setOnLoadMoreListener or onAttachedToRecyclerView
        // once set, so binding here first decides which view the load-more call is posted to.
        mRecyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    @Override
    public int getItemCount() {
        int count;
        if (getEmptyViewCount() == 1) {
            // While the empty row shows, footer and load-more rows are left out: a header with
            // empty data gives 2.
            count = getHeaderLayoutCount() + 1;
        } else {
            // A header, 10 items, a footer and a load-more row give 13.
            count = getHeaderLayoutCount() + mData.size() + getFooterLayoutCount() + getLoadMoreViewCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int numHeaders = getHeaderLayoutCount();
        if (getEmptyViewCount() == 1) {
            return position < numHeaders ? HEADER_VIEW : EMPTY_VIEW;
        }
        if (position < numHeaders) {
            return HEADER_VIEW;
        }
        // Data positions start after the header: with a header, position 3 is data index 2. Past
        // the data come the footer and then the load-more row.
        int adjPosition = position - numHeaders;
        int adapterCount = mData.size();
        if (adjPosition < adapterCount) {
            return getDefItemViewType(adjPosition);
        }
        adjPosition -= adapterCount;
        int numFooters = getFooterLayoutCount();
        if (adjPosition < numFooters) {
            return FOOTER_VIEW;
        }
        // Anything past the footer is the load-more row, the only row getItemCount leaves there.
        return LOADING_VIEW;
    }

    /**
     * View type of a data row (position in the data).
     */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) {
            // Needed when the constructor got a null context.
            mContext = parent.getContext();
        }
        mLayoutInflater = LayoutInflater.from(parent.getContext());
        VH holder;
        switch (viewType) {
            case LOADING_VIEW:
                holder = getLoadingView(parent);
                break;
            case HEADER_VIEW:
                // The header, empty and footer layouts are single views reused by every holder of
                // their type. Detaching one from an earlier parent lets it become the itemView of
                // a new holder.
                detach(mHeaderLayout);
                holder = createBaseViewHolder(mHeaderLayout);
                break;
            case EMPTY_VIEW:
                detach(mEmptyLayout);
                holder = createBaseViewHolder(mEmptyLayout);
                break;
            case FOOTER_VIEW:
                detach(mFooterLayout);
                holder = createBaseViewHolder(mFooterLayout);
                break;
            default:
                holder = onCreateDefViewHolder(parent, viewType);
                // Click listeners are attached only to data rows, and only if they were set before
                // the holder was created. A listener set later reaches only holders created after
                // that.
                bindViewClickListener(holder);
        }
        holder.setAdapter(this);
        return holder;
    }

    private static void detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    private VH getLoadingView(ViewGroup parent) {
        final LoadMoreView loadMoreView = mLoadMoreView;
        // mLoadMoreView is used without a null check. Rows of this type exist only when
        // getLoadMoreViewCount counted one, which requires a view to be set.
        View view = getItemView(loadMoreView.getLayoutId(), parent);
        VH holder = createBaseViewHolder(view);
        holder.itemView.setOnClickListener(v -> {
            // A tap does something only in FAIL status, where it resets the row so the next bind
            // asks again.
            if (loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_FAIL) {
                notifyLoadMoreToLoading();
            }
        });
        return holder;
    }

    protected VH onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected VH createBaseViewHolder(ViewGroup parent, @LayoutRes int layoutResId) {
        return createBaseViewHolder(getItemView(layoutResId, parent));
    }

    @SuppressWarnings("unchecked")
    protected VH createBaseViewHolder(View view) {
        return (VH) new BaseQuickViewHolder(view);
    }

    protected View getItemView(@LayoutRes int layoutResId, ViewGroup parent) {
        return mLayoutInflater.inflate(layoutResId, parent, false);
    }

    private void bindViewClickListener(final VH holder) {
        final View view = holder.itemView;
        if (mOnItemClickListener != null) {
            view.setOnClickListener(v -> {
                // getAdapterPosition follows moves since binding and returns NO_POSITION while the
                // holder is not in the current layout.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || mOnItemClickListener == null) {
                    return;
                }
                // The header row is subtracted so the listener gets the data index: the first data
                // row below a header is reported as 0.
                mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position - getHeaderLayoutCount());
            });
        }
        if (mOnItemLongClickListener != null) {
            view.setOnLongClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || mOnItemLongClickListener == null) {
                    return false;
                }
                return mOnItemLongClickListener.onItemLongClick(BaseQuickAdapter.this, v, position - getHeaderLayoutCount());
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Runs for every bound row, not just the load-more row, so the preload distance is
        // measured from whichever position is being bound.
        autoLoadMore(position);
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case LOADING_VIEW:
                mLoadMoreView.convert(holder);
                break;
            case HEADER_VIEW:
            case EMPTY_VIEW:
            case FOOTER_VIEW:
                break;
            default:
                // The data index is the adapter position minus the header row.
                convert(holder, getItem(position - getHeaderLayoutCount()));
                break;
        }
    }

    private boolean isFixedViewType(int type) {
        return type == EMPTY_VIEW || type == HEADER_VIEW || type == FOOTER_VIEW || type == LOADING_VIEW;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        super.onViewAttachedToWindow(holder);
        if (isFixedViewType(holder.getItemViewType())) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // In a staggered grid, fixed rows are made full-span when they attach, since that
            // layout manager has no span-size lookup.
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        }
    }

    /**
     * In a grid the header, footer, empty and load-more rows take the whole width; data rows take
     * what the SpanSizeLookup says, else one span.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (mRecyclerView == null) {
            mRecyclerView = recyclerView;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The lookup is installed only if the RecyclerView already has a GridLayoutManager when
        // the adapter attaches, and it replaces any lookup set on the manager before.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (isFixedViewType(type)) {
                        return gridManager.getSpanCount();
                    }
                    if (mSpanSizeLookup == null) {
                        return 1;
                    }
                    // The custom lookup gets the data position with the header not counted.
                    return mSpanSizeLookup.getSpanSize(gridManager, position - getHeaderLayoutCount());
                }
            });
        }
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.mSpanSizeLookup = spanSizeLookup;
    }

    // ---- listeners ----

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public final OnItemLongClickListener getOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    @Nullable
    public final OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    public void setOnItemChildLongClickListener(OnItemChildLongClickListener listener) {
        mOnItemChildLongClickListener = listener;
    }

    @Nullable
    public final OnItemChildLongClickListener getOnItemChildLongClickListener() {
        return mOnItemChildLongClickListener;
    }

    public interface RequestLoadMoreListener {
        /**
         * Called once per page: autoLoadMore calls it only while mLoading is false and then sets
         * the flag until loadMoreComplete, loadMoreEnd or loadMoreFail.
         */
        void onLoadMoreRequested();
    }

    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager, int position);
    }

    public interface OnItemClickListener {
        /**
         * position is the data index; the header row is already subtracted.
         */
        void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }
}
