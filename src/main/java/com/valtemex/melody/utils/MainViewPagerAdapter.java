/*
 * Pages a fixed list of fragments, batching the `instantiateItem` and `destroyItem` steps into one
 * shared FragmentTransaction that `finishUpdate` commits. Fragments are found again by a tag made
 * from the container id and the item id. Normally a page leaving the pager is detached and later
 * reattached. After `setReplace(true)`, a fragment implementing `OnReplaceable` reports
 * POSITION_NONE, so the pager destroys it, `destroyItem` removes it, and `instantiateItem` adds
 * the list's fragment afresh and then clears the flag. `setPrimaryItem` tracks the shown page,
 * turning its menu visibility and user-visible hint on and every other page's off.
 */
package com.valtemex.melody.utils;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class MainViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Every transaction and tag lookup in this adapter goes through this manager.
     */
    private FragmentManager mFragmentManager=null;

    private List<Fragment> mList;

    /**
     * Null when no batch is open; created lazily by the first `destroyItem` or `instantiateItem`
     * of an update, and reset after the commit.
     */
    private FragmentTransaction mFragmentTransaction = null;

    /**
     * The fragment last passed to `setPrimaryItem`; any other fragment that is instantiated starts
     * hidden.
     */
    private Fragment mCurrentPrimaryFragment = null;

    //是否需要替换
    private boolean isReplace = false;

    /**
     * The list is stored as given, not copied, and `behavior` goes straight to the superclass.
     */
    public MainViewPagerAdapter(@NonNull FragmentManager fm, int behavior, List<Fragment> list) {
        super(fm, behavior);
        this.mList = list;
        this.mFragmentManager = fm;
    }

    private void setFragmentChangeAnimation(FragmentTransaction fragmentTransaction) {

    }

    /**
     * True only while `isReplace` is set and the object implements `OnReplaceable`, so without
     * `setReplace(true)` no page is ever treated as replaceable.
     */
    private boolean isFragmentReplaceable(Object fragment) {
        return isReplace && fragment instanceof OnReplaceable;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // A pending transaction is reused so earlier steps are kept until finishUpdate commits.
        if (mFragmentTransaction == null) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            setFragmentChangeAnimation(mFragmentTransaction);
        }
        // Removing drops the fragment from the manager, so its tag no longer resolves. Detaching
        // keeps it registered for `instantiateItem` to reattach.
        if (isFragmentReplaceable(object)) {
            mFragmentTransaction.remove((Fragment)object);
        } else {
            mFragmentTransaction.detach((Fragment)object);
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mFragmentTransaction != null) {
            // Commits the whole batch at once, even after state has been saved.
            mFragmentTransaction.commitAllowingStateLoss();
            // Cleared so the next update opens a new transaction instead of reusing a committed
            // one.
            mFragmentTransaction = null;
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of throwing.
        return null == mList ? 0: mList.size();
    }

    @Override
    @NonNull
    //返回fragment
    public Fragment getItem(int position){
        // Returns the list's own instance, so a position outside the list throws
        // IndexOutOfBoundsException.
        return mList.get(position);
    }

    /**
     * Pages that aren't replaceable always report unchanged, so `notifyDataSetChanged` rebuilds
     * only the replaceable ones.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // 如果是需要被替换的fragment，那么返回POSITION_NONE
        if (isFragmentReplaceable(object)) {
            return -2; // POSITION_NONE
        }

        return -1; // POSITION_UNCHANGED
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = null;
        if (mFragmentTransaction == null) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            setFragmentChangeAnimation(mFragmentTransaction);
        }
        // With the default item id, container id 100 and position 2 give the tag
        // "android:switcher:100:2".
        long itemId = getCurrentItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        fragment = mFragmentManager.findFragmentByTag(name);

        // A replaceable fragment isn't reattached even if found; instead, whatever `getItem`
        // returns is added under the same tag.
        if (fragment != null && !isFragmentReplaceable(fragment)) {
            mFragmentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);

            mFragmentTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId));
        }

        // New pages start hidden; `setPrimaryItem` later shows the current one.
        if (fragment != mCurrentPrimaryFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        // 说明本次instantiateItem已经处理了替换，将其重置，否则下次instantiateItem会认为还需要替换
        if (isFragmentReplaceable(fragment)) {
            isReplace = false;
        }
        return fragment;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The pager matches a page to a child view by the fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Passing the same fragment again changes nothing, so its hints aren't toggled repeatedly.
        if (fragment != mCurrentPrimaryFragment) {
            if (mCurrentPrimaryFragment != null) {
                mCurrentPrimaryFragment.setUserVisibleHint(false);
                mCurrentPrimaryFragment.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryFragment = fragment;
        }
    }

    @Override
    @Nullable
    public Parcelable saveState() {
       // Returns no state, so the pager saves nothing for this adapter.
       return null;
    }

    /**
     * Return a unique identifier for the item at the given position.
     *
     * <p>The default implementation returns the given position.
     * Subclasses should override this method if the positions of items can change.</p>
     *
     * @param position Position within this adapter
     * @return Unique identifier for the item at position
     */
    public long getCurrentItemId(int position) {
        return (long) position;
    }

    private String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    public void setReplace(boolean isReplace) {
        // Set this before `notifyDataSetChanged`, so `getItemPosition` reports POSITION_NONE for
        // replaceable pages; `instantiateItem` clears it again.
        this.isReplace = isReplace;
    }

    /**
     * 需要被替换的fragment需要实现这个接口
     */
    public interface OnReplaceable {

    }
}
