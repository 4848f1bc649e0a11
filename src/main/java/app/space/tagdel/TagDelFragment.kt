/*
 * Hosts the TagDelDialogListFragment as a page rather than a dialog. It reads spaceId from its own
 * "key_space_id" argument and forwards it, with callback as the dismiss action, to the list placed
 * in fl_content.
 */
package app.space.tagdel

import android.os.Bundle
import android.util.Log
import app.ui.base.BaseFragment
import com.pelroza.space.R

class TagDelFragment : BaseFragment() {
    open var spaceId = 0L

    open var callback: () -> Unit = {}

    private var tagFragment: TagDelDialogListFragment? = null

    private fun addTagFragment() {
        val ft = childFragmentManager.beginTransaction()
        if (tagFragment == null) {
            tagFragment = TagDelDialogListFragment()
        }
        tagFragment?.arguments = Bundle()
        tagFragment?.arguments?.putLong("key_space_id",spaceId)
        tagFragment?.onDismissAction = callback
        tagFragment?.let { ft.replace(R.id.fl_content,it)
            ft.commit()  }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tag_del
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Overwrites any spaceId set on the property, and falls back to 0 when there are no
        // arguments.
        spaceId = arguments?.getLong("key_space_id",0L)?:0L

        Log.e("dev", "onInit: 当前的mSpaceId===== $spaceId")
        addTagFragment()
    }

    override fun getPageName(): String {
        return "TagDelFragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
