/*
 * Base fragment that, once its view is ready, places a single preview fragment into the top
 * container and then calls an overridable hook for subclasses. It holds a public list of child
 * fragments that subclasses can hand to the inner pager adapter, which pages them through the
 * child fragment manager.
 */
package app.dress.mine

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import app.edit.preview.EditPreviewFragment
import app.ui.base.BaseFragment

import com.pelroza.space.R

import androidx.fragment.app.FragmentPagerAdapter

open class EditBaseFragment : BaseFragment() {

    @JvmField val fragments = mutableListOf<BaseFragment>()

    @JvmField val topFragment = EditPreviewFragment()

    private fun attachTopFragment() {
        val transaction = childFragmentManager.beginTransaction()
        // The preview gets this fragment's own arguments, set before the transaction is committed.
        topFragment.arguments = arguments
        transaction.replace(R.id.fl_top, topFragment)
        transaction.commit()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        attachTopFragment()
        // Runs after the preview transaction is committed, but commit is asynchronous, so the
        // preview may not be attached yet.
        onContentReady()
    }


    open fun onContentReady() {

    }


    override fun getPageName(): String {
        return "EditBaseFragment"
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_space_base
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Count and items come straight from the list given at construction, indexed by page position.
     */
    inner class EditPagerAdapter(private val fragment: List<BaseFragment>) : FragmentPagerAdapter(childFragmentManager) {
        override fun getCount(): Int {
            return fragment.size
        }

        override fun getItem(position: Int): Fragment {
            return fragment[position]
        }

        fun getFragmentList(): List<BaseFragment> {
            return fragment
        }
    }

    fun getFragments(): List<BaseFragment> = fragments
    fun getTopFragment() = topFragment
}
