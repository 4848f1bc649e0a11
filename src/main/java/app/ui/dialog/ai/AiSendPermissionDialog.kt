/*
 * Centered dialog that offers watching an ad, buying directly or closing, each handed to a
 * callback the caller sets. adAvailable must be set before the view is built, because onViewReady
 * reads it once to style the ad row. The ad button reads it again on every tap.
 */
package app.ui.dialog.ai

import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.base.BaseCenterDialogFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast

/**
 * Ai 发送权限弹窗：看广告 / 直接购买 / 关闭
 */
class AiSendPermissionDialog : BaseCenterDialogFragment() {

    var adAvailable = true    // 看广告是否可用
    var watchAdAction: () -> Unit = { } // 看广告
    var buyDirectAction: () -> Unit = { } // 直接购买
    var closeAction: () -> Unit = { }  // 关闭
    override fun getLayoutId(): Int {
        return R.layout.dialog_ai_send_permission
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        if (!adAvailable) {
            requireView().findViewById<LinearLayout>(ViewIds.ll_ad).setBackgroundResource(R.drawable.shape_cancel_button)
        }

        // With adAvailable false a tap only shows a toast and the dialog stays open; with it true
        // the ad action runs and the dialog is not dismissed here.
        requireView().findViewById<TextView>(ViewIds.tv_watch_ad).setOnSingleClickListener {
            if (adAvailable){
                watchAdAction.invoke()
            } else {
                showToast(getString(R.string.empty_ad_chance))
            }
        }

        requireView().findViewById<TextView>(ViewIds.tv_buy_direct).setOnSingleClickListener {
            buyDirectAction.invoke()
            dismissAllowingStateLoss()
        }

        requireView().findViewById<ImageView>(ViewIds.iv_close).setOnSingleClickListener {
            closeAction.invoke()
            dismissAllowingStateLoss()
        }
    }


    override fun setupWindow() {
        super.setupWindow()
        // Back presses and outside taps are ignored, so only the buy and close buttons dismiss it.
        dialog?.setCancelable(false)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_drawable_dialog_transparent)
    }

    override fun getDialogHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }
}
