/*
 * Serves a fixed list of fragments to a pager, one page for each list entry, chosen by its
 * position.
 */
package app.picker.grid

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TabFragmentAdapter(fm: FragmentManager, list: List<Fragment>) : FragmentStatePagerAdapter(fm) {
    val fragments = list

    override fun getCount() = fragments.size

    override fun getItem(position: Int) = fragments[position]
}
