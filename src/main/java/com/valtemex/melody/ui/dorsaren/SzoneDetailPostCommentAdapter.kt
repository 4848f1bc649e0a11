/*
 * Binds a post's comment thread into a RecyclerView using three row layouts: the main comment,
 * first-level replies and second-level replies. Each bind goes through convert. It parses and
 * caches the item's rich content, then sets badges, spacing, like icons and animations, role
 * labels, media, voice, link card, reply prefix and highlight. Hosts must set up state through the
 * setters before rows bind: the appointment type, which supplies badge drawables and colours, the
 * like style, the like totals and the display flags. The long-press popup and the fly-icon
 * animation share flyImage and popupView. One audio player and one countdown job serve every row.
 */
package com.valtemex.melody.ui.dorsaren

import com.valtemex.melody.utils.extension.ownCopy
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.AppConstants
import app.comment.voice.EmojiFilterAdapter
import app.jalmerio.NinePatchCache
import app.space.tagdel.TagChipView
import com.valtemex.melody.utils.DimenUtil
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieListener
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.imageview.ShapeableImageView
import com.lxj.xpopup.core.BasePopupView
import com.valtemex.melody.R
import com.pelroza.space.R.id as SlothViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.model.CommentsBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.model.detail.LikeResult
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.genColorWithAlpha
import com.valtemex.melody.utils.extension.hide
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.loadImageWithoutPlaceHolder
import com.valtemex.melody.utils.extension.loadJalmeRio
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.show
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.media.voice.ExoAudioPlayer
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseMultiItemQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.ui.detail.DynamicMultiPicView
import com.valtemex.melody.weiget.ui.detail.InputWebCardView
import com.valtemex.melody.weiget.ui.detail.JalmeRioPopup
import com.valtemex.melody.weiget.ui.detail.MentionEmojiTextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * spaceId can be changed later through setSpaceId, and the current value goes to the like popup
 * and to tag navigation. The adapter starts with an empty list.
 */
class SzoneDetailPostCommentAdapter(val context: Context, private var spaceId: Long) :
    BaseMultiItemQuickAdapter<CommentsBean, BaseQuickViewHolder>(
        context,
        arrayListOf()
    ) {

    /**
     * These values are registered as layout keys in init, and addData writes them into
     * CommentsBean.type.
     */
    companion object {
        const val TYPE_COMMENT = 0//主评论
        const val TYPE_FIRST_LEVEL = 1//一级评论
        const val TYPE_SECOND_LEVEL = 2//二级评论
    }

    private var topSignBackground: GradientDrawable? = null
    /**
     * All rows share this one job. Each countDownVoice call overwrites it, and a voice tap cancels
     * whatever job is stored here.
     */
    private var countDownJob: Job? = null
    private var detailData: SzoneDetailBean? = null

    private var backgroundUrl: String? = null
    /**
     * The default does nothing. A plain tap calls it with style -1 and the item's current likeNum,
     * while the popup passes the style and count the user picked. pos is already adjusted for
     * header rows.
     */
    private var likeCallback: (pos: Int, commentsBean: CommentsBean?, style: Int, num: Int) -> Unit =
        { _, _, _, _ ->

        }
    /**
     * This is non-null while the like-style popup is showing, and the tap handler ignores taps
     * during that time. The popup's ON_STOP observer clears it.
     */
    private var popupView: BasePopupView? = null
    /**
     * setFlyImage or bindFlyImage supplies this view. Every use of it is null-safe, so the fly
     * animation still runs and calls back even when nothing is drawn.
     */
    private var flyImage: ImageView? = null

    private var spaceSetting: SzoneDetailBean.SpaceSettingBean? = null
    /**
     * This stays at -1 until setAppointmentType runs. It feeds BitmapUtil colour lookups, the
     * popup and the tag route.
     */
    private var appointmentType = -1

    private var emojiAdapter: EmojiFilterAdapter? = null
    private var hostBackground: GradientDrawable? = null
    private var guestBackground: GradientDrawable? = null
    private var appointmentBtnColor: Int = 0
    private val mentionPrefix = "@"
    /**
     * After setLikeResults this holds six entries for styles 0 to 5. Each bind of the main comment
     * copies it into a new emoji adapter. likeNums mirrors the num of each entry in the same
     * order.
     */
    private var likeResults: ArrayList<LikeResult> = arrayListOf()
    private var likeNums: ArrayList<Long> = arrayListOf()
    private var userClickCallback: (userInfo: UserInfo) -> Unit = {}
    /**
     * All rows share this one player. A voice tap on any row stops whatever it is playing, and it
     * is destroyed when the adapter leaves the RecyclerView.
     */
    private val audioPlayer = ExoAudioPlayer(context)
    /**
     * The two widths are pixel bounds for the voice bubble, set from 80dp and 250dp in init.
     */
    private var voiceMinWidth = 0
    private var voiceMaxWidth = 0
    private var canDownload = true

    private var showLikeEmoji = true

    /**
     * id 0 selects the built-in like assets and id 1 the flower assets. Any other id loads the
     * like and unlike animations and images named in this bean.
     */
    private var jalmeRio: SzoneDetailBean.JalmeRioSettingBean =
        SzoneDetailBean.JalmeRioSettingBean().apply {
            id = 0
        }

    private var showTags = true

    /**
     * Each view type gets its own layout. The bind code checks holder.itemViewType because not
     * every view exists in every layout.
     */
    init {
        voiceMinWidth = DimenUtil.dp2px(80)
        voiceMaxWidth = DimenUtil.dp2px(250)
        addItemType(TYPE_COMMENT, R.layout.item_detail_szone_post_comment)
        addItemType(TYPE_FIRST_LEVEL, R.layout.item_detail_szone_post_comment_first_level)
        addItemType(TYPE_SECOND_LEVEL, R.layout.item_detail_szone_post_comment_second_level)
    }

    fun setJalmeRio(jalmeRio: SzoneDetailBean.JalmeRioSettingBean) {
        this.jalmeRio = jalmeRio
    }

    fun setCanDownload(canDownload: Boolean) {
        this.canDownload = canDownload
    }

    fun setShowLikeEmoji(showLikeEmoji: Boolean) {
        this.showLikeEmoji = showLikeEmoji
    }

    fun setShowTags(showTags: Boolean) {
        this.showTags = showTags
    }

    /**
     * The count shows likeNumByStyle only when the item has its own style and that count is
     * nonzero; otherwise it shows likeNum. Visibility always follows likeNum, so likeNum 0 with
     * jalmeRio 3 and likeNumByStyle 5 sets the text "5" but hides it. The main comment row never
     * shows a count.
     */
    private fun bindLike(
        helper: BaseQuickViewHolder,
        itemHolder: BaseQuickViewHolder,
        item: CommentsBean
    ) {
        if (item.jalmeRio == 0 || item.likeNumByStyle == 0) {
            helper.setText(
                R.id.tv_good_count,
                NumberUtils.simplifyNumber(item.likeNum.toLong())
            )
        } else {
            helper.setText(
                R.id.tv_good_count,
                NumberUtils.simplifyNumber(item.likeNumByStyle.toLong())
            )
        }
        if (item.likeNum > 0) {
            helper.setVisible(R.id.tv_good_count, true)
        } else {
            helper.setVisible(R.id.tv_good_count, false)
        }

        if (itemHolder.itemViewType == TYPE_COMMENT) {
            helper.setVisible(R.id.tv_good_count, false)
        }

        if (showLikeEmoji) {
            helper.setVisible(SlothViewIds.ll_good_content, true)
        } else {
            helper.setGone(SlothViewIds.ll_good_content, false)
        }
        val ivStaticGood = itemHolder.getView<ImageView>(SlothViewIds.iv_static_good)
        // 播放点赞动画的lottie view
        val lavLike = itemHolder.getView<LottieAnimationView>(SlothViewIds.lav)
        // The view's tag marks that the private Lottie failure listener has already been swapped,
        // so the reflection runs once per recycled view. Any failure, such as the field not
        // existing, is swallowed, and Lottie's own listener then stays in place.
        if (lavLike.tag == null) {
            try {
                val declaredField = lavLike.javaClass.getDeclaredField("failureListener")
                declaredField.isAccessible = true
                declaredField[lavLike] = LottieListener<Throwable> { e ->
                    onLikeAnimationError(e)
                }
                lavLike.tag = "hasReflect"
            } catch (t: Throwable) {
            }
        }
        val lottieCancelView = itemHolder.getView<LottieAnimationView>(R.id.lav_cancel)
        if (lottieCancelView.tag == null) {
            try {
                val lottieClass: Class<*> = lottieCancelView.javaClass
                val declaredField = lottieClass.getDeclaredField("failureListener")
                declaredField.isAccessible = true
                declaredField[lottieCancelView] = LottieListener<Throwable> { e ->
                    onLikeCancelAnimationError(e)
                }
                lottieCancelView.tag = "hasReflect"
            } catch (t: Throwable) {
            }
        }
        if (lavLike == null || lottieCancelView == null || ivStaticGood == null) {
            return
        }
        // 设置点赞lottie的动画
        if (jalmeRio.id == 1L) {
            // The animation source is chosen from the adapter-wide jalmeRio: id 1 uses flower
            // assets and id 0 uses the default assets. Other ids use URLs, falling back to the
            // default assets when either URL is null or empty.
            lavLike.setAnimation("like_flower_anim.json")
            lottieCancelView.setAnimation("unlike_flower_anim.json")
        } else if (jalmeRio.id == 0L) {
            lavLike.setAnimation("like_anim.json")
            lottieCancelView.setAnimation("unlike_anim.json")
        } else {
            // Both URLs must be present. If only one were loaded, the like and unlike animations
            // would come from different sets.
            if (jalmeRio.likeAnimation.isNullOrEmpty()
                || jalmeRio.unlikeAnimation.isNullOrEmpty()
            ) {
                lavLike.setAnimation("like_anim.json")
                lottieCancelView.setAnimation("unlike_anim.json")
            } else {
                //从网络加载
                lavLike.setAnimationFromUrl(jalmeRio.likeAnimation)
                lottieCancelView.setAnimationFromUrl(jalmeRio.unlikeAnimation)
            }
        }
        // 重置点赞有关的view
        lavLike.visibility = View.GONE
        // All three like views are hidden first, so a recycled row never keeps the state of its
        // previous item. Exactly one of them is then turned back on below, unless liked is some
        // other value.
        lottieCancelView.visibility = View.GONE
        ivStaticGood.visibility = View.GONE
        // needAnim is consumed here, so the animation plays once and later rebinds show the static
        // icon. post defers playback until after this bind pass, once progress has been reset to
        // 0.
        if (item.needAnim && item.liked == 1) {
            lavLike.visibility = View.VISIBLE
            lavLike.progress = 0f
            lavLike.post { playLikeAnim(lavLike) }
            item.needAnim = false
        } else if (item.needAnim && item.liked == 0) {
            lottieCancelView.visibility = View.VISIBLE
            lottieCancelView.progress = 0f
            lottieCancelView.post { playUnlikeAnim(lottieCancelView) }
            item.needAnim = false
        } else {
            // An item-specific jalmeRio takes priority over the liked state for the static icon.
            if (item.jalmeRio != 0) {
                // When the item carries its own style, the static icon comes from that style and
                // the liked flag is not consulted.
                ivStaticGood.visibility = View.VISIBLE
                ivStaticGood.loadJalmeRio(item.jalmeRio)
            } else if (item.liked == 0) {
                ivStaticGood.visibility = View.VISIBLE
                if (jalmeRio.id == 1L) {
                    ivStaticGood.setImageResource(R.mipmap.ic_unlike_flower)
                } else if (jalmeRio.id == 0L) {
                    ivStaticGood.setImageResource(R.mipmap.icon_unlike)
                } else {
                    ivStaticGood.loadImage(jalmeRio.unlikeImage)
                }
            } else if (item.liked == 1) {
                ivStaticGood.visibility = View.VISIBLE
                if (jalmeRio.id == 1L) {
                    ivStaticGood.setImageResource(R.mipmap.ic_like_flower)
                } else if (jalmeRio.id == 0L) {
                    ivStaticGood.setImageResource(R.mipmap.icon_like)
                } else {
                    ivStaticGood.loadImage(jalmeRio.likeImage)
                }
            }
        }
        // The tap goes through setOnSingleClickListener, so the click extension governs repeated
        // taps. The handler only updates item fields and calls likeCallback; the host is expected
        // to update the data and rebind.
        helper.getView<View>(R.id.good_content).setOnSingleClickListener {
            if (popupView != null) {
                return@setOnSingleClickListener
            }
            // The animation is requested only when the item had no own style. The style is then
            // cleared, so the next bind picks the static icon from the liked flag.
            item.needAnim = item.jalmeRio == 0
            item.jalmeRio = 0
            // Subtracting headerLayoutCount turns the layout position into the data index the
            // callback receives.
            val pos = helper.layoutPosition - headerLayoutCount
            likeCallback.invoke(pos, item, -1, item.likeNum)

        }
    }

    /**
     * This and the cancel variant below are installed through reflection as Lottie failure
     * listeners. They only log the message.
     */
    private fun onLikeAnimationError(e: Throwable) {
        Log.e("dev", "handleLike:数据加载异常-->" + e.message)
    }

    private fun onLikeCancelAnimationError(e: Throwable) {
        Log.e("dev", "handleLike:数据加载异常-->" + e.message)
    }

    private fun playLikeAnim(lav: LottieAnimationView?) {
        lav?.playAnimation()
    }

    private fun playUnlikeAnim(lav: LottieAnimationView?) {
        lav?.playAnimation()
    }

    /**
     * The main comment always gets zero bottom margin and returns early. Other rows look at the
     * view type of the next position, so a row's spacing depends on its neighbour.
     */
    private fun updateItemSpacing(holder: BaseQuickViewHolder, item: CommentsBean?) {
        // 主评论不要间距
        if (holder.itemViewType == TYPE_COMMENT) {
            val clRoot = holder.itemView.findViewById<ConstraintLayout>(R.id.cl_root)
            val layoutParams = clRoot.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = 0
            return
        }
        // On the last row the margin is 20dp and the divider is hidden, and getItemViewType is
        // never asked for a position past the end.
        val isLast = holder.layoutPosition == data.size - 1

        val clRoot = holder.itemView.findViewById<ConstraintLayout>(R.id.cl_root)
        val layoutParams = clRoot.layoutParams as ViewGroup.MarginLayoutParams
        if (isLast) {
            layoutParams.bottomMargin = DimenUtil.dp2px(20)
            holder.itemView.findViewById<View>(R.id.v_item_divider).visibility = View.GONE
            return
        }
        // Example: a first-level row followed by a second-level row gets 11dp and no divider. A
        // second-level row followed by a first-level row gets 20dp and a visible divider.
        val nextItemViewType = getItemViewType(holder.layoutPosition + 1)
        if (holder.itemViewType == TYPE_FIRST_LEVEL || holder.itemViewType == TYPE_SECOND_LEVEL) {
            // 二级评论与二级评论为同组评论，间距更小
            layoutParams.bottomMargin = if (nextItemViewType == TYPE_SECOND_LEVEL) {
                DimenUtil.dp2px(11)
            } else {
                // 二级评论与一级评论为跨组评论，间距更大
                DimenUtil.dp2px(20)
            }
        }

        // 下一条为一级评论时显示分割线
        if (nextItemViewType == TYPE_FIRST_LEVEL) {
            // The divider appears only before a new first-level thread starts.
            holder.itemView.findViewById<View>(R.id.v_item_divider).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.v_item_divider).visibility = View.GONE
        }
    }

    /**
     * pos is the start point from the popup, and it is changed in place. The same
     * comment_dialog_margin_top offset is subtracted from the start y and the target y. A
     * quadratic curve runs to the anchor view's screen position, and a 600 ms
     * accelerate-decelerate animator moves flyImage along it by distance.
     */
    private fun animateFlyIcon(
        pos: IntArray,
        url: String?,
        resId: Int?,
        view: View,
        callback: () -> Unit
    ) {
        // With fewer than two coordinates the method returns before the callback, so the like
        // choice is never reported.
        if (pos.size < 2) {
            return
        }
        pos[1] -= context.resources.getDimension(R.dimen.comment_dialog_margin_top).toInt()
        if (url != null) {
            flyImage?.loadImage(url, 0)
        } else {
            // A null resId falls back to 0, which clears the image.
            flyImage?.setImageResource(resId ?: 0)
        }
        flyImage?.x = (pos[0]).toFloat()
        flyImage?.y = (pos[1]).toFloat()
        flyImage?.visibility = View.VISIBLE
        val globalPos = intArrayOf(0, 0)
        view.getLocationOnScreen(globalPos)
        globalPos[1] -= context.resources.getDimension(R.dimen.comment_dialog_margin_top).toInt()

        val path = Path()
        path.moveTo(pos[0].toFloat(), pos[1].toFloat())
        // The control x is the target x when the target lies left of or level with the start, and
        // the midpoint otherwise. The control y is 50dp above the start. Example: start (100, 800)
        // and target (300, 600) give control (200, 800 - 50dp).
        path.quadTo(
            if (globalPos[0] - pos[0] <= 0)
                globalPos[0].toFloat()
            else
                (pos[0] + (globalPos[0] - pos[0]) / 2).toFloat(),
            pos[1].toFloat() - DimenUtil.dp2px(50).toFloat(),
            globalPos[0].toFloat(),
            globalPos[1].toFloat()
        )
        val pathMeasure = PathMeasure()
        pathMeasure.setPath(path, false)
        val position = FloatArray(2)
        // The animated value runs from 0 to the path length in pixels. updateFlyPosition turns
        // each value into an x and y on the curve.
        val translateAnimator = ValueAnimator.ofFloat(0f, pathMeasure.length)
        translateAnimator.addUpdateListener {
            updateFlyPosition(pathMeasure, position, this, it)
        }
        translateAnimator.interpolator = AccelerateDecelerateInterpolator()
        translateAnimator.duration = 600
        translateAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // The callback runs only on normal end. onAnimationCancel is empty, so a cancelled
            // flight reports nothing.
            override fun onAnimationEnd(animation: Animator) {
                getFlyImage()?.visibility = View.GONE
                callback.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        translateAnimator.start()

    }

    private fun updateFlyPosition(
        pathMeasure: PathMeasure,
        position: FloatArray,
        adapter: SzoneDetailPostCommentAdapter,
        it: ValueAnimator
    ) {
        // getPosTan maps the distance along the path into position. The tangent is not needed, so
        // null is passed.
        pathMeasure.getPosTan(it.animatedValue as Float, position, null);
        adapter.flyImage?.x = position[0]
        adapter.flyImage?.y = position[1]
    }


    /**
     * The popup sits above the anchor, shifted left by half the anchor's width, and is tinted from
     * appointmentType. When a style is picked, the icon flies to the anchor first, and only then
     * does likeCallback receive the header-adjusted position, style and count.
     */
    private fun showJalmeRioPopup(position: Int, anchorView: View, item: CommentsBean?) {
        popupView = XPopup.Builder(context)
            .atView(anchorView)
            .popupPosition(PopupPosition.Top)
            .offsetX(-anchorView.width / 2)
            .hasShadowBg(false)
            .hasStatusBarShadow(false)
            .navigationBarColor(BitmapUtil.genAppointmentStatusBarColor(appointmentType))
            .asCustom(
                JalmeRioPopup(
                    context,
                    BitmapUtil.genAppointmentListColor(appointmentType),
                    spaceId,
                    item?.postId ?: 0L
                ) { arr, url, resId, style, num ->
                    animateFlyIcon(arr, url, resId, anchorView) {
                        // The fly image is cleared after the callback, so the next flight does not
                        // briefly show the old icon.
                        getLikeCallback().invoke(position - headerLayoutCount, item, style, num)
                        getFlyImage()?.setImageResource(0)
                    }
                })
            .show()
        // Clearing popupView on ON_STOP re-enables plain like taps. The observer removes itself,
        // so it fires once per popup.
        popupView?.lifecycle?.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_STOP) {
                    getPopupView()?.lifecycle?.removeObserver(this)
                    setPopupView(null)
                }
            }
        })
    }

    /**
     * This runs only for the main comment. Each bind creates a new EmojiFilterAdapter, sets it on
     * the field, and gives it a copy of likeResults. The strip stays hidden when showLikeEmoji is
     * off or the list is empty.
     */
    private fun bindEmojiAndBackground(holder: BaseQuickViewHolder, bean: CommentsBean?) {
        val itemView = holder.itemView
        // 显示评论表情
        emojiAdapter = EmojiFilterAdapter(itemView.context)
        emojiAdapter?.setJalmeRio(jalmeRio)
        itemView.findViewById<RecyclerView>(R.id.rv_emoji).adapter = emojiAdapter
        itemView.findViewById<RecyclerView>(R.id.rv_emoji).layoutManager =
            LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

        // The spread into a new list means the emoji adapter never holds the adapter's own
        // likeResults list.
        emojiAdapter?.setNewData(arrayListOf(*likeResults.toTypedArray()))
        if (!showLikeEmoji) {
            itemView.findViewById<RecyclerView>(R.id.rv_emoji).visibility = View.GONE
        } else {
            if (likeResults.isEmpty()) {
                itemView.findViewById<RecyclerView>(R.id.rv_emoji).visibility = View.GONE
            } else {
                itemView.findViewById<RecyclerView>(R.id.rv_emoji).visibility = View.VISIBLE
            }
        }


        val url = backgroundUrl
        // With no URL, the row uses the default shape background and hides the image layer.
        if (url.isNullOrEmpty()) {
            itemView.findViewById<ShapeableImageView>(R.id.iv_root_view).visibility = View.GONE
            itemView.findViewById<ConstraintLayout>(R.id.cl_root)
                .setBackgroundResource(R.drawable.shape_bg_detail_szone_post_adapter)
        } else {
            itemView.findViewById<ShapeableImageView>(R.id.iv_root_view).visibility = View.VISIBLE
            // When NinePatchCache returns a bitmap, it is shown as a nine-patch on iv_root_view
            // and the root turns transparent. With no bitmap, the row falls back to the default
            // shape. Nothing here fetches the URL.
            val bitmap = NinePatchCache.getBitmap(url)
            if (bitmap != null) {
                val ninePatchDrawable = NinePatchCache.toNinePatchDrawable(itemView.context, bitmap)
                itemView.findViewById<ShapeableImageView>(R.id.iv_root_view).visibility =
                    View.VISIBLE
                itemView.findViewById<ShapeableImageView>(R.id.iv_root_view)
                    .setImageDrawable(ninePatchDrawable)
                itemView.findViewById<ConstraintLayout>(R.id.cl_root)
                    .setBackgroundResource(R.drawable.bg_drawable_dialog_transparent)
            } else {
                itemView.findViewById<ShapeableImageView>(R.id.iv_root_view).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.cl_root)
                    .setBackgroundResource(R.drawable.shape_bg_detail_szone_post_adapter)
            }
        }
        // A long press on the like area opens the style popup anchored at fl_good_content.
        // Returning true consumes the press.
        itemView.findViewById<View>(R.id.good_content).setOnLongClickListener {
            val pos = holder.layoutPosition
            val view = itemView.findViewById<View>(R.id.fl_good_content)
            showJalmeRioPopup(pos, view, bean)
            true
        }
    }

    /**
     * 填充tag
     */
    private fun bindSmallTags(
        holder: BaseQuickViewHolder,
        item: CommentsBean?,
        richContentBody: SendPostMessageBody?
    ) {
        // The flexbox is emptied before chips are added, so rebinding does not duplicate them.
        // Null or empty tag strings are skipped, so a list holding only those leaves the box
        // visible with no chips.
        val itemView = holder.itemView ?: return
        val tags = richContentBody?.tags
        if (!tags.isNullOrEmpty()) {
            itemView.findViewById<FlexboxLayout>(R.id.small_fbl).removeAllViews()
            for (tag in tags) {
                if (tag.isNullOrEmpty()) {
                    continue
                }
                val tagView = TagChipView(itemView.context)
                tagView.setTagName(tag)
                // The route gets the current spaceId, appointment type, emoji flag and space
                // setting at tap time. runCatching swallows any failure so the tap cannot crash.
                tagView.setOnSingleClickListener {
                    runCatching {
                        Routers.toTagDetail(
                            tagView.context,
                            tag,
                            getSpaceId(),
                            appointmentType,
                            showLikeEmoji,
                            getSpaceSetting()
                        )
                    }
                }
                val params = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(
                    DimenUtil.dp2px(4),
                    DimenUtil.dp2px(6),
                    DimenUtil.dp2px(4),
                    DimenUtil.dp2px(6)
                )
                (itemView.findViewById<FlexboxLayout>(R.id.small_fbl)).addView(
                    tagView,
                    params
                )
            }
            (itemView.findViewById<FlexboxLayout>(R.id.small_fbl)).visibility = View.VISIBLE
        } else {
            (itemView.findViewById<FlexboxLayout>(R.id.small_fbl)).removeAllViews()
            (itemView.findViewById<FlexboxLayout>(R.id.small_fbl)).visibility = View.GONE
        }
    }

    /**
     * The loop removes 200 from audio.process every 200 ms until it goes negative. For example,
     * process 1000 runs six ticks to -200, about 1.2 s. The loop itself does not refresh the row.
     */
    private fun countDownVoice(audio: SendPostMessageBody.Audio, position: Int) {
        countDownJob = GlobalScope.launch {
            while (audio.process >= 0) {
                delay(200)
                audio.process -= 200
            }
        }
        // invokeOnCompletion fires on normal finish and on cancel. A stop tap therefore also
        // resets process to duration, clears isPlaying and rebinds the row on the main thread.
        countDownJob?.invokeOnCompletion {
            GlobalScope.launch(Dispatchers.Main) {
                audio.process = audio.duration
                audio.isPlaying = false
                notifyItemChanged(position)
            }
        }
    }

    /**
     * The count comes from the first server entry with the same style, or 0 if none matches.
     * Example: style 2 with entries [(2, 7)] gives LikeResult(2, 7, img).
     */
    private fun buildLikeResult(style: Int, img: Int, postLikeStyles: List<LikeResult>): LikeResult {
        val result = postLikeStyles.find {
            it.style == style
        }?.num ?: 0L
        return LikeResult(style, result, img)
    }

    fun getLikeCallback(): (pos: Int, commentsBean: CommentsBean?, style: Int, num: Int) -> Unit {
        return likeCallback
    }

    fun getUserClickCallback(): (userInfo: UserInfo) -> Unit {
        return userClickCallback
    }

    fun getSpaceId(): Long {
        return this.spaceId
    }

    /**
     * A null detail is ignored, so the previous detail stays in effect.
     */
    fun setDetailData(detail: SzoneDetailBean?) {
        if (detail == null) {
            return
        }
        this.detailData = detail
        Log.i(BaseQuickAdapter.TAG, "setDetailData: ($detail)")
    }

    fun setFlyImage(image: ImageView?) {
        this.flyImage = image
    }

    fun setPopupView(view: BasePopupView?) {
        this.popupView = view
    }

    fun setSpaceSetting(setting: SzoneDetailBean.SpaceSettingBean?) {
        this.spaceSetting = setting
    }

    /**
     * All three badge drawables get the same list colour and a 4dp radius. Until this runs they
     * stay null. Rows already bound are not refreshed here.
     */
    fun setAppointmentType(appointmentType: Int) {
        this.appointmentType = appointmentType
        appointmentBtnColor = BitmapUtil.genAppointmentBtnColor(appointmentType)
        hostBackground = GradientDrawable()
        hostBackground?.setColor(
            ColorStateList.valueOf(
                BitmapUtil.genAppointmentListColor(
                    appointmentType
                )
            )
        )
        hostBackground?.cornerRadius = DimenUtil.dp2px(4f).toFloat()
        guestBackground = GradientDrawable()
        guestBackground?.setColor(
            ColorStateList.valueOf(
                BitmapUtil.genAppointmentListColor(
                    appointmentType
                )
            )
        )
        guestBackground?.cornerRadius = DimenUtil.dp2px(4f).toFloat()

        topSignBackground = GradientDrawable()
        topSignBackground?.setColor(
            ColorStateList.valueOf(
                BitmapUtil.genAppointmentListColor(
                    appointmentType
                )
            )
        )
        topSignBackground?.cornerRadius = DimenUtil.dp2px(4f).toFloat()
    }

    fun setLikeCallback(callback: ((pos: Int, commentsBean: CommentsBean?, style: Int, num: Int) -> Unit)) {
        this.likeCallback = callback
    }

    fun setUserClickCallback(userClickCallback: (userInfo: UserInfo) -> Unit) {
        this.userClickCallback = userClickCallback
    }

    /**
     * The URL is only read during the next main-comment bind.
     */
    fun setBackgroundUrl(url: String) {
        this.backgroundUrl = url

    }

    fun setSpaceId(spaceId: Long) {
        this.spaceId = spaceId
    }

    /**
     * This stops only the shared player. The countdown job and the isPlaying flags are left as
     * they are.
     */
    fun stopAudio() {
        audioPlayer.stop()
    }

    /**
     * The item at index 0 becomes the main comment. Later items become second-level when replyTo
     * is positive and first-level otherwise. Only this overload assigns type.
     */
    override fun addData(position: Int, data: CommentsBean) {
        if (position == 0) {
            data.type = TYPE_COMMENT
        } else {
            data.type =
                if (data.replyTo > 0) TYPE_SECOND_LEVEL else TYPE_FIRST_LEVEL
        }
        super.addData(position, data)
    }

    /**
     * This does the same thing as setFlyImage.
     */
    fun bindFlyImage(image: ImageView?) {
        this.flyImage = image
    }

    /**
     * The list always has six fixed styles, 0 to 5, each with its own icon, and counts default to
     * 0 when the server list lacks them. Example: [(2, 7)] gives style 2 a count of 7 and 0 to the
     * others. Only adapter position 0 is refreshed, since only the main comment shows the strip.
     */
    fun setLikeResults(postLikeStyles: List<LikeResult>) {
        val defaultData = arrayListOf<LikeResult>().apply {
            this.add(buildLikeResult(0, R.mipmap.icon_like, postLikeStyles))
            this.add(buildLikeResult(1, R.mipmap.ic_gi_1, postLikeStyles))
            this.add(buildLikeResult(2, R.mipmap.ic_gi_2, postLikeStyles))
            this.add(buildLikeResult(3, R.mipmap.ic_gi_3, postLikeStyles))
            this.add(buildLikeResult(4, R.mipmap.ic_gi_4, postLikeStyles))
            this.add(buildLikeResult(5, R.mipmap.ic_gi_5, postLikeStyles))
        }
        likeResults.clear()
        likeNums.clear()
        likeResults.addAll(defaultData)
        likeNums.addAll(defaultData.map { it.num })
        notifyItemChanged(0)
    }

    /**
     * This stays null until setTypeface runs. A null value leaves each row's fonts as the layout
     * sets them.
     */
    private var typeface: android.graphics.Typeface? = null

    /** 空间字体：已显示的行刷新，之后绑定的行也用它 */
    fun setTypeface(tf: android.graphics.Typeface) {
        // Every row is rebound so the font reaches rows already on screen.
        typeface = tf
        notifyDataSetChanged()
    }

    /**
     * The rich body is parsed once from content and cached on the item, so rebinds reuse it.
     * Main-comment extras come first, then badges and spacing, then the content rows. A null item
     * or empty content hides the row after spacing is set.
     */
    override fun convert(holder: BaseQuickViewHolder?, item: CommentsBean?) {
        typeface?.let { tf -> holder?.itemView?.let { com.valtemex.melody.utils.ui.detail.FontUtil.doRecursiveSearchTextViewAndSetFont(it, tf) } }
        val richContentBody =
            item?.richContentBody ?: item?.let {
                it.richContentBody = SendPostMessageBody.handleContent(it.content)
                it.richContentBody
            }
        // A null holder stops binding after the parse, and the cached body is still kept on the
        // item.
        if (holder == null) {
            return
        }
        // Tags obey showTags. When it is off, any old chips are removed and the box is hidden.
        if (holder.itemViewType == TYPE_COMMENT) {
            bindEmojiAndBackground(holder, item)
            if (showTags) {
                bindSmallTags(holder, item, richContentBody)
            } else {
                (holder.itemView.findViewById<FlexboxLayout>(R.id.small_fbl))?.apply {
                    (this).removeAllViews()
                    this.visibility = View.GONE
                }
            }

        }

        /**
         * bind divider
         */
        if (holder.layoutPosition == 0) {
            holder.setGone(R.id.v_divider, true)
        } else {
            holder.setGone(R.id.v_divider, false)
        }
        Log.i(BaseQuickAdapter.TAG, "convert: detail = ${detailData?.isPublic()}")
        /**
         * bind public status
         */
        val tvPublicHost = holder.itemView.findViewById<View>(SlothViewIds.tv_public_host)
        // tv_public_host is not in every layout, hence the null check. It shows only when the
        // detail is public and the comment's user id equals the owner's. If both ids are null,
        // that comparison also holds.
        if (tvPublicHost != null) {
            val show = detailData?.isPublic() == true
            // Host公开评论
            if (show) {
                if (detailData?.owner?.userId == item?.user?.userId) {
                    tvPublicHost.visibility = View.VISIBLE
                } else {
                    tvPublicHost.visibility = View.GONE
                }
            } else {
                tvPublicHost.visibility = View.GONE
            }
            // Each bind builds a new drawable for this badge instead of reusing the shared fields.
            val background = GradientDrawable()
            background.setColor(
                ColorStateList.valueOf(
                    BitmapUtil.genAppointmentListColor(
                        appointmentType
                    )
                )
            )
            background.cornerRadius = DimenUtil.dp2px(4f).toFloat()
            tvPublicHost.background = background
        }
        /**
         * bind essence status
         */
        val tvEssence = holder.itemView.findViewById<View>(SlothViewIds.tv_essence)
        if (tvEssence != null) {
            if (item?.premium == 1) {
                tvEssence.visibility = View.VISIBLE
            } else {
                tvEssence.visibility = View.GONE
            }
            tvEssence.background = guestBackground.ownCopy()
        }

        /**
         * item adapter item divider
         */
        updateItemSpacing(holder, item)

        // Hiding the row keeps its place in the list while it shows nothing.
        if (item == null || (richContentBody == null && item.content == null)) {
            holder.itemView.visibility = View.GONE
            return
        }
        holder.itemView.visibility = View.VISIBLE
        // A mood state shows its image and the separator dot; otherwise both are hidden.
        if (item.richContentBody.state != null) {
            holder.itemView.findViewById<TextView>(R.id.tv_dot).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.iv_small_mood).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.iv_small_mood)
                .loadImage(item.richContentBody.state.url)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_dot).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_small_mood).visibility = View.GONE
        }
        val time = item.createTime
        // The time text is set only when createTime is nonzero.
        if (time != 0L) {
            holder.setText(
                R.id.tv_post_time,
                TimeUtils.getTimeBefore(time)
            )
        }
        bindLike(holder, holder, item)
        holder.itemView.findViewById<TextView>(R.id.tv_role).visibility = View.VISIBLE
        // The branches are tested in order, so role wins over gender and newUser. Role 40 shows
        // the host label and role 20 the guest label. The gender-1 and newUser branches set text
        // and background but then hide the label.
        when {
            item.user?.role == 40 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_role).background = hostBackground.ownCopy()
                holder.itemView.findViewById<TextView>(R.id.tv_role).text =
                    context.getString(R.string.host)
            }
            item.user?.role == 20 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_role).background = guestBackground.ownCopy()
                holder.itemView.findViewById<TextView>(R.id.tv_role).text =
                    context.getString(R.string.guest)
            }
            item.user?.gender == 1 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_role).background = guestBackground.ownCopy()
                holder.itemView.findViewById<TextView>(R.id.tv_role).text =
                    context.getString(R.string.male_wip)
                holder.itemView.findViewById<TextView>(R.id.tv_role).visibility = View.GONE
            }
            item.user?.newUser == true -> {
                holder.itemView.findViewById<TextView>(R.id.tv_role).background = guestBackground.ownCopy()
                holder.itemView.findViewById<TextView>(R.id.tv_role).text =
                    context.getString(R.string.new_user)
                holder.itemView.findViewById<TextView>(R.id.tv_role).visibility = View.GONE
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_role).visibility = View.GONE
            }
        }

        holder.getView<ImageView>(SlothViewIds.iv_user_avatar)
            .loadAvatar(item.user?.avatar ?: "")
        holder.getView<ImageView>(SlothViewIds.iv_avatar_frame)
            .loadImageWithoutPlaceHolder(item.user?.avatarFrame ?: "")
        // The media containers are reset with setGone(false), so a recycled row keeps none of its
        // previous item's content. The branches below turn on only what this item uses.
        holder.setGone(R.id.fl_title, false)
        holder.setGone(SlothViewIds.tv_title, false)
        holder.setGone(SlothViewIds.fl_voice_container, false)
        holder.setGone(SlothViewIds.web_card, false)
        // Videos are counted when there are any; otherwise images are counted. This can be null
        // when the lists are absent.
        val dataSize =
            if ((richContentBody?.videos?.size ?: 0) == 0)
                richContentBody?.images?.size
            else
                richContentBody?.videos?.size

        // Second-level rows use narrower limits. Example: three images in a first-level row give
        // 248dp, two videos in a second-level row give 124dp, and a null count takes the else
        // width.
        val dynamicMaxWidth =
            if (holder.itemViewType == TYPE_SECOND_LEVEL)
                when (dataSize) {
                    1 -> DimenUtil.dp2px(60)
                    2, 4 -> DimenUtil.dp2px(124)
                    else -> DimenUtil.dp2px(188)
                }
            else
                when (dataSize) {
                    1 -> DimenUtil.dp2px(80)
                    2, 4 -> DimenUtil.dp2px(164)
                    else -> DimenUtil.dp2px(248)
                }
        // Type 0 skips all content binding. Otherwise flags 2 or 8 bind media, 4 binds voice and
        // 16 binds the link card.
        if (richContentBody != null && richContentBody.type != 0) {
            // Without both a reply nickname and a reply user id, only the plain text is shown, and
            // only if it is non-empty.
            if (item.replyToNickName.isNullOrEmpty() || item.replyToUserId == 0L) {
                if (!richContentBody.text.isNullOrEmpty()) {
                    holder.setVisible(SlothViewIds.tv_title, true)
                    holder.setText(SlothViewIds.tv_title, richContentBody.text)
                }
            } else {
                val prefix =
                    context.getString(R.string.reply_) + item.replyToNickName
                val title =
                    prefix + "：" + (richContentBody.text ?: "")
                val builder = SpannableStringBuilder(title)
                val prefixColor =
                    context.resources.getColor(R.color.white_80alpha)
                // The colour span and the click span cover the prefix from index 2 to its end. The
                // full-width colon and the body text stay unstyled.
                builder.setSpan(
                    ForegroundColorSpan(prefixColor),
                    2,
                    prefix.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // 点击回复对象的昵称，回调其用户信息
                val clickSpan = object : ClickableSpan() {
                    // The callback gets a minimal UserInfo built from the reply fields, with fixed
                    // role 10 and gender 0. A hide_keyboard event is also posted.
                    override fun onClick(widget: View) {
                        val info = UserInfo().apply {
                            userId = item.replyToUserId
                            nickname = item.replyToNickName
                            role = 10
                            gender = 0
                        }
                        getUserClickCallback().invoke(info)
                        LiveEventBus.get().with("hide_keyboard").post()
                    }

                    // Only the underline is removed, so the colour from the ForegroundColorSpan
                    // still shows.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }
                }
                builder.setSpan(
                    clickSpan,
                    2,
                    prefix.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                holder.setVisible(SlothViewIds.tv_title, true)
                holder.setText(SlothViewIds.tv_title, builder)
            }
            holder.setGone(
                R.id.tv_unsupport,
                richContentBody.isContainsUnsupportedType()
            )
            DimenUtil.hasFlag(richContentBody.type, 1)
            // 作者可下载原图
            val currentUserId = AccountManager.getCurrentUserInfo().userId
            val userId: Long = item.user.userId
            // A null current user id also counts as a different user, so the adapter's canDownload
            // flag applies.
            if (currentUserId == null || userId != currentUserId) {
                holder.getView<DynamicMultiPicView>(SlothViewIds.iv_img).setCanDownload(canDownload)
            } else {
                holder.getView<DynamicMultiPicView>(SlothViewIds.iv_img).setCanDownload(true)
            }

            // Videos take priority over images. Either list is used only if its first entry has a
            // URL. layoutMedia is told whether the row is at position 0.
            if (DimenUtil.hasFlag(richContentBody.type, 2)
                || DimenUtil.hasFlag(richContentBody.type, 8)
            ) {
                if ((richContentBody.videos?.size ?: 0) > 0 && !richContentBody.videos?.get(0)?.url.isNullOrEmpty()) {
                    holder.setVisible(R.id.fl_title, true)
                    val guideLineHeight = holder.getView<DynamicMultiPicView>(SlothViewIds.iv_img)
                        ?.layoutMedia(
                            dynamicMaxWidth,
                            richContentBody.videos,
                            holder.layoutPosition == 0
                        )
                    // Only the main comment copies the returned height onto fl_title; a null
                    // height becomes WRAP_CONTENT.
                    if (holder.itemViewType == TYPE_COMMENT) {
                        holder.getView<View>(R.id.fl_title).layoutParams.height =
                            guideLineHeight ?: ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                } else if ((richContentBody.images?.size ?: 0) > 0 && !richContentBody.images?.get(0)?.url.isNullOrEmpty()) {
                    holder.setVisible(R.id.fl_title, true)
                    val guideLineHeight = holder.getView<DynamicMultiPicView>(SlothViewIds.iv_img)
                        ?.layoutMedia(
                            dynamicMaxWidth,
                            richContentBody.images,
                            holder.layoutPosition == 0
                        )
                    if (holder.itemViewType == TYPE_COMMENT) {
                        holder.getView<View>(R.id.fl_title).layoutParams.height =
                            guideLineHeight ?: ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                }
            }
            // Despite its name, downloadVoice binds the voice bubble and its tap handler.
            if (DimenUtil.hasFlag(richContentBody.type, 4)) {
                downloadVoice(item, richContentBody, holder)
            }

            // A link card needs both flag 16 and a non-null link.
            if (DimenUtil.hasFlag(
                    richContentBody.type,
                    16
                ) && richContentBody.link != null
            ) {
                holder.setVisible(SlothViewIds.web_card, true)
                holder.itemView.findViewById<InputWebCardView>(R.id.web_card)
                    ?.bindCard(richContentBody.link, true)
            }
        }

        // Mentions are highlighted on every bind that gets this far, including rows where the
        // title stayed hidden.
        val tvTitle = holder.getView<MentionEmojiTextView>(SlothViewIds.tv_title)

        tvTitle.highlightMentions(richContentBody?.atUsers, genColorWithAlpha(Color.WHITE, 0.8f))
        tvTitle.setMentionColor(genColorWithAlpha(Color.WHITE, 0.8f))

        holder.setText(SlothViewIds.tv_user_name, item.user?.nickname)
        // Pin badges apply only to the main comment: positionType 1 shows make_top, 2 shows
        // make_bottom, and any other value hides the badge.
        if (item.type == TYPE_COMMENT) {
            if (item.positionType == 1) {
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign).text =
                    StringManifest.toXmlString(R.string.make_top)
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign).background =
                    topSignBackground.ownCopy()
            } else if (item.positionType == 2) {
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign).text =
                    StringManifest.toXmlString(R.string.make_bottom)
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign).background =
                    topSignBackground.ownCopy()
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign).visibility = View.GONE
            }
        }
        // Taps on the avatar and the web card are handed to the adapter's child-click handling
        // instead of being handled here.
        holder.addOnClickListener(SlothViewIds.iv_user_avatar)
        holder.addOnClickListener(SlothViewIds.web_card)

        // shouldLight works as a small state machine. With 1, it becomes 2, the background fades
        // in after 500 ms, and the row rebinds after TIMEOUT_MILLIS + 500. With 2, the background
        // fades out over 500 ms, the value becomes 0, and the row rebinds 500 ms later. With 0,
        // the background stays hidden.
        if (item.shouldLight == 1) {
            item.shouldLight = 2
            holder.itemView.findViewById<View>(R.id.v_high_light_bg)
                ?.postDelayed({ highlightItem(holder) }, 500)
            // 高亮结束后刷新当前item
            holder.itemView.postDelayed(
                { refreshItemChanged(this, holder) },
                AppConstants.TIMEOUT_MILLIS + 500
            )
        } else if (item.shouldLight == 2) {
            // 隐藏背景
            holder.itemView.findViewById<View>(R.id.v_high_light_bg)
                ?.hide(500L, true)
            item.shouldLight = 0
            // 高亮结束后刷新当前item
            holder.itemView.postDelayed(
                { refreshItemAfterHighlight(this, holder) },
                500
            )
        } else {
            holder.itemView.findViewById<View>(R.id.v_high_light_bg)?.visibility = View.GONE
        }
    }

    /**
     * show runs with 1000 ms, so the fade-in takes about that long.
     */
    private fun highlightItem(holder: BaseQuickViewHolder) {
        val highLightBgView = holder.itemView.findViewById<View>(R.id.v_high_light_bg)
        if (highLightBgView != null) {
            highLightBgView.show(1000L)
        }

    }

    /**
     * The position is read when the delayed call runs, so the row is refreshed wherever it sits at
     * that moment.
     */
    private fun refreshItemChanged(
        citationItemAdapter: SzoneDetailPostCommentAdapter,
        holder: BaseQuickViewHolder
    ) {
        // 刷新当前item
        citationItemAdapter.notifyItemChanged(holder.layoutPosition)
    }


    private fun refreshItemAfterHighlight(
        citationItemAdapter: SzoneDetailPostCommentAdapter,
        holder: BaseQuickViewHolder
    ) {
        // 刷新当前item
        citationItemAdapter.notifyItemChanged(holder.layoutPosition)
    }

    /**
     * The shared player is stopped if it is playing and then destroyed.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (audioPlayer.isPlaying) {
            audioPlayer.stop()
        }
        audioPlayer.destroy()
    }


    /**
     * There is no download here. A missing list or an empty one hides the bubble, and only the
     * first audio is used. The width is min + (max - min) / 60 * duration / 1000, capped at max.
     * Example at 80 and 250 px with 30000 ms: 80 + 2 * 30 = 140. At 120000 ms the result is 320,
     * capped to 250.
     */
    @SuppressLint("SetTextI18n")
    fun downloadVoice(
        comment: CommentsBean?,
        richContentBary: SendPostMessageBody?,
        adapterHolder: BaseQuickViewHolder?
    ) {
        val audioSize = richContentBary?.audios?.size ?: 0
        if (audioSize == 0) {
            adapterHolder?.itemView?.findViewById<FrameLayout>(
                R.id.fl_voice_container
            )?.visibility = View.GONE
            return
        }
        if (adapterHolder == null) return
        adapterHolder.itemView.findViewById<FrameLayout>(R.id.fl_voice_container).visibility =
            View.VISIBLE
        val audio = richContentBary!!.audios[0]
        val timer =
            voiceMinWidth + (voiceMaxWidth - voiceMinWidth) / 60 * audio.duration / 1000
        adapterHolder.itemView.findViewById<FrameLayout>(R.id.fl_voice_container).layoutParams.width =
            timer.toInt().coerceAtMost(voiceMaxWidth)
        // The timer text shows the remaining process in whole seconds. It changes only when the
        // row rebinds.
        adapterHolder.itemView.findViewById<TextView>(R.id.tv_voice_timer).text =
            "${(audio.process / 1000)}″"
        adapterHolder.itemView.findViewById<FrameLayout>(R.id.fl_voice_container).background =
            GradientDrawable().apply {
                setColor(
                    ColorStateList.valueOf(
                        context.resources.getColor(R.color.white_20alpha)
                    )
                )
                cornerRadius = DimenUtil.dp2px(5f).toFloat()
            }
        // The Lottie animation follows the stored isPlaying flag, so a rebind resumes it or resets
        // it to frame 0.
        if (richContentBary.audios[0].isPlaying) {
            adapterHolder.itemView.findViewById<LottieAnimationView>(R.id.lav_voice).resumeAnimation()
        } else {
            adapterHolder.itemView.findViewById<LottieAnimationView>(R.id.lav_voice)
                .pauseAnimation()
            adapterHolder.itemView.findViewById<LottieAnimationView>(R.id.lav_voice).progress = 0f
        }
        // If the player is busy, it is stopped and the countdown cancelled. Cancelling resets the
        // previously playing audio through invokeOnCompletion. When this row's audio was the one
        // playing, the tap only stops it. Otherwise this audio starts and a new countdown begins.
        adapterHolder.itemView.findViewById<FrameLayout>(R.id.fl_voice_container)
            .setOnSingleClickListener {
                if (audioPlayer.isPlaying) {
                    audioPlayer.stop()
                    countDownJob?.cancel()
                    if (richContentBary.audios[0].isPlaying) {
                        adapterHolder.itemView.findViewById<LottieAnimationView>(R.id.lav_voice)
                            .pauseAnimation()
                        richContentBary.audios[0].isPlaying = false
                        return@setOnSingleClickListener
                    }
                }
                audioPlayer.setData(audio.url)
                audioPlayer.play()
                adapterHolder.itemView.findViewById<LottieAnimationView>(R.id.lav_voice)
                    .playAnimation()
                richContentBary.audios[0].isPlaying = true
                // The position is captured at tap time, and the countdown's completion refreshes
                // the row at that position.
                countDownVoice(audio, adapterHolder.layoutPosition)
            }
    }

    /**
     * The animation listener and the popup lambdas read shared state through these getters.
     */
    fun getFlyImage(): ImageView? {
        return flyImage
    }

    fun getPopupView(): BasePopupView? {
        return popupView
    }

    fun getSpaceSetting(): SzoneDetailBean.SpaceSettingBean? {
        return spaceSetting
    }

}
