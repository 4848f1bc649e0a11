/*
 * Runs a bottom-sheet dialog for renaming a tag. The current name arrives as the "KEY_RENAME_TAG"
 * argument and is prefilled into the edit box. A non-empty result goes to onConfirm, and then the
 * dialog dismisses itself. A text watcher caps input at maxLength, and the keyboard is requested
 * 300 ms after the view is ready.
 */
package app.space.tagdel

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.KeyboardUtils
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest

class RenameTagDialog : BaseBottomDialog() {

    /**
     * Counted in String length, so in UTF-16 code units, and enforced by the watcher in
     * onViewReady.
     */
    val maxLength = 16

    /**
     * Defaults to a no-op, so confirming before a caller assigns a handler only dismisses the
     * dialog.
     */
    var onConfirm: (String) -> Unit = EmptyRenameCallback

    var tagName: String = ""

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Missing arguments or a missing key both yield an empty string, which leaves the edit box
        // blank.
        tagName = arguments?.getString("KEY_RENAME_TAG", "")  ?: ""
        Log.e("dodo", "onInit: 放进去的name=$tagName")
        requireView().apply {
            val edRename = findViewById<EditText>(ViewIds.ed_rename)
            if (tagName.isNotEmpty()) {
                edRename.setText(tagName)
                edRename.setSelection(tagName.length)
            }
            findViewById<TextView>(ViewIds.tv_confirm).setOnSingleClickListener {
                edRename.text?.toString().let {
                    // Empty input shows a toast and returns from the click lambda only, so
                    // onConfirm is skipped and the dialog stays open. A name made only of spaces
                    // is not empty and passes.
                    if (it.isNullOrEmpty()) {
                        showToast(StringManifest.toXmlString(R.string.please_input_right_name))
                        return@setOnSingleClickListener
                    }
                }
                onConfirm(edRename.text.toString())
                dismissAllowingStateLoss()
            }

            findViewById<TextView>(ViewIds.tv_cancel).setOnSingleClickListener {
                dismissAllowingStateLoss()
            }
            edRename.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                override fun afterTextChanged(s: Editable) {
                    runCatching {
                        // Example: pasting 20 characters gives a length of 20, which is more than
                        // 16, so the text becomes its first 16 characters with the cursor at 16.
                        if (s.length > maxLength) {
                            // The watcher is detached around setText because setText would
                            // otherwise call afterTextChanged again on this same listener; it is
                            // re-added right after.
                            edRename.removeTextChangedListener(this)
                            val newText = edRename.text.subSequence(0, maxLength)
                            edRename.setText(newText)
                            edRename.setSelection(maxLength)
                            edRename.addTextChangedListener(this)
                            showToast(StringManifest.toXmlString(R.string.tag_has_longest_length))
                        }
                    }
                }
            })
        }


        // The helper returns early if the dialog has lost its context by the time this runs.
        Handler(Looper.getMainLooper()).postDelayed({
            showKeyboardDelayed(this)
        }, 300L)
    }

    override fun setupBottomSheetWindow() {
        // 设置弹窗可以响应后退事件
        dialog?.setCancelable(true)

        dialog?.window?.let { window ->
            // 设置透明背景
            window.setBackgroundDrawableResource(R.drawable.shape_transform)
            // 去除系统默认内边距等
            window.decorView.setPadding(0, 0, 0, 0)

            // 设置弹窗布局参数
            val layoutParams = window.attributes.apply {
                // 宽度固定为全屏
                width = DisplayUtil.getScreenWidth(requireContext())
                // 高度铺满
                height = (getDialogHeight())
            }
            // Writing the attributes back applies the screen width and the MATCH_PARENT height
            // from getDialogHeight.
            window.attributes = layoutParams

            // 默认底部弹出
            window.setGravity(Gravity.BOTTOM)

            // The dim behind the window is set to 0.8 only in night mode; otherwise the window's
            // default dim stays.
            if (CommonUtil.isNightMode()) {
                window.setDimAmount(0.8f)
            }
        }
    }

    /**
     * 弹窗布局高度
     */
    override fun getDialogHeight() = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getLayoutId(): Int {
        return R.layout.dialog_rename_tag
    }

    private object EmptyRenameCallback : (String) -> Unit {
        override fun invoke(p1: String) = Unit
    }

    private fun showKeyboardDelayed(dialog: RenameTagDialog) {
        val context = dialog.context ?: return
        val targetView = dialog.view?.findViewById<EditText>(ViewIds.ed_rename)
        KeyboardUtils.showKeyBoard(context, targetView)
    }
}
