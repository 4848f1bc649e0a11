/*
 * Serves fragments from the given list to a view pager, exposing at most the first two.
 */
package app.comment.voice

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class DetailFragmentPagerAdapter(list: List<Fragment>, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    val fragments: List<Fragment> = list
    val fragmentManager: FragmentManager = fm

    /**
     * Caps the page count at two: five fragments give 2, one fragment gives 1.
     */
    override fun getCount(): Int = if (fragments.size <= 2) fragments.size else 2

    override fun getItem(position: Int): Fragment = fragments[position]

}
