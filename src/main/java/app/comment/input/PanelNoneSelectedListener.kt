/*
 * Runs when no input panel is selected, in text mode only: it calls onKeyboardHide, restores the
 * emoji and picture buttons to their default icons, and clears the intercept flag on the host
 * activity.
 */
package app.comment.input

import android.util.Log
import app.ui.base.BaseBottomSheetActivity
import com.valtemex.melody.R
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.weiget.ui.detail.DetailColorBtn

/**
 * 面板无选择监听器
 * 用于重置按钮图标状态
 */
class PanelNoneSelectedListener(
    private val fragment: BaseSzoneBottomSheet
) : () -> Unit {

    override fun invoke() {
        if (!fragment.isTextMode()) return
        fragment.onKeyboardHide()
        fragment.view?.findViewById<DetailColorBtn>(R.id.iv_btn_emoji)?.src = com.pelroza.space.R.mipmap.icon_emoji_white
        fragment.view?.findViewById<DetailColorBtn>(R.id.iv_btn_emoji)?.bgSrc = com.pelroza.space.R.mipmap.icon_emoji_white_bg
        fragment.view?.findViewById<DetailColorBtn>(R.id.iv_btn_pic)?.src = com.pelroza.space.R.mipmap.icon_emoji_pic
        Log.i("TAG", "PannelOnNone")

        // Only these two host types are handled; any other activity, or a null one, is left as is.
        // PanelSelectionListener passes true to the same calls.
        val act = fragment.activity
        if (act is BaseBottomSheetActivity) {
            act.setInterceptBlocked(false)
        } else if (act is MainActivity) {
            act.setCoordinatorIntercept(false)
        }
    }
}
