/*
 * Shows a full-screen, transparent, non-cancelable countdown that starts at three seconds, then
 * closes itself and runs onFinish. onPreCreateView prepares the window, and onViewReady fills in
 * the timer text and starts a lifecycle coroutine that lowers the count once a second. The skip
 * button cancels that coroutine before dismissing, so onFinish runs once on either path.
 */
package app.ui.dialog2

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.ui.base.BaseDialogFragment
import com.pelroza.space.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TimerDialog : BaseDialogFragment() {
    // 倒计时总秒数
    private val totalSeconds = 3
    // 当前剩余秒数
    private var remainingSeconds = totalSeconds

    // 倒计时结束回调
    var onFinish : () -> Unit = TimerDefaultAction

    override fun getLayoutId(): Int = R.layout.dialog_timer

    override fun onPreCreateView() {
        // Back press and outside taps cannot close it; only the countdown ending or the skip
        // button do.
        isCancelable = false
        // 设置透明背景
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 设置对话框为全屏尺寸
        dialog?.window?.apply {
            // 隐藏标题栏
            requestFeature(Window.FEATURE_NO_TITLE)

            // 设置全屏布局参数
            decorView.setPadding(0, 0, 0, 0) // 清除默认内边距
            val params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT // 宽度填满屏幕
            params.height = ViewGroup.LayoutParams.MATCH_PARENT // 高度填满屏幕
            attributes = params
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // 初始化显示剩余秒数
        (findCachedView(com.valtemex.melody.R.id.tv_timer) as TextView).text = remainingSeconds.toString()


        // 启动协程倒计时
        val job = lifecycleScope.launch {
            // With totalSeconds = 3, "3" shows for 1 s, then 2 and 1 each show for 1 s, the loop
            // breaks right after 0 is shown, and the final delay keeps "0" up one more second,
            // about 4 s in all.
            if (remainingSeconds > 0) {
                delay(1000)
                // 倒计时循环
                while (remainingSeconds > 0) {
                    remainingSeconds--
                    launch(Dispatchers.Main){
                        // 更新显示
                        (findCachedView(com.valtemex.melody.R.id.tv_timer) as TextView?)?.text = remainingSeconds.toString()
                    }
                    if (remainingSeconds <= 0) {
                        break
                    }
                    // 延迟1秒
                    delay(1000)
                }
            }
            delay(1000)
            // 倒计时结束，关闭Dialog

            launch(Dispatchers.Main){
                dismissAllowingStateLoss()
                // 回调结束事件
                onFinish()
            }
        }

        (findCachedView(com.valtemex.melody.R.id.tv_skip) as TextView).setOnSingleClickListener {
            // Cancelling first stops the pending coroutine, whose end would otherwise dismiss the
            // dialog again and call onFinish a second time.
            job.cancel()
            dismiss()
            onFinish()
        }
    }

    // 默认空实现
    private object TimerDefaultAction : () -> Unit {
        override fun invoke() {}
    }

}
