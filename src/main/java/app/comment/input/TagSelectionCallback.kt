/*
 * After tags are chosen in the search dialog, stores them on the sheet, applies the stored list,
 * closes the dialog, then dismisses the sheet 300 ms later.
 */
package app.comment.input

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.space.tagdel.TagSearchDialogFragment

/**
 * 标签选择回调 Lambda
 * 用于处理标签选择完成后的逻辑
 */
class TagSelectionCallback(
    private val fragment: BaseSzoneBottomSheet,
    private val dialog: TagSearchDialogFragment
) : (List<String>?) -> Unit {

    override fun invoke(tagList: List<String>?) {
        Log.e("keke", "initViews: 选择了标签$tagList")
        // A null or an empty selection both clear the tags by passing null.
        if (!tagList.isNullOrEmpty()) {
            fragment.updateTags(tagList)
        } else {
            fragment.updateTags(null)
        }
        fragment.applyTagList(fragment.getTagList())
        dialog.dismissAllowingStateLoss()
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            refreshAfterDelay(fragment)
        }, 300)
    }

    private fun refreshAfterDelay(fragment: BaseSzoneBottomSheet) {
        fragment.dismissWithDefault()
    }
}
