/*
 * Full-height bottom dialog that hosts a TagDelDialogListFragment in fl_content. It passes spaceId
 * as the "key_space_id" argument and callback as the list's onDismissAction. Both properties must
 * be set before onViewReady, because addTagFragment reads them there. The back icon dismisses with
 * state loss allowed.
 */
package app.space.tagdel

import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class TagDelDialogFragment : BaseBottomDialog() {

    open var spaceId = 0L

    open var callback: () -> Unit = {}

    private var tagFragment: TagDelDialogListFragment? = null

    private fun addTagFragment() {
        val ft = childFragmentManager.beginTransaction()
        // The same list fragment instance is kept across calls, but it gets a fresh Bundle each
        // time, so only the current spaceId is passed.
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
        return R.layout.dialog_fragment_tag_del
    }

    override fun onViewReady(savedInstanceState: Bundle?) {

        Log.e("dev", "onInit: 当前的mSpaceId===== $spaceId")
        addTagFragment()

        view!!.findViewById<ImageView>(MelodyR.id.iv_back).setOnSingleClickListener { dismissAllowingStateLoss() }

    }

    /**
     * MATCH_PARENT makes the sheet take the full available height.
     */
    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun setupBottomSheetWindow() {
        super.setupBottomSheetWindow()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
