/*
 * Serves a fixed list of fragments to a ViewPager through FragmentStatePagerAdapter. When the
 * adapter's state is saved, it removes the saved states of the page fragments.
 */
package app.ui.booking

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * ViewPager 的 FragmentAdapter.
 *
 * @param fragments Fragment 列表
 */
class FragmentListPagerAdapter(val fragments: List<Fragment>, fragment: FragmentManager) :
    FragmentStatePagerAdapter(fragment) {
    override fun getCount() = fragments.size
    override fun getItem(position: Int) = fragments[position]

    override fun saveState(): Parcelable? {
        // "states" is the key under which FragmentStatePagerAdapter keeps page fragment states. A
        // null or non-Bundle super state makes this method return null.
        return (super.saveState() as? Bundle)?.apply {
            // 清空保存的Adapter、Fragment状态信息
            putParcelableArray("states", null)
        }
    }
}
