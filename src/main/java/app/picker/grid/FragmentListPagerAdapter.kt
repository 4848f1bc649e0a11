/*
 * Serves a fixed list of already-built fragments to a ViewPager by position, and reports a page
 * count equal to the list size.
 */
package app.picker.grid

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class FragmentListPagerAdapter(fm: FragmentManager, val list: List<androidx.fragment.app.Fragment>)
    : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): androidx.fragment.app.Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }
}
