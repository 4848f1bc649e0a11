/*
 * Reacts to an input panel being selected, in text mode only. It checks the picture, emoji, GIF
 * and mood panels in that order and runs the action for the first one showing. Whatever matched,
 * it then sets the intercept flag on the host activity.
 */
package app.comment.input

import android.view.View
import app.ui.base.BaseBottomSheetActivity
import com.effective.android.panel.view.panel.PanelView
import com.valtemex.melody.R
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.utils.log.TrendLog

/**
 * 面板选择监听器
 * 用于处理面板选择后的操作
 */
class PanelSelectionListener(
    private val fragment: BaseSzoneBottomSheet
) : (com.effective.android.panel.view.panel.IPanelView?) -> Unit {

    override fun invoke(panel: com.effective.android.panel.view.panel.IPanelView?) {
        onPanelSelected(panel)
    }

    fun onPanelSelected(panel: com.effective.android.panel.view.panel.IPanelView?) {
        if (!fragment.isTextMode()) return
        // Needs the sheet's view to be attached and to hold the picture panel; the non-null
        // assertion throws otherwise, while the later lookups just skip.
        val isImagePanelShowing = fragment.view?.findViewById<PanelView>(R.id.panel_pic_select)!!.isShowing
        if (isImagePanelShowing) {
            TrendLog.d("chopht", "begin to choose photo")
            fragment.startChoosePhoto(true)
        } else if (fragment.view?.findViewById<PanelView>(R.id.panel_emoji)?.isShowing == true) {
            // The emoji and GIF branches both show the keyboard cover view before their own
            // actions.
            fragment.view?.findViewById<View>(R.id.v_keyboard_cover)?.visibility = View.VISIBLE
            fragment.callResetToKeyboardIcons()
        } else if (fragment.view?.findViewById<PanelView>(R.id.panel_gif_select)?.isShowing == true) {
            fragment.view?.findViewById<View>(R.id.v_keyboard_cover)?.visibility = View.VISIBLE
            fragment.callClearTopic()
            fragment.showGifGroup()
        } else if (fragment.view?.findViewById<PanelView>(R.id.panel_mood_select)?.isShowing == true) {
            fragment.callSelectMood()
        }

        // Runs even when no panel matched; PanelNoneSelectedListener passes false to the same two
        // calls.
        val act = fragment.activity
        if (act is BaseBottomSheetActivity) {
            act.setInterceptBlocked(true)
        } else if (act is MainActivity) {
            act.setCoordinatorIntercept(true)
        }
    }
}
