/*
 * Binds one notification row. It fills the avatar, time, title and content from the item's bean,
 * greys the texts once the item is read, and shows at most one preview of the parsed rich content.
 * It also wires the click handlers. A row click saves the read flag on an IO thread, then marks
 * the bean read and redraws that row on the main thread. The click also posts the bean on an event
 * bus and then opens a scheme or shows a toast. An avatar click opens the avatar's own scheme, if
 * one is set.
 */
package app.notification.binder

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import app.ui.base.BaseActivity2
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import app.home.viewmodel.NotificationViewModel
import app.notify.adapter.NotificationItem
import com.valtemex.melody.utils.DimenUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NotificationConverter : NotificationItemBinder {

    /**
     * Created once with the singleton and shared by every bound row; it is used only to save the
     * read flag.
     */
    val repository = NotificationViewModel()

    /**
     * Data that is not a NotificationItem, or a null bean, returns early and leaves the row's
     * views as a previous binding set them.
     */
    override fun convert(context: Context, helper: BaseQuickViewHolder, data: Any?) {
        if (data !is NotificationItem) {
            return
        }
        val bean = data.bean ?: return
        val ivAvatar = helper.getView<ImageView>(R.id.iv_avatar)
        ivAvatar.loadAvatar(
            bean.avatar,
            R.mipmap.ic_launcher,
        )
        // A null send time is formatted as 0.
        helper.setText(R.id.tv_time, TimeUtils.formatRoomDate(bean.sendTime ?: 0))
        helper.setText(R.id.tv_name, bean.title)
        if (bean.richContentBody == null) {
            // The parsed body is cached on the bean, so rebinding the same bean skips parsing; it
            // feeds only the previews below, while tv_content shows the bean's plain content.
            bean.richContentBody = SendPostMessageBody.handleContent(bean.targetRichContent)
        }
        helper.setText(R.id.tv_content, bean.content)
        // All three preview views are hidden first because rows are reused, and at most one of
        // them is shown again below.
        helper.setVisible(R.id.iv_pic, false)
        helper.setVisible(R.id.tv_message_reply, false)
        helper.setVisible(R.id.iv_audio, false)
        // When read, all four texts share color_c9cacf; when unread, the time uses its own colour
        // and the other three share color_221f30.
        helper.setTextColor(
            R.id.tv_time,
            if (bean.isRead) context.resources.getColor(R.color.color_c9cacf) else context.resources.getColor(
                R.color.text_color_9699a1
            )
        )
        helper.setTextColor(
            R.id.tv_name,
            if (bean.isRead) context.resources.getColor(R.color.color_c9cacf) else context.resources.getColor(
                R.color.color_221f30
            )
        )
        helper.setTextColor(
            R.id.tv_content,
            if (bean.isRead) context.resources.getColor(R.color.color_c9cacf) else context.resources.getColor(
                R.color.color_221f30
            )
        )
        helper.setTextColor(
            R.id.tv_message_reply,
            if (bean.isRead) context.resources.getColor(R.color.color_c9cacf) else context.resources.getColor(
                R.color.color_221f30
            )
        )
        // Preview priority: image, then video thumbnail, then text, then audio icon
        if (bean.richContentBody?.images != null && bean.richContentBody?.images?.isNotEmpty() == true) {
            // Only the first image is shown, loaded at 56 by 56 dp; a null url is passed as an
            // empty string.
            val url = bean.richContentBody?.images?.get(0)?.url
            helper.setVisible(R.id.iv_pic, true)
            helper.itemView.findViewById<ImageView>(R.id.iv_pic).loadImage(
                url
                    ?: "",
                DimenUtil.dpToPx(56),
                DimenUtil.dpToPx(56)
            )
        } else if (bean.richContentBody?.videos != null
            && bean.richContentBody?.videos?.isNotEmpty() == true
        ) {
            val url = bean.richContentBody?.videos?.getOrNull(0)?.thumb
            helper.setVisible(R.id.iv_pic, true)
            helper.itemView.findViewById<ImageView>(R.id.iv_pic).loadImage(
                url
                    ?: "",
                DimenUtil.dpToPx(56),
                DimenUtil.dpToPx(56)
            )
        } else if (bean.richContentBody?.text != null && bean.richContentBody?.text?.isNotEmpty() == true) {
            // Text becomes a preview only when there are no images or videos.
            helper.setVisible(R.id.tv_message_reply, true)
            helper.setText(
                R.id.tv_message_reply,
                bean.richContentBody?.text
            )
        } else if (bean.richContentBody?.audios != null
            && bean.richContentBody?.audios?.isNotEmpty() == true
        ) {
            // Audio gets only an icon, and only when no other preview applies.
            helper.setVisible(R.id.iv_audio, true)
        }
        helper.itemView.setOnSingleClickListener {
            // Persist the read state off the main thread, then refresh this item
            val position = helper.layoutPosition
            CoroutineScope(Dispatchers.Main).launch {
                withContext(Dispatchers.IO) {
                    repository.setRead(bean)
                }
                // The bean is marked read only after setRead returns; if setRead throws,
                // withContext rethrows and the flag and refresh are skipped.
                bean.isRead = true
                helper.adapter.notifyItemChanged(position)
            }
            // This is posted at once, before the save finishes, so listeners may still see isRead
            // false.
            LiveEventBus.get().with("ON_NOTIFICATION_ITEM_CLICK").postValue(bean)
            // A non-empty scheme takes precedence over clickMessage. The casts require the context
            // to be an Activity, or a BaseActivity2 for the toast.
            if (bean.extraBody?.scheme != null && bean.extraBody?.scheme?.isNotEmpty() == true) {
                Routers.openScheme(context as Activity, bean.extraBody?.scheme, "")
            } else if (bean.extraBody?.clickMessage != null && bean.extraBody?.clickMessage?.isNotEmpty() == true) {
                (context as BaseActivity2).showToast(
                    bean.extraBody!!.clickMessage
                )
            }
        }
        // An avatar with no scheme does nothing on click, and this click never marks the item
        // read.
        helper.itemView.findViewById<ImageView>(com.valtemex.melody.R.id.iv_avatar).setOnSingleClickListener {
            val scheme = bean.extraBody?.avatar?.scheme
            if (scheme != null && scheme.isNotEmpty()) {
                Routers.openScheme(context as Activity, scheme, "")
            }
        }
    }
}
