/*
 * Bottom dialog offering two choices and a cancel button. Each choice click only runs its callback
 * set by the caller, which defaults to a no-op, while cancel dismisses the dialog.
 */
package app.ui.dialog2

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class TopMakerDialog : BaseBottomDialog() {
    // 默认实现函数
    private object MakerFirstDefaultAction : () -> Unit {
        override fun invoke() {}
    }
    // 默认实现函数
    private object MakerSecondDefaultAction : () -> Unit {
        override fun invoke() {}
    }
    // 点击回调，由调用者设置
    var firstTopAction  : () ->Unit = MakerFirstDefaultAction
    /**
     * Neither choice dismisses the dialog, so a caller that wants it closed after a choice must do
     * so inside its lambda.
     */
    var secondTopAction: () -> Unit = MakerSecondDefaultAction

    override fun getLayoutId(): Int { return R.layout.dialog_top_maker }
    override fun onViewReady(savedInstanceState: Bundle?) {
        (findCachedView(com.valtemex.melody.R.id.tv_make_first_top) as TextView).setOnSingleClickListener {
            firstTopAction()
        }
        (findCachedView(com.valtemex.melody.R.id.tv_make_second_top) as TextView).setOnSingleClickListener {
            secondTopAction()
        }
        // 取消按钮
        (findCachedView(com.valtemex.melody.R.id.tv_cancel) as TextView).setOnSingleClickListener {
            // 取消
            dismissAllowingStateLoss()
        }
    }

    /**
     * Only delegates to the base showNow.
     */
    override fun showNow(manager: FragmentManager, tag: String?) {
        super.showNow(manager, tag)

    }

    /**
     * Reports WRAP_CONTENT rather than a fixed size, so the dialog's height follows its content.
     */
    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
