/*
 * An attach-style popup that offers five like styles for a post. On creation it asks a detail view
 * model for per-style like counts and fills five item views with icons from a local style list.
 * When the response succeeds, the counts are cached in mPostLikeStylesBean and shown on the items.
 * A click reports the item's screen position, icon resource, type and cached count through the
 * callback, then dismisses the popup. A click made before the response arrives reports a count of
 * 0.
 */
package com.valtemex.melody.weiget.ui.detail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.lxj.xpopup.core.AttachPopupView
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.model.detail.LocalJalmeRio
import com.valtemex.melody.api.restapi.model.detail.PostLikeStylesBean
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import app.base.viewmodel.MelodyBaseViewModel
import app.detail.net.DetailViewModel
import app.ui.base.BaseActivity2

/**
 * The callback gets, in order: the clicked item's screen coordinates, a null response, the icon
 * resource of the local style at that item's position, the item's type, and the cached count for
 * that type.
 */
class JalmeRioPopup(
    context: Context,
    val mainColor: Int,
    val spaceId: Long,
    val postId: Long,
    val callback: (location: IntArray, response: String?, resId: Int, type: Int, hasClick: Int) -> Unit
) : AttachPopupView(context) {

    var useServer: Boolean = false

    /**
     * This stays null until the like-styles request succeeds, and getStyleCount reads null as
     * zero.
     */
    var mPostLikeStylesBean: PostLikeStylesBean? = null

    // Falls back to a directly created view model when the context cannot provide one
    private val viewModel: Lazy<MelodyBaseViewModel> = runCatching {
        // If the context is not a BaseActivity2, this cast throws and construction falls through
        // to getOrElse. Either way, the view model itself is only built on first access.
        val activity = context as BaseActivity2
        lazy<MelodyBaseViewModel> {
            ViewModelProvider(activity).get(DetailViewModel::class.java)
        }
    }.getOrElse {
        it.printStackTrace()
        // This reflective instance is not stored in any ViewModelProvider, so it belongs to this
        // popup alone.
        lazy<MelodyBaseViewModel> { DetailViewModel::class.java.newInstance() }
    }

    /**
     * Both branches build a DetailViewModel, so this cast matches whichever one ran.
     */
    private val mViewModel: DetailViewModel get() = viewModel.value as DetailViewModel

    /**
     * The icon is picked by the item's position in localStyles, but the count is looked up by
     * type.
     */
    private fun notifyStyleSelected(location: IntArray, index: Int, type: Int) {
        callback(
            location, null,
            LocalJalmeRio.localStyles[index].localIconRes, type, getStyleCount(type)
        )
    }

    private fun captureEmoji(view: View): Bitmap {
        val bmp = Bitmap.createBitmap(
            view.findViewById<ImageView>(R.id.iv_good_emoji).width,
            view.findViewById<ImageView>(R.id.iv_good_emoji).height,
            Bitmap.Config.ARGB_8888
        )
        val c = Canvas(bmp)
        view.findViewById<ImageView>(R.id.iv_good_emoji).draw(c)
        return bmp
    }

    /**
     * Example: if the list holds an entry with style 3 and num 7, style 3 gives 7. A style with no
     * entry, or a null bean or list, gives 0.
     */
    private fun getStyleCount(style: Int): Int {
        return mPostLikeStylesBean?.list?.find {
            it.style == style
        }?.num?.toInt() ?: 0
    }

    /**
     * 点赞数量
     */
    private fun observeLikeStyles() {
        // Only success is handled. After a failure, the bean and the shown counts stay as they
        // were.
        mViewModel.postLikeStyles.observeState(this) {
            onSuccess {
                mPostLikeStylesBean = it
                bindLikeCounts(it)
            }
        }
    }

    /**
     * Items are matched to entries by comparing item.type with style, and an item with no entry
     * shows 0.
     */
    private fun bindItemCount(item: GoodItem, postLikeStylesBean: PostLikeStylesBean) {
        val num = postLikeStylesBean.list?.find {
            item.type == it.style
        }?.num ?: 0L
        item.setCount(num)
    }

    private fun bindLikeCounts(postLikeStylesBean: PostLikeStylesBean) {
        bindItemCount(findViewById(R.id.gi_1), postLikeStylesBean)
        bindItemCount(findViewById(R.id.gi_2), postLikeStylesBean)
        bindItemCount(findViewById(R.id.gi_3), postLikeStylesBean)
        bindItemCount(findViewById(R.id.gi_4), postLikeStylesBean)
        bindItemCount(findViewById(R.id.gi_5), postLikeStylesBean)
    }

    override fun onCreate() {
        super.onCreate()
        // The items are looked up with findViewById, so this must run after super.onCreate.
        mViewModel.loadPostLikeStyles(spaceId, postId)
        observeLikeStyles()
        // getOrNull means a list shorter than five leaves the extra items without an icon or
        // style.
        LocalJalmeRio.localStyles.getOrNull(0)?.apply {
            findViewById<GoodItem>(R.id.gi_1).bindEmojiRes(style, animatedIcon, mainColor)
        }
        LocalJalmeRio.localStyles.getOrNull(1)?.apply {
            findViewById<GoodItem>(R.id.gi_2).bindEmojiRes(style, animatedIcon, mainColor)
        }
        LocalJalmeRio.localStyles.getOrNull(2)?.apply {
            findViewById<GoodItem>(R.id.gi_3).bindEmojiRes(style, animatedIcon, mainColor)
        }
        LocalJalmeRio.localStyles.getOrNull(3)?.apply {
            findViewById<GoodItem>(R.id.gi_4).bindEmojiRes(style, animatedIcon, mainColor)
        }
        LocalJalmeRio.localStyles.getOrNull(4)?.apply {
            findViewById<GoodItem>(R.id.gi_5).bindEmojiRes(style, animatedIcon, mainColor)
        }

        // The position is read before dismiss, while the popup is still on screen.
        findViewById<GoodItem>(R.id.gi_1).apply {
            setOnSingleClickListener {
                val l = IntArray(2)
                getLocationOnScreen(l)
                notifyStyleSelected(l, 0, type)
                dismiss()
            }
        }

        findViewById<GoodItem>(R.id.gi_2).apply {
            setOnSingleClickListener {
                val l = IntArray(2)
                getLocationOnScreen(l)
                notifyStyleSelected(l, 1, type)
                dismiss()
            }
        }
        findViewById<GoodItem>(R.id.gi_3).apply {
            setOnSingleClickListener {
                val l = IntArray(2)
                getLocationOnScreen(l)
                notifyStyleSelected(l, 2, type)
                dismiss()
            }
        }
        findViewById<GoodItem>(R.id.gi_4).apply {
            setOnSingleClickListener {
                val l = IntArray(2)
                getLocationOnScreen(l)
                notifyStyleSelected(l, 3, type)
                dismiss()
            }
        }
        findViewById<GoodItem>(R.id.gi_5).apply {
            setOnSingleClickListener {
                val l = IntArray(2)
                getLocationOnScreen(l)
                notifyStyleSelected(l, 4, type)
                dismiss()
            }
        }
    }

    /**
     * The five gi_ item views referenced above must exist in this layout.
     */
    override fun getImplLayoutId() = R.layout.layout_good_popup
}
