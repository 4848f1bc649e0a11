package app.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import d.p.a.r_2

class PagerFragmentAdapter(fm: FragmentManager, list: List<Fragment>) : r_2(fm) {

    val fragments = list

    override fun getCount(): Int = fragments.size

    /**
     * position must be below fragments.size, or indexing throws.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
}
