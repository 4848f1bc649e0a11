/*
 * Keeps a first-in, first-out queue of notification messages and shows them one at a time as
 * custom snackbars pinned to the top of the current top activity. add enqueues a message and, when
 * the showing flag is clear, calls showOne, which removes the head, sets the flag and passes the
 * message to showMessage. When a shown bar is dismissed, its callback posts a delayed message to
 * the main-thread handler, which calls showOne again. An empty queue clears the flag, so the next
 * add starts the chain over; clearAll empties the queue and the flag on the main thread.
 */
package app.notification

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.scheme.SchemeRouter
import app.ui.base.BaseActivity2
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.NotificationMessageBean
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.manager.ActivityStackManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.LinkedList

object TopMessageSnackBar {

    private const val TAG: String = "notiMessage"
    /**
     * Not synchronized; the handler runs on the main looper, and clearAll and showOneAfterSecond
     * touch the queue from Dispatchers.Main.
     */
    var messageQueue: LinkedList<NotificationMessageBean> = LinkedList()
    /**
     * Used as the what code of the message posted after dismissal, not as a delay; 10 * 1000 gives
     * 10000.
     */
    val dismissDelay = 10 * 1000

    // Shows the next queued message once a dismissed snackbar posts to this handler
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            showOneAfterSecond(0)
        }
    }
    /**
     * Stays true from the moment showOne takes a message until a later showOne finds the queue
     * empty, showMessage finds no suitable activity, or clearAll runs, including the 2 s gap
     * between bars.
     */
    private var messageShowing = false

    var isMessageShowing: Boolean
        set(value) {
            messageShowing = value
        }
        get() {
            return messageShowing
        }

    private fun showOne() {
        // getOrNull returns null on an empty queue instead of throwing.
        val msg = messageQueue.getOrNull(0)
        TrendLog.d(TAG, "showOne:这个时候拿到的msg:$msg")
        if (msg == null) {
            TrendLog.d(TAG, "showOne:set isMessageShowing = false")
            // Clearing the flag ends the chain, so the next add calls showOne directly.
            isMessageShowing = false
            return
        }
        TrendLog.d(TAG, "showOne:除去第一个这个参数")
        messageQueue.removeAt(0)
        isMessageShowing = true
        TrendLog.d("showOne", "snack:数据已经准备完毕了，可以加载了")
        showMessage(msg)
    }

    private fun makeSnackbar(
        activity: Activity,
        view: View,
        longDuration: Boolean,
        entity: NotificationMessageBean,
        onClick: () -> Unit = {}
    ): Snackbar {
        val snackbar =
            Snackbar.make(view, "", if (longDuration) Snackbar.LENGTH_LONG else Snackbar.LENGTH_INDEFINITE)
        // Replaces the duration chosen from longDuration, so the bar hides after 2000 ms for
        // either flag value.
        snackbar.setDuration(2000)
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT)
        snackbar.getView().elevation = 0F
        snackbar.getView().setPadding(0, 0, 0, 0)
        val snackbarLayout = snackbar.getView() as Snackbar.SnackbarLayout
        val layoutParams = snackbarLayout.layoutParams
        // Keeps the original width and height but swaps in FrameLayout params so Gravity.TOP
        // anchors the bar to the top.
        val lp = FrameLayout.LayoutParams(layoutParams.width, layoutParams.height)
        lp.gravity = Gravity.TOP

        snackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
        snackbarLayout.layoutParams = lp
        snackbar.addCallback(object : Snackbar.Callback() {

            override fun onDismissed(bar: Snackbar?, event: Int) {
                super.onDismissed(bar, event)
                Log.e("snack", "onDismissed: 数据弹窗消失：${entity.text}消失了")
                // Both the timeout and a click end here; the handler fires 2000 ms later, so
                // messages appear about 2 s apart.
                handler.sendEmptyMessageDelayed(dismissDelay, 2000)
            }

            override fun onShown(bar: Snackbar?) {
                super.onShown(bar)
                Log.e("snack", "onShown: 数据弹窗:${entity.text}展示了")
            }
        })
        val innerView = LayoutInflater.from(activity)
            .inflate(R.layout.pop_window_top_message, null)
        val channelIconIv = innerView.findViewById<ImageView>(R.id.iv_avatar)
        val channelContentTv = innerView.findViewById<TextView>(R.id.tv_content)
        val nickNameTv = innerView.findViewById<TextView>(R.id.tv_nick_name)
        val contentCl = innerView.findViewById<ConstraintLayout>(R.id.cl_content)
        channelIconIv.loadAvatar(entity.avatar)
        channelContentTv.text = entity.text
        nickNameTv.text = entity.title
        // Runs the caller's action before dismissing, and the dismissal schedules the next
        // message.
        contentCl.setOnSingleClickListener {
            onClick()
            snackbar.dismiss()
        }
        snackbarLayout.addView(innerView)
        snackbar.show()
        return snackbar
    }

    fun add(msg: NotificationMessageBean) {
        TrendLog.d(TAG, "add:处理到snackBar的add这里")
        messageQueue.add(msg)
        // While a bar is up or waiting out its gap, the new message only waits in the queue.
        if (!isMessageShowing) {
            TrendLog.d(TAG, "add：没有数据正在展示，直接走showOne")
            showOne()
        }
    }

    fun clearAll() {
        // Because the work is launched, clearing happens after the caller returns; a bar already
        // on screen stays, and its later showOne finds the queue empty.
        CoroutineScope(Dispatchers.Main).launch {
            TrendLog.d(TAG, "showSnack:设置不再弹出之后，需要将已经存在的数据暂时先清理掉")
            isMessageShowing = false
            messageQueue.clear()
        }
    }

    fun showOneAfterSecond(delayTime: Long) {
        CoroutineScope(Dispatchers.Main).launch {
            TrendLog.d(TAG, "snack:showOneAfterSecond:${(delayTime / 1000.0)}s之后展示下一个")
            // With the 0 the handler passes, showOne runs on the next main dispatch.
            delay(delayTime)
            TrendLog.d(TAG, "snack:showOneAfterSecond:开始showOne")
            showOne()
        }
    }
  
    fun showMessage(messageBean: NotificationMessageBean) {
        (runCatching { ActivityStackManager.getTopActivity() }.getOrNull()).also {
            if (it !is BaseActivity2){
                // The taken message is dropped; anything still queued waits until the next add
                // calls showOne.
                isMessageShowing = false
                return
            }
            val rootView = it.findViewById<FrameLayout>(com.valtemex.melody.R.id.base_root)
            makeSnackbar(it, rootView, false, messageBean) {
                val scheme = messageBean.scheme
                // Only a non-empty scheme is parsed and routed, with the top activity as context.
                if (!scheme.isNullOrEmpty()) {
                    val uri = Uri.parse(messageBean.scheme)
                    SchemeRouter.handleScheme(it, uri, "")
                }
            }
        }
    }
}
