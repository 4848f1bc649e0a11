/*
 * Shows bookable rooms in item_booking rows, with time, topic, host, booking count and status
 * flags. loadBackground loads each cover with Glide. When the image is ready,
 * ResourceReadyListener reports the row's data index. convert then looks that item up again and,
 * if it has no main color yet, calls autoGenerateMainColor. That method samples the drawn cover in
 * a coroutine and stores the color on the RoomsBean itself.
 */
package app.ui.booking

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.RoomsBean
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.google.gson.Gson
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 预约页面的列表
 */
class BookingAdapter(val context: Context) :
    BaseQuickAdapter<RoomsBean, BaseQuickViewHolder>(context, R.layout.item_booking) {
    private val colorCache = Gson()

    /**
     * Glide loads bgPic into imageView. The listener calls onResourceReady with layoutPosition
     * only after a successful load, not on failure.
     */
    fun loadBackground(
        imageView: ImageView,
        item: RoomsBean,
        layoutPosition: Int,
        onResourceReady: (position: Int) -> Unit,
    ) {
        Glide.with(imageView)
            .load(item.bgPic)
            .listener(ResourceReadyListener(onResourceReady, layoutPosition))
            .into(imageView)
    }

    private fun autoGenerateMainColor(bean: RoomsBean, view: ImageView?) {
        // A mainColor of 0 means no color has been computed, and mainColorGenerating stops a
        // second launch while one is pending.
        if (!bean.mainColorGenerating && bean.mainColor == 0) {
            bean.mainColorGenerating = true
            // The coroutine runs on GlobalScope, so it is not cancelled when the list or its
            // screen goes away.
            GlobalScope.launch {
                bean.mainColorGenerating = false
                // The view is sampled only after layout gives it a size. Otherwise mainColor stays
                // 0 and a later bind can try again.
                if (view != null && view.width > 0 && view.height > 0) {
                    val bitmap = view.drawable.toBitmap()
                    bean.mainColor = BitmapUtil.getMainColor(bitmap)
                }
            }
        }
    }

    override fun convert(holder: BaseQuickViewHolder?, bean: RoomsBean?) {
        if (holder == null || bean == null) return
        val hostAndName = context.getString(R.string.host_who, bean.owner.nickname)
        holder.setText(
            R.id.tv_time,
            TimeUtils.formatRoomStart(bean.beginTime) + context.getString(R.string.opening)
        )
        holder.setText(R.id.tv_host, bean.topic)
        holder.setText(R.id.tv_name, hostAndName)
        holder.setText(
            R.id.tv_appointment,
            NumberUtils.simplifyNumber(bean.bookedNum.toLong()) + context.getString(R.string.people_appointment)
        )
        // A null unread flag is treated as false, which hides the tips icon.
        holder.setVisible(R.id.iv_tips, bean.unread ?: false)
        holder.setVisible(R.id.tv_checking, bean.status == 10)

        // Header rows are subtracted to turn the layout position into a data index. For example,
        // with one header, layout position 3 maps to data[2].
        loadBackground(
            holder.getView(R.id.iv_cover),
            bean,
            holder.layoutPosition - headerLayoutCount
        ) {
            // runCatching covers an index that no longer exists because the list changed before
            // the image finished loading.
            val result = runCatching {
                data[it]
            }
            if (result.isSuccess) {
                val roomBean = result.getOrThrow()
                if (!roomBean.mainColorGenerating && roomBean.mainColor == 0) {
                    // The color is sampled from iv_cover's drawable, where the cover was loaded.
                    autoGenerateMainColor(roomBean, holder.getView(R.id.iv_cover))
                }
            }
        }
    }

    private class ResourceReadyListener(
        val callback: (Int) -> Unit,
        val position: Int,
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide handle the failure in its usual way.
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            callback.invoke(position)
            // Returning false lets Glide still put the drawable into the target; the callback only
            // observes the load.
            return false
        }
    }
}
