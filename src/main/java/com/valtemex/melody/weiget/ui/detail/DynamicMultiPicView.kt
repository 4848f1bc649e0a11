/*
 * Shows a post's media either as one sized image or as a grid of square cells, and returns the
 * height the caller should reserve. layoutMedia chooses the branch. A single item goes to iv_1,
 * sized by computeSingleImageHeight or as a square. Two or more items go to the RecyclerView
 * through MultiPicAdapter, which sizes each cell from the container width handed over by
 * setNewDataWithWidth. Taps on either branch reach showPreview, which opens a video or picture
 * viewer and passes the current canDownload flag.
 */
package com.valtemex.melody.weiget.ui.detail

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.utils.DimenUtil
import kotlinx.android.synthetic.main.layout_dynamic_multi_pic_vie.view.*

class DynamicMultiPicView : FrameLayout {

    // 当图片只有一张的时候的最大高度
    private val maxSingleHeight = DimenUtil.dp2px(200)
    // Side of the square used for a single item whose width or height is zero.
    private val singleImageSize = DimenUtil.dp2px(164)

    // 图片间距
    private val spacing = DimenUtil.dp2px(4)

    /**
     * 是否可以下载
     */
    private var canDownload = true

    // Starts at 3 columns; layoutMedia resets spanCount on every call.
    private var layoutManager: GridLayoutManager
    private var adapter: MultiPicAdapter

    // All three constructors inflate the same layout and wire the grid the same way, so a change
    // to this setup must be repeated in each.
    constructor(context: Context) : super(context) {
        addView(inflate(context, R.layout.layout_dynamic_multi_pic_vie, null))

        layoutManager = GridLayoutManager(context, 3)
        rv_dynamic.layoutManager = layoutManager

        adapter = MultiPicAdapter()
        rv_dynamic.adapter = adapter
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addView(inflate(context, R.layout.layout_dynamic_multi_pic_vie, null))

        layoutManager = GridLayoutManager(context, 3)
        rv_dynamic.layoutManager = layoutManager

        adapter = MultiPicAdapter()
        rv_dynamic.adapter = adapter
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        addView(inflate(context, R.layout.layout_dynamic_multi_pic_vie, null))

        layoutManager = GridLayoutManager(context, 3)
        rv_dynamic.layoutManager = layoutManager

        adapter = MultiPicAdapter()
        rv_dynamic.adapter = adapter
    }

    // Read when a tap happens, so a change also applies to items that are already bound.
    fun setCanDownload(canDownload: Boolean) {
        this.canDownload = canDownload
    }


    /**
     * 计算单图布局高度
     */
    private fun computeSingleImageHeight(
        width: Int,
        mediaItem: SendPostMessageBody.MediaBean
    ): Int {
        // The image is laid out at twice the given width, and its height follows the media's
        // aspect ratio, capped at maxSingleHeight. For width 300 and media 500x1000, imgW is 600
        // and imgH is 1200. If the cap is 600px, the view becomes 300x600 and 600 is returned.
        val imgW: Int
        var imgH: Float

        if (mediaItem.width != 0 && mediaItem.height != 0) {

            iv_1.scaleType = ImageView.ScaleType.FIT_XY
            imgW = (width * 2).toInt()
            imgH = (mediaItem.height * imgW).toFloat() / mediaItem.width

            if (imgH > maxSingleHeight) {
                iv_1.layoutParams.width = (maxSingleHeight * (mediaItem.width.toFloat() / mediaItem.height)).toInt()
                iv_1.layoutParams.height = maxSingleHeight
                imgH = maxSingleHeight.toFloat()
            } else {
                iv_1.layoutParams.width = imgW
                iv_1.layoutParams.height = imgH.toInt()
            }
            Log.i("TAG", "计算单图高度：$imgH")
            return imgH.toInt()
        } else {
            // A zero width or height means the ratio is unknown, so a fixed center-cropped square
            // is used.
            iv_1.layoutParams.width = singleImageSize.toInt()
            iv_1.layoutParams.height = singleImageSize.toInt()
            iv_1.scaleType = ImageView.ScaleType.CENTER_CROP
            return singleImageSize.toInt()
        }
    }

    // Videos display their thumbnail; pictures display their own url.
    private fun getDisplayUrl(mediaItem: SendPostMessageBody.MediaBean): String {
        return if (mediaItem.isVideo()) {
            mediaItem.thumb
        } else {
            mediaItem.url
        }
    }

    private fun bindSingleClick(pics: List<SendPostMessageBody.MediaBean>) {

        // The single image always previews index 0 of the list given to layoutMedia.
        iv_1.setOnSingleClickListener {
            showPreview(
                iv_1,
                context,
                pics,
                0,
                this.canDownload
            )
        }

    }

    // Returns the height to reserve for the media. The single-image listener is bound even when
    // the grid is shown; iv_1 is hidden then.
    fun layoutMedia(containerWidth: Int, pics: List<SendPostMessageBody.MediaBean>?, isDynamic: Boolean = false): Int {

        //点击事件
        bindSingleClick(pics ?: emptyList())

        if (pics != null && pics.size == 1) {

            rv_dynamic.visibility = View.GONE
            iv_1.visibility = View.VISIBLE
            // When isDynamic is false, the single image is a square as wide as the container.
            val calcHeight = if (isDynamic) {
                computeSingleImageHeight(containerWidth, pics[0])
            } else {
                iv_1.layoutParams.width = containerWidth
                iv_1.layoutParams.height = containerWidth
                containerWidth
            }

            // Loading is deferred to a posted task so it runs after the new layout params are
            // applied; any failure is only printed.
            iv_1?.post {
                runCatching {
                    iv_1?.setPicture(getDisplayUrl(pics[0]), pics[0].isVideo())
                }.onFailure {
                    it.printStackTrace()
                }
            }

            return calcHeight
        }


        rv_dynamic.layoutParams.width = containerWidth
        rv_dynamic.visibility = View.VISIBLE
        iv_1.visibility = View.GONE

        // Two and four items use 2 columns (1x2 and 2x2). Every other count, null included, uses
        // 3.
        val spanCount = when (pics?.size) {
            2, 4 -> 2
            else -> 3
        }
        layoutManager.spanCount = spanCount

        adapter.setNewDataWithWidth(pics?.toMutableList(),containerWidth)

        // Rows times cell size plus gaps. With containerWidth 300 and spacing 12: 2 items give
        // 144, 3 give 92, and 5 or 6 give 92*2+12 = 196. Four items give 144*2+12 = 300, which
        // equals containerWidth, so they share the default branch.
        return when (pics?.size) {
            2 -> {
                (containerWidth - spacing) / 2
            }
            3 -> {
                (containerWidth - spacing * 2) / 3
            }
            5, 6 -> {
                (containerWidth - spacing * 2) / 3 * 2 + spacing
            }
            else -> {
                containerWidth
            }
        }

    }

    inner class MultiPicAdapter :
        BaseQuickAdapter<SendPostMessageBody.MediaBean, BaseQuickViewHolder>(
            context,
            R.layout.layout_item_dynamic_pic
        ) {

        /**
         * Holds the container width passed to setNewDataWithWidth; convert derives the cell size
         * from it.
         */
        private var itemWidth: Int = 0

        override fun convert(helper: BaseQuickViewHolder?, item: SendPostMessageBody.MediaBean?) {
            val holderView = helper?.itemView ?: return

            // Two or three items fit in one row, so no cell needs a bottom margin.
            if (itemCount == 2 || itemCount == 3) {
                holderView.layoutParams.apply {
                    (this as ViewGroup.MarginLayoutParams).bottomMargin = 0
                }
            } else {
                // 最后一行之前的格子数
                val itemsBeforeLastRow = when (itemCount) {
                    4 -> 2
                    5, 6 -> 3
                    else -> 6
                }
                // Positions at or past the threshold are in the last row. With 5 items, positions
                // 0 to 2 get spacing and 3 to 4 get 0.
                holderView.layoutParams.apply {
                    (this as ViewGroup.MarginLayoutParams).bottomMargin = if (helper.layoutPosition >= itemsBeforeLastRow) {
                        //最后一行时不留出底边距
                        0
                    } else {
                        spacing
                    }
                }
            }

            // This local shadows the field: (container minus column gaps) / columns, the same cell
            // size that layoutMedia uses for its returned height.
            val itemWidth = if (itemCount == 2 || itemCount == 4) {
                (this.itemWidth - spacing) / 2
            } else {
                (this.itemWidth - spacing * 2) / 3
            }

            holderView.layoutParams.height = itemWidth
            holderView.layoutParams.width = itemWidth

            val itemPicture = holderView.findViewById<MultiPicItemView>(R.id.iv_item)
            itemPicture?.apply {
                // A null item returns from convert before the click listener is set.
                val pic = item ?: return
                loadPicture(getDisplayUrl(pic), pic.isVideo(), itemWidth, itemWidth)
            }
            // Previews the adapter's whole data list, starting at the tapped position.
            holderView.setOnSingleClickListener {
                showPreview(
                    holderView.findViewById(R.id.iv_item),
                    holderView.context,
                    data,
                    helper.layoutPosition,
                    this@DynamicMultiPicView.canDownload
                )
            }
        }

        /**
         * Stores the width before setNewData so that rebinding uses the new size.
         */
        fun setNewDataWithWidth(pics: MutableList<SendPostMessageBody.MediaBean>?, itemWidth: Int) {
            this.itemWidth = itemWidth
            super.setNewData(pics)
        }

    }

    private fun showPreview(
        thumbImg: View,
        context: Context,
        pics: List<SendPostMessageBody.MediaBean>,
        defaultIndex: Int,
        isCanDownload: Boolean = true
    ) {
        // A video opens the video viewer with its url, thumb, size and the tapped view, then
        // returns.
        if (pics[defaultIndex].isVideo()) {
            Routers.toVideoWatcher(
                context,
                pics[defaultIndex].url,
                pics[defaultIndex].thumb,
                thumbImg,
                pics[defaultIndex].width,
                pics[defaultIndex].height
            )
            return
        }

        if (defaultIndex < 0 || defaultIndex > pics.size) return
        // Only non-empty urls are counted, to bound defaultIndex; the full pics list is what gets
        // passed to the viewer.
        val items = mutableListOf<String>()
        pics.forEach {
            if (it.url.isNullOrEmpty()) return@forEach
            items.add(it.url)
        }

        if (defaultIndex > items.size) return
        // Names the tapped view for the shared-element transition. The cast means context must be
        // an Activity.
        thumbImg.transitionName = "thumb_img"
        Routers.toPicturesWatcher(context as Activity, thumbImg, ArrayList(pics), defaultIndex, isCanDownload)
    }


}
