/*
 * Copies a post's text to the clipboard, hides the bottom sheet's fake content view and shows a
 * confirmation toast. The item is read from the adapter only when invoked, so the stored position
 * must still be valid then.
 */
package com.valtemex.melody.ui.dorsaren

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import app.ui.base.BaseActivity2
import app.comment.input.BaseSzoneBottomSheet
import com.valtemex.melody.utils.DimenUtil

class CopyPostContentAction(
    private val adapter: BaseQuickAdapter<*, *>?,
    private val position: Int,
    private val fragment: SzonePostListFragment
) : () -> Unit {

    override fun invoke() {
        // A null adapter, or one that is not a DetailSzonePostAdapter, makes this cast throw.
        val itemData = (adapter as DetailSzonePostAdapter).data[position]
        val copyContent = run {
            val msgBean = SendPostMessageBody.handleContent(itemData?.content)
            msgBean
                ?.let {
                    // For example, a parsed body with type 0 copies an empty string, even when the
                    // raw content is not empty.
                    when {

                        it.type != 0 && DimenUtil.hasType(it.type, 1) -> {
                            it.text
                        }

                        else -> {
                            ""
                        }
                    }
                }
                ?: if (itemData?.content.isNullOrEmpty()) {
                    ""
                } else {
                    // This is the fallback when the let block yields null, such as when no body is
                    // parsed. The raw content is then copied unchanged.
                    itemData?.content ?: ""
                }
        }
        CommonUtil.copyToClipboard(fragment.requireActivity() as BaseActivity2, copyContent)
        val bottomSheet = fragment.parentFragment as BaseSzoneBottomSheet
        (bottomSheet.findCachedViewById(R.id.fl_item_topic_fake_content) as ConstraintLayout).visibility =
            View.GONE

        fragment.showToast(R.string.has_copy_to_clipboard)
    }
}
