/*
 * Supplies the three main tabs to a view pager: each position maps to a new fragment instance and
 * a title string resource. Positions 0, 1 and 2 match the order of TAB_TITLES, and getCount keeps
 * the pager within that range.
 */
package app.tabs;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bytedance.tools.R;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.tools.core.ui.main.BaseFragment;
import app.tools.core.ui.main.ConfigFragment;
import app.tools.core.ui.main.RitFragment;

/**
 * An adapter that returns a fragment corresponding to one of the sections/tabs/pages.
 */
public class SectionPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Indexed by page position, so its order must match the cases in getItem.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.tab_text_base, R.string.tab_text_config, R.string.tab_text_rit};
    private final Context context;


    public SectionPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Any other position returns null.
        switch (position) {
            case 0:
                fragment = new BaseFragment();
                break;
            case 1:
                fragment = new ConfigFragment();
                break;
            case 2:
                fragment = new RitFragment();
                break;

        }
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Resolves the title through the stored context; a position of 3 or more would fall
        // outside the array.
        return context.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // Must equal both the number of titles and the number of fragment cases.
        return 3;
    }
}
