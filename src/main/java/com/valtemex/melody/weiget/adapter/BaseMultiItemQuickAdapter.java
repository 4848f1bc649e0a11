/*
 * Each data row's view type is its item's getItemType, and the row's view holder is inflated from
 * the layout mapped to that type in a SparseIntArray. Subclasses register every type they use with
 * addItemType before any row is created.
 */
package com.valtemex.melody.weiget.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity;

import java.util.List;

/**
 * Adapter whose rows have several layouts: each row's MultiItemEntity item type picks the layout
 * registered for it with addItemType.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, VH extends BaseQuickViewHolder> extends BaseQuickAdapter<T, VH> {

    private static final int DEFAULT_VIEW_TYPE = -0xff;
    public static final int TYPE_NOT_FOUND = -404;

    private SparseIntArray layouts;

    public BaseMultiItemQuickAdapter(Context context, @Nullable List<T> data) {
        // Layout id 0 is passed because row layouts come from the type map, not from the
        // single-layout parameter that onCreateDefViewHolder would otherwise use.
        super(context, 0, data);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = mData.get(position);
        if (item != null) {
            return item.getItemType();
        }
        // A null item falls back to DEFAULT_VIEW_TYPE, which has a layout only if one was
        // registered under that type.
        return DEFAULT_VIEW_TYPE;
    }

    @Override
    protected VH onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, getLayoutId(viewType));
    }

    private int getLayoutId(int viewType) {
        if (layouts == null) {
            return TYPE_NOT_FOUND;
        }
        // A type with no registered layout, or no map yet, yields TYPE_NOT_FOUND (-404).
        return layouts.get(viewType, TYPE_NOT_FOUND);
    }

    protected void addItemType(int type, @LayoutRes int layoutResId) {
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        // Registering the same type again replaces its layout.
        layouts.put(type, layoutResId);
    }
}
