/*
 * Receives the tags picked in the tag search dialog, dismisses the dialog and passes the tags,
 * which may be null, to addMultiTagsCoroutine in the fragment's view lifecycle scope, so the work
 * is cancelled when the view is destroyed.
 */
package com.valtemex.melody.ui.dorsaren

import android.util.Log
import app.space.tagdel.TagSearchDialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TagSelectCallback(
    private val dialog: TagSearchDialogFragment,
    private val fragment: SzonePostListFragment
) : (List<String>?) -> Unit {
    override fun invoke(result: List<String>?) {
        Log.e("keke", "initViews: 选择了标签$result")
        dialog.dismissAllowingStateLoss()
        fragment.viewLifecycleOwner.lifecycleScope.launch { addMultiTagsCoroutine(result, fragment) }
    }
}
