/*
 * Queues notification messages and shows them one at a time as top pop-ups. Each coroutine
 * launched here runs on Dispatchers.Main. add appends a message and starts showing only when
 * nothing is showing. showOne removes the head, raises isShowingMessage and hands the message to
 * showTopDialog. After that, the next message appears only when showOneAfterSecond is called.
 */
package app.notification

import com.valtemex.melody.api.restapi.model.NotificationMessageBean
import com.valtemex.melody.ui.message.PopMessageHelper
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.log.TrendLog
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object NotificationMessageHelper {
    private val tag = "notiMessage"
    var messages: LinkedList<NotificationMessageBean> = LinkedList()
    /**
     * While this is true, add only queues the message. It returns to false when the queue is found
     * empty or is cleared.
     */
    var isShowingMessage: Boolean = false
    fun add(msg: NotificationMessageBean) {
        CoroutineScope(Dispatchers.Main).launch {
            TrendLog.d(tag, "add:处理到add这里")
            messages.add(msg)
            if (!isShowingMessage) {
                TrendLog.e(tag, "add:没有数据正在展示，直接走到showOne")
                showOne()
            }
        }
    }

    fun clearAll() {
        CoroutineScope(Dispatchers.Main).launch {
            TrendLog.d(
                tag,
                "设置不再弹出之后，需要将已经存在的数据暂时先清理掉",
            )
            isShowingMessage = false
            messages.clear()
        }
    }

    fun showOneAfterSecond(millis: Long) {
        CoroutineScope(Dispatchers.Main).launch {
            TrendLog.d(tag, "showOneAfterSecond:${millis / 1000.0}s之后展示下一个")
            delay(millis)
            TrendLog.d(tag, "showOneAfterSecond:开始showOne")
            showOne()
        }
    }

    private fun showOne() {
        // getOrNull returns null on an empty list. The flag is then reset, so the next add shows
        // its message at once.
        val msg: NotificationMessageBean? = messages.getOrNull(0)
        TrendLog.d(tag, "showOne:这个时候拿到的msg = $msg")
        if (msg == null) {//数据加载完毕
            TrendLog.d(tag, "showOne:set isMessageShowing = false")
            isShowingMessage = false //当前没有需要展示的数据
        } else {//准备进行加载，绑定数据
            //当前的数据,肯定是集合中第一个对应的数据
            TrendLog.d(tag, "showOne:除去第一个这个参数")
            messages.removeAt(0)
            TrendLog.d(tag, "showOne:set isMessageShowing = true")
            isShowingMessage = true
            TrendLog.d(tag, "showOne:数据已经准备完毕了，可以进行加载了")
            showTopDialog(msg)
        }
    }

    /**
     * 负责显示顶部消息的方法
     *
     * 1. 检查用户的通知偏好设置。
     * 2. 根据用户的偏好，决定是显示消息还是清空队列。
     * 3. 如果设置为显示消息，则通过 `PopMessageHelper` 显示一个顶部消息框。
     * 4. 如果设置为不显示消息，则清空消息队列，并重置显示标志。
     *
     */
    fun showTopDialog(itemData: NotificationMessageBean) {
        // The style is read each time a message is about to show, so a preference change takes
        // effect at the next message.
        CoroutineScope(Dispatchers.Main).launch {
            val style = KVPrefs.getInt("KEY_NOTIFICATION_STYLE", 1)
            // Only style 2 pops up. With no saved preference, the default 1 clears the queue and
            // drops this message too.
            if (style != 2) {
                isShowingMessage =
                    false //不弹出时重置标识并清空消息
                messages.clear()
            } else {
                PopMessageHelper.showTopMsgView(itemData)
            }
        }
    }
}
