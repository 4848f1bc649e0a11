/*
 * Serves a fixed list of fragments to a pager by position, and reports the list's size as the page
 * count.
 */
package app.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class PagerFragmentAdapter(fm: FragmentManager, list: List<Fragment>) : FragmentStatePagerAdapter(fm) {

    val fragments = list

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
}
