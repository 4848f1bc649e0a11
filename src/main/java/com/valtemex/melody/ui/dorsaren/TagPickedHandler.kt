/*
 * Handles the tag dialog confirm for a post with no tags. It dismisses the dialog, then passes the
 * chosen tags, the post bean, its position and the post operation dialog to AddTagsCoroutine, run
 * inside the fragment view's lifecycle scope.
 */
package com.valtemex.melody.ui.dorsaren

import android.util.Log
import app.ui.dialog2.PostOperationDialog
import app.space.tagdel.TagSearchDialogFragment
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TagPickedHandler(
    private val dialog: TagSearchDialogFragment,
    private val fragment: SzonePostListFragment,
    private val bean: PostListBean.PostsBean,
    private val postOperationDialog: PostOperationDialog,
    private val adapter: BaseQuickAdapter<*, *>,
    private val position: Int
) : (List<String>?) -> Unit {
    override fun invoke(tags: List<String>?) {
        Log.e("keke", "initViews: 选择了标签${tags}")
        // Dismissing before the launch closes the dialog at once, whatever the later tag work
        // takes.
        dialog.dismissAllowingStateLoss()
        // Bound to the fragment's view, so the work is cancelled when the view is destroyed.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            AddTagsCoroutine(
                tags,
                fragment,
                bean,
                postOperationDialog,
                adapter,
                position
            ).run()
        }
    }
}
