/*
 * Binds each row of a space's post list: the author header with badges, the rich content (title
 * text, media grid, voice clip, web card, tags), up to two comment previews, and a like button
 * whose icon and Lottie animations follow either the adapter-wide jalmeRio style or the post's
 * own. Hosts configure the adapter through setters. setColorStyle, selectItemMulti and
 * disableSelectMode redraw every row, while the other setters take effect on the next bind.
 * convert drives each row and calls bindSelectMode, bindAudio, bindTags, bindLikeView and
 * bindComments in turn. A long press on the like area opens a popup, and the style picked there
 * flies fakeLikeView along a curve before likeClickListener fires. All rows share one
 * ExoAudioPlayer and one audioJob field, and destroy releases the player.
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
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.api.AppConstants
import app.jalmerio.NinePatchCache
import app.space.tagdel.TagChipView
import com.valtemex.melody.utils.DimenUtil
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieListener
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.imageview.ShapeableImageView
import com.lxj.xpopup.core.BasePopupView
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.genColorWithAlpha
import com.valtemex.melody.utils.extension.handleContentToText
import com.valtemex.melody.utils.extension.hide
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.loadImageWithoutPlaceHolder
import com.valtemex.melody.utils.extension.loadJalmeRio
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.show
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.media.voice.ExoAudioPlayer
import com.valtemex.melody.utils.media.voice.ExoListener
import com.valtemex.melody.utils.vibrate.VibrateHelper
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.ui.appointment.InterceptConstraintLayout
import com.valtemex.melody.weiget.ui.detail.DynamicMultiPicView
import com.valtemex.melody.weiget.ui.detail.EllipsizeTextView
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
import java.lang.reflect.Field

/**
 * spaceId is compared with the viewer's current space to decide whether the visibility lock shows,
 * and it is handed to the style popup unless it is 0. When interceptTouch is true, every bound row
 * root gets shouldIntercept set.
 */
class DetailSzonePostAdapter(
    val context: Context, private val spaceId: Long, private val interceptTouch : Boolean = false
) : BaseQuickAdapter<PostListBean.PostsBean, BaseQuickViewHolder>(
    context, R.layout.item_detail_szone_post
) {
    /**
     * A host-owned ImageView that animateFakeLike moves with screen coordinates. While it is null
     * the flight draws nothing, but the animator still runs and onLanded still fires.
     */
    private var fakeLikeView: ImageView? = null
    /**
     * Non-null from the moment showJalmeRioPopup opens the popup until that popup's ON_STOP. While
     * it is set, like taps are ignored.
     */
    private var likePopup: BasePopupView? = null
    /**
     * Receives the row position, the post, a type and a count. A plain tap passes -1 and
     * post.likeNum, and a popup pick passes the type and count reported by JalmeRioPopup.
     */
    private var likeClickListener: (mPosition:Int, item: PostListBean.PostsBean,type : Int,num : Int) -> Unit = { _, _, _, _ -> }
    /**
     * The timer of the most recently started voice clip. Each start overwrites it, so only that
     * clip's timer can be cancelled from here.
     */
    private var audioJob: Job? = null

    /**
     * These read-only accessors expose the adapter's current configuration and callbacks to host
     * code.
     */
    fun getFakeLikeView(): ImageView? = fakeLikeView
    fun getLikePopup(): BasePopupView? = likePopup
    fun getLikeClickListener(): (mPosition:Int, item: PostListBean.PostsBean,type : Int, num : Int) -> Unit = likeClickListener
    fun getCommentClickListener(): (PostListBean.PostsBean, Long, Int) -> Unit = commentClickListener
    fun getTagClickListener(): (String) -> Unit = tagClickListener
    fun getSpaceId(): Long = spaceId
    /**
     * Walks the view tree depth-first and sets tf on every TextView, recursing into nested groups.
     * The argument is cast to ViewGroup, so callers pass a row root such as itemView.
     */
    private fun applyTypefaceToViews(view: View?, tf: Typeface) {
        if (view == null) return
        var viewGroup: ViewGroup = view as ViewGroup
        for (child in viewGroup.children) {
            if (child is TextView) {
                child.typeface = tf
            } else if (child is ViewGroup) {
                applyTypefaceToViews(child, tf)
            }
        }
    }

    // The space's typeface as last handed on: the rows bound later get it too.
    private var typeface: Typeface? = null

    /**
     * Stores tf for later binds, then restyles the rows that would otherwise come back with the
     * old font. A reflective call to RecyclerView's removeAndRecycleViews sends the attached rows
     * into recycling, and any failure of that call is swallowed. After that, every holder of view
     * type 0 is taken out of the pool, restyled and put back.
     */
    fun applyTypefaceToRecycled(tf: Typeface) {
        typeface = tf
        //清理缓存
        Log.i("TAG", " ")
        try {
            val method = RecyclerView::class.java.getDeclaredMethod("removeAndRecycleViews")
            method.isAccessible = true
            method.invoke(recyclerView)
        } catch (ignore: Throwable) {
        }

        val pool = recyclerView.recycledViewPool
        val viewType = 0 // must match the type you want to modify

        // The drain loop collects each holder it takes. When the pool is empty, getRecycledView
        // returns null, and that entry is skipped through the let below.
        val pooledCount = pool.getRecycledViewCount(viewType)
        val list = arrayListOf<RecyclerView.ViewHolder>()
        for (i in 0..pooledCount) {
            val holder = pool.getRecycledView(viewType)

            // modify the cached holder (view) before reuse
            applyTypefaceToViews(holder?.itemView, tf)
            holder?.let {
                list.add(it)
            }
        }
        // Holders go back only after the drain. Putting one back inside the loop would let
        // getRecycledView hand the same holder out again.
        for (i in list) {
            pool.putRecycledView(i)
        }
    }

    /**
     * Detaches from the current recyclerView and stops any clip that is playing. It then drops the
     * fakeLikeView reference and releases the shared audio player.
     */
    fun destroy() {
        Log.i("TAG", "onDetachedFromRecyclerView ")
        super.onDetachedFromRecyclerView(recyclerView)
        if (audioPlayer.isPlaying) {
            audioPlayer.stop()
        }
        fakeLikeView = null
        audioPlayer.destroy()
    }


    /**
     * No redraw is made here. convert reads the detail on the next bind to decide the public-host
     * badge and the role badges.
     */
    fun setSzoneDetail(detail: SzoneDetailBean?) {
        this.szoneDetail = detail
    }

    private var szoneDetail: SzoneDetailBean? = null

    /**
     * The adapter-wide like style. An id of 1 selects the bundled flower assets and 0 the bundled
     * default assets. Any other id loads the style's own image and animation URLs.
     */
    private var jalmeRio: SzoneDetailBean.JalmeRioSettingBean = SzoneDetailBean.JalmeRioSettingBean()

    init {
        // Style id 0 selects the bundled default like assets until setJalmeRio supplies another
        // style.
        jalmeRio.id = 0L
    }

    /**
     * Replaces the like style without a redraw, so rows pick it up on their next bind.
     */
    fun setJalmeRio(style: SzoneDetailBean.JalmeRioSettingBean) {
        jalmeRio = style
    }

    /**
     * Applies only to other users' posts. convert always enables downloading for a post whose
     * author is the current user.
     */
    fun setCanDownload2(value: Boolean) {
        canDownload = value
    }

    private var canDownload = true

    /**
     * The like area is shown only while this flag is true and multi-select mode is off.
     */
    fun setShowLikeArea(show: Boolean) {
        showLikeArea = show
    }

    /**
     * When true, convert shows the last-update label and its separator dot on each row.
     */
    fun setShowLastUpdate(show: Boolean) {
        showLastUpdate = show
    }

    /**
     * A key into NinePatchCache. When it is null, or when no usable nine-patch comes back for it,
     * rows use the default post background shape.
     */
    private var backgroundImagePath: String? = null
    private var appointmentBtnColor = 0

    fun setFakeLikeView(v: ImageView?) {
        this.fakeLikeView = v
    }

    fun setLikePopup(popup: BasePopupView?) {
        this.likePopup = popup
    }


    /**
     * All three are built in setColorStyle with the same color and a 4dp corner, and they stay
     * null until that call. convert never assigns these fields to a view directly; it assigns the
     * result of ownCopy.
     */
    private var hostBadgeDrawable: GradientDrawable? = null
    private var guestBadgeDrawable: GradientDrawable? = null
    private var topSignDrawable: GradientDrawable? = null
    /**
     * Derives the badge color from the style and rebuilds all three badge drawables, then redraws
     * every row. colorStyle also sets the popup's list color and navigation bar color in
     * showJalmeRioPopup.
     */
    fun setColorStyle(style: Int) {
        this.colorStyle = style
        this.appointmentBtnColor = BitmapUtil.genAppointmentBtnColor(style)
        this.hostBadgeDrawable = GradientDrawable().apply {
            color = ColorStateList.valueOf(BitmapUtil.genAppointmentBtnColor(style))
            cornerRadius = DimenUtil.dp(4f)
        }
        this.guestBadgeDrawable = GradientDrawable().apply {
            color = ColorStateList.valueOf(BitmapUtil.genAppointmentBtnColor(style))
            cornerRadius = DimenUtil.dp(4f)
        }
        this.topSignDrawable = GradientDrawable().apply {
            color = ColorStateList.valueOf(BitmapUtil.genAppointmentBtnColor(style))
            cornerRadius = DimenUtil.dp(4f)
        }
        notifyDataSetChanged()
    }

    fun setLikeClickListener(listener: (mPosition:Int,item: PostListBean.PostsBean,type : Int, num : Int) -> Unit) {
        this.likeClickListener = listener
    }

    /**
     * Does the same as setFakeLikeView and also logs the view it was given.
     */
    fun bindFakeLikeView(v: ImageView?) {
        Log.i("TAG", "bindFakeLikeAnimView :${v}")
        this.fakeLikeView = v
    }

    private var commentClickListener: (PostListBean.PostsBean, Long, Int) -> Unit =
        { _, _, _ -> }

    fun setCommentClickListener(listener: (PostListBean.PostsBean, Long, Int) -> Unit) {
        this.commentClickListener = listener
    }

    private var tagClickListener: (String) -> Unit =
        { _ -> }

    fun setTagClickListener(listener: (String) -> Unit) {
        this.tagClickListener = listener
    }

    /**
     * While this is true, each row shows its cover and checkbox and hides the like area.
     */
    private var multiSelectMode: Boolean = false
    private var showLastUpdate: Boolean = false
    /**
     * Leaves the posts' selected flags as they are; the next selectItemMulti resets them. The
     * flags are not shown while the mode is off.
     */
    fun disableSelectMode() {
        this.multiSelectMode = false
        notifyDataSetChanged()
    }


    fun setBackgroundImagePath(path: String?) {
        backgroundImagePath = path
    }

    /**
     * Turns multi-select on and marks exactly the post at position as selected. For example,
     * position 2 in a list of five posts leaves indices 0, 1, 3 and 4 false and index 2 true. A
     * position outside the list leaves nothing selected.
     */
    fun selectItemMulti(position: Int) {
        this.multiSelectMode = true
        this.data.forEachIndexed { index, postsBean ->
            postsBean.selected = false
            if (position == index) {
                postsBean.selected = true
            }
        }
        notifyDataSetChanged()
    }

    /**
     * convert passes the same holder as both c and holder1. The count shows likeNum for a post
     * without its own style and likeNumByStyle for a post with one.
     */
    private fun bindLikeView(
        c: BaseQuickViewHolder, post: PostListBean.PostsBean, holder1: BaseQuickViewHolder,
    ) {
        if (post.jalmeRio == 0) {
            c.setText(
                R.id.tv_good_count,
                NumberUtils.simplifyNumber(post.likeNum?.toLong() ?: 0L)
            )
        } else {
            c.setText(
                R.id.tv_good_count,
                NumberUtils.simplifyNumber(post.likeNumByStyle?.toLong() ?: 0L)
            )
        }
        // Visibility is keyed on likeNum even when the style count is shown. A null or zero
        // likeNum makes the count INVISIBLE, which keeps its space, rather than GONE.
        c.getView<TextView>(R.id.tv_good_count).apply {
            visibility = if ((post.likeNum ?: 0) == 0) View.INVISIBLE else View.VISIBLE
        }
        val staticLikeView = holder1.getView<ImageView>(R.id.iv_static_good)
        val likeAnimView = holder1.getView<LottieAnimationView>(R.id.lav)
        // replace Lottie's failure listener once per view so a broken animation is only logged
        if (likeAnimView.tag == null) {
            try {
                val field: Field =
                    likeAnimView.javaClass.getDeclaredField("failureListener")
                field.isAccessible = true
                field.set(likeAnimView, LottieListener<Throwable> { error ->
                    Log.e("LikeAnim", "handleLike:数据加载异常-->" + error.message)
                })
                likeAnimView.tag = "hasReflect"
            } catch (ignore: Throwable) {
            }
        }
        // This repeats the one-time listener swap for the unlike view. The tag is set only when
        // the swap succeeds, so a failed attempt is retried on the next bind.
        val unlikeAnimView = holder1.getView<LottieAnimationView>(R.id.lav_cancel)
        if (unlikeAnimView.tag == null) {
            try {
                val field: Field =
                    unlikeAnimView.javaClass.getDeclaredField("failureListener")
                field.isAccessible = true
                field.set(unlikeAnimView, LottieListener<Throwable> { error ->
                    Log.e("LikeAnim", "handleLike:数据加载异常-->" + error.message)
                })
                unlikeAnimView.tag = "hasReflect"
            } catch (ignore: Throwable) {
            }
        }

        if (likeAnimView != null && unlikeAnimView != null && staticLikeView != null) {
            // The animation source follows the adapter-wide style id. An id of 1 loads the flower
            // assets and 0 the default assets. Any other id uses the style's URLs, but only when
            // both URLs are non-empty; otherwise it falls back to the default assets.
            if (jalmeRio.id == 1L) {
                likeAnimView.setAnimation("like_flower_anim.json")
                unlikeAnimView.setAnimation("unlike_flower_anim.json")
            } else {
                if (jalmeRio.id == 0L) {
                    likeAnimView.setAnimation("like_anim.json")
                    unlikeAnimView.setAnimation("unlike_anim.json")
                } else {
                    if (jalmeRio.likeAnimation.isNullOrEmpty().not() && jalmeRio.unlikeAnimation.isNullOrEmpty()
                            .not()
                    ) {
                        likeAnimView.setAnimationFromUrl(jalmeRio.likeAnimation)
                        unlikeAnimView.setAnimationFromUrl(jalmeRio.unlikeAnimation)
                    } else {
                        likeAnimView.setAnimation("like_anim.json")
                        unlikeAnimView.setAnimation("unlike_anim.json")
                    }
                }
            }
            // All three like views start hidden, and at most one of them is shown below. A
            // recycled row therefore never keeps two states visible.
            likeAnimView.visibility = View.GONE
            unlikeAnimView.visibility = View.GONE
            staticLikeView.visibility = View.GONE
            val liked = post.liked

            // needAnim is a one-shot flag set by the tap handler. It is cleared as soon as
            // playback is scheduled, so a later rebind shows the static icon instead. The playback
            // is posted so that it starts after this bind pass has finished.
            if (post.needAnim && liked == 1) {
                likeAnimView.visibility = View.VISIBLE
                likeAnimView.progress = 0f
                likeAnimView.post {
                    playLikeAnim(likeAnimView)
                }
                post.needAnim = false
            } else {
                // The unlike animation plays once for a post that has just been unliked, under the
                // same one-shot rule.
                if (post.needAnim && post.liked == 0) {
                    unlikeAnimView.visibility = View.VISIBLE
                    unlikeAnimView.progress = 0f
                    unlikeAnimView.post {
                        playUnlikeAnim(unlikeAnimView)
                    }
                    post.needAnim = false
                } else {
                    // Plain likes take their icon from the adapter-wide style. A post with its own
                    // jalmeRio loads that style's icon instead. A liked value other than 0 or 1
                    // leaves the icon hidden.
                    if (post.jalmeRio == 0) {
                        if (post.liked == 0) {
                            staticLikeView.visibility = View.VISIBLE
                            if (jalmeRio.id == 1L) {
                                staticLikeView.setImageResource(R.mipmap.ic_unlike_flower)
                            } else {
                                if (jalmeRio.id == 0L) {
                                    staticLikeView.setImageResource(R.mipmap.icon_unlike)
                                } else {
                                    staticLikeView.loadImageWithoutPlaceHolder(jalmeRio.unlikeImage)
                                }
                            }
                        }
                        if (post.liked == 1) {
                            staticLikeView.visibility = View.VISIBLE
                            if (jalmeRio.id == 1L) {
                                staticLikeView.setImageResource(R.mipmap.ic_like_flower)
                            } else {
                                if (jalmeRio.id == 0L) {
                                    staticLikeView.setImageResource(R.mipmap.icon_like)
                                } else {
                                    staticLikeView.loadImageWithoutPlaceHolder(jalmeRio.likeImage)
                                }
                            }
                        }
                    } else {
                        staticLikeView.visibility = View.VISIBLE
                        staticLikeView.loadJalmeRio(post.jalmeRio)
                    }
                }
            }
            var fl_good_content =
                c.itemView.findViewById<LinearLayout>(R.id.ll_good_content)
            // The like area is hidden when the host turned it off or multi-select mode is active.
            if (showLikeArea && multiSelectMode.not()) {
                fl_good_content.visibility = View.VISIBLE
            } else {
                fl_good_content.visibility = View.GONE
            }
            // Returning false leaves the long press unconsumed, so a click can still follow on
            // release. The single-click handler below ignores that click because
            // showJalmeRioPopup has already set likePopup.
            c.getView<View>(R.id.ll_good_content).setOnLongClickListener {
                showJalmeRioPopup(holder1.layoutPosition, c.getView<View>(R.id.fl_good_content), post)
                VibrateHelper.doLikeVibrator()
                return@setOnLongClickListener false
            }
            c.getView<View>(R.id.ll_good_content).setOnSingleClickListener {
                // A like tap is dropped while the style popup is open. The lifecycle observer in
                // showJalmeRioPopup clears likePopup on ON_STOP, which re-enables taps.
                if (likePopup != null) {
                    return@setOnSingleClickListener
                }
                // The animation is requested only for a post that had no style of its own. The
                // post's style is then reset to 0. For example, a post whose jalmeRio is 3 gets
                // needAnim false and jalmeRio 0, so its next bind shows the plain static icon. The
                // liked field is not changed here.
                post.needAnim = post.jalmeRio == 0
                post.jalmeRio = 0
                likeClickListener.invoke(c.layoutPosition, post, -1, post.likeNum)
            }
        }
    }

    /**
     * Starts the like animation that was loaded in bindLikeView.
     */
    private fun playLikeAnim(lav: LottieAnimationView?) {
        lav?.playAnimation()
    }


    /**
     * Runs after the title text has been laid out, since isEllipsized and the width of the last
     * line are only known then. For a cut title, the right margin places the fake "all" button
     * just after the last line. For example, a 1080 px screen, 112dp equal to 336 px and a 500 px
     * last line give a margin of 1080 − 336 − 500 = 244 px.
     */
    private fun updateFakeAllButton(view: View?, thisOwner: BaseQuickViewHolder, thisHandleLike: DetailSzonePostAdapter) {
        val lastWidth : Int?
        if (view is EllipsizeTextView) {

            if (!view.isEllipsized) {
                thisOwner.setGone(R.id.fl_fake_all_btn, false)
            } else {
                thisOwner.setGone(R.id.fl_fake_all_btn, true)
                lastWidth = if (view is EllipsizeTextView) view.getLastLineWidth() else null
                lastWidth?.let {
                    val getView = thisOwner.getView<View>(R.id.fl_fake_all_btn)
                    val layoutParams = getView.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.rightMargin = (DisplayUtil.getScreenWidth(thisHandleLike.context) - DimenUtil.dp(112) - lastWidth)
                }
            }
        } else {
            thisOwner.setGone(R.id.fl_fake_all_btn, false)
        }
    }

    /**
     * The cover and the checkbox are shown or hidden together. The checkbox mirrors the post's
     * selected flag, and a null post counts as unselected.
     */
    private fun bindSelectMode(holder: BaseQuickViewHolder, post: PostListBean.PostsBean?) {
        if (this.multiSelectMode) {
            holder.itemView.findViewById<View>(R.id.multi_cover).visibility = View.VISIBLE
            holder.itemView.findViewById<CheckBox>(R.id.cb_more).visibility = View.VISIBLE
            holder.itemView.findViewById<CheckBox>(R.id.cb_more).isChecked = post?.selected == true
        } else {
            holder.itemView.findViewById<CheckBox>(R.id.cb_more).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.multi_cover).visibility = View.GONE
        }
    }

    /**
     * A single player is shared by every row. When it pauses, every post whose first audio is
     * flagged as playing has the flag cleared. The redraw of that row is posted to the main
     * thread.
     */
    private val audioPlayer: ExoAudioPlayer = ExoAudioPlayer(context).apply {
        exoListener = (object : ExoListener() {
            override fun onPause() {
                // the player paused on its own: reset the playing flag of the item that was playing
                this@DetailSzonePostAdapter.data.forEachIndexed { index, postsBean ->
                    val audio = postsBean.richContentBody?.audios?.getOrNull(0)
                    if (audio?.isPlaying == true) {
                        audio.isPlaying = false
                        GlobalScope.launch(Dispatchers.Main) {
                            this@DetailSzonePostAdapter.notifyItemChanged(index)
                        }
                    }
                }
            }
        })
    }


    /**
     * Both flags default to true, and their setters do not redraw the list.
     */
    private var showLikeArea: Boolean = true
    private var showTags : Boolean = true
    fun setShowTags(value : Boolean) {
        this.showTags = value
    }

    /**
     * Pixel bounds for the voice bubble, computed once when the adapter is constructed.
     */
    private val voiceMinWidth: Int = DimenUtil.dp(80)
    private val voiceMaxWidth: Int = DimenUtil.dp(250)
    /**
     * Stays -1 until setColorStyle is called.
     */
    private var colorStyle: Int = -1

    @SuppressLint("SetTextI18n")
    fun bindAudio(content: SendPostMessageBody?, holder: BaseQuickViewHolder?) {
        if ((content?.audios?.size ?: 0) == 0) {
            holder?.itemView?.findViewById<FrameLayout>(R.id.fl_voice_container)?.visibility = View.GONE
            return
        }
        if (holder != null) {
            holder.itemView.findViewById<FrameLayout>(R.id.fl_voice_container).visibility =
                View.VISIBLE
            holder.itemView.findViewById<EllipsizeTextView>(R.id.tv_title).visibility = View.GONE
            // The early return above guarantees at least one audio here, so content is non-null.
            val audio = content!!.audios[0]
            // bubble width grows linearly with the clip length, one step per second up to 60s
            val voiceWidth = voiceMinWidth + (voiceMaxWidth - voiceMinWidth) / (60) * audio.duration / 1000
            // At a density of 3 the bounds are 240 px and 750 px. The step is 510 / 60 = 8 px per
            // second after integer division, so a 30000 ms clip gets 240 + 8 * 30000 / 1000 = 480
            // px. The width is clamped, so clips longer than 60 seconds stay at the 250dp cap.
            holder.itemView.findViewById<FrameLayout>(R.id.fl_voice_container).layoutParams.width =
                voiceWidth.toInt().coerceAtMost(voiceMaxWidth)
            // Whole seconds, with the remainder dropped by integer division. For example, a clip
            // of 2999 ms shows 2″.
            holder.itemView.findViewById<TextView>(R.id.tv_voice_timer).text =
                "${audio.duration / 1000}″"
            holder.itemView.findViewById<FrameLayout>(R.id.fl_voice_container).background =
                GradientDrawable().apply {
                    // A new background drawable is built on every bind.
                    color = ColorStateList.valueOf(context.resources.getColor(R.color.white_20alpha))
                    cornerRadius = DimenUtil.dp(5f)
                }
            // Rows are recycled, so the voice animation is set on every bind. It resumes only when
            // this clip is flagged as playing; otherwise it is paused and rewound to its first
            // frame.
            if (content.audios?.get(0)?.isPlaying == true) {
                holder.itemView.findViewById<LottieAnimationView>(R.id.lav_voice).resumeAnimation()
            } else {
                holder.itemView.findViewById<LottieAnimationView>(R.id.lav_voice).pauseAnimation()
                holder.itemView.findViewById<LottieAnimationView>(R.id.lav_voice).progress =
                    0f
            }
            // Tapping the clip that is already playing stops it. Tapping any other clip, whether
            // or not something else is playing, loads that clip's url and starts it along with its
            // animation and duration timer.
            holder.itemView.findViewById<FrameLayout>(R.id.fl_voice_container)
                .setOnSingleClickListener {
                    if (audioPlayer.isPlaying) {
                        audioPlayer.stop()
                        // If another clip was playing, cancelling its timer runs that timer's
                        // completion handler. That handler resets the old clip's flag and redraws
                        // its row on the main thread.
                        audioJob?.cancel()
                        if (content.audios?.get(0)?.isPlaying == true) {
                            holder.itemView.findViewById<LottieAnimationView>(R.id.lav_voice).pauseAnimation()
                            content.audios[0].isPlaying = false
                            return@setOnSingleClickListener
                        }
                    }
                    audioPlayer.setData(audio.url)
                    audioPlayer.play()
                    holder.itemView.findViewById<LottieAnimationView>(R.id.lav_voice).playAnimation()
                    content.audios?.get(0)?.isPlaying = true
                    // The timer keeps the row position as it was at the time of the tap, and that
                    // is the row it redraws when the timer ends.
                    startAudioTimer(audio, holder.layoutPosition)
                }
        }
    }

    /**
     * The job only waits for the clip's duration. The completion handler runs whether the job
     * finished or was cancelled, clears the clip's flag and redraws the stored position.
     */
    private fun startAudioTimer(audio: SendPostMessageBody.Audio, position: Int) {
        audioJob = GlobalScope.launch {
            delay(audio.duration.toLong())
        }
        audioJob?.invokeOnCompletion {
            // The completion handler may run off the main thread, so the flag reset and the
            // adapter notification are posted to Dispatchers.Main.
            GlobalScope.launch(Dispatchers.Main) {
                audio.isPlaying = false
                notifyItemChanged(position)
            }
        }
    }

    private fun getAnimationName(view: LottieAnimationView): String {
        return try {
            val field: Field = LottieAnimationView::class.java.getDeclaredField("e")
            field.isAccessible = true
            (field.get(view) as? String) ?: ""
        } catch (ignore: Throwable) {
            ""
        }
    }

    fun getSzoneDetail(): SzoneDetailBean? {
        return szoneDetail
    }

    fun isInterceptTouch(): Boolean {
        return interceptTouch
    }

    fun isShowLastUpdate(): Boolean {
        return showLastUpdate
    }
    /**
     * The expand label always shows commentNum, using 0 when the post is null. Comment text is
     * parsed on first use and stored on the comment, so handleContentToText runs once per comment.
     */
    fun bindComments(
        holder: BaseQuickViewHolder?,
        post: PostListBean.PostsBean?,
    ) {
        if (holder == null) return
        holder.setText(
            R.id.tv_more,
            mContext.getString(R.string.expand, post?.commentNum ?: 0)
        )
        // With no comments, the whole comment area is hidden and the content container gets a 12dp
        // bottom padding instead.
        if ((post?.commentNum ?: 0) == 0) {
            holder.getView<View>(R.id.fl_more_content).visibility = View.GONE
            holder.getView<View>(R.id.content_container)
                .setPadding(0, 0, 0, DimenUtil.dp(12))
        } else {
            holder.setVisible(R.id.fl_more_content, true)
            holder.getView<View>(R.id.content_container).setPadding(0, 0, 0, 0)
        }

        // Two layouts exist for the comment area. With previews, it gets the rounded background
        // and its margins. Without previews, every padding and margin goes back to zero, so a
        // recycled row does not keep the earlier layout.
        if ((post?.comments?.size ?: 0) > 0) {
            holder.itemView.findViewById<MentionEmojiTextView>(R.id.tv_my_comment1).visibility =
                View.VISIBLE
            // with two comments the newer one (index 1) goes to the first line
            val newestIndex = if ((post?.comments?.size ?: 0) > 1) 1 else 0
            if (post?.comments?.get(newestIndex)?.richContentBody == null) {
                post?.comments?.get(newestIndex)?.richContentBody = post?.comments?.get(newestIndex)?.content
                    .handleContentToText()
            }
            holder.itemView.findViewById<MentionEmojiTextView>(R.id.tv_my_comment1).setText(
                buildNameColonText(
                    post?.comments?.get(newestIndex)?.user?.nickname ?: "",
                    post?.comments?.get(newestIndex)?.richContentBody?.text ?: ""
                )
            )
            holder.itemView.findViewById<TextView>(R.id.tv_more)
                .setPadding(0, DimenUtil.dp(6), 0, DimenUtil.dp(12))
            holder.itemView.findViewById<LinearLayout>(R.id.fl_more_content)
                .setBackgroundResource(R.drawable.shape_detail_topic_more)
            holder.itemView.findViewById<LinearLayout>(R.id.fl_more_content)
                .setPadding(0, DimenUtil.dp(12), 0, 0)
            (holder.itemView.findViewById<LinearLayout>(R.id.fl_more_content).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                DimenUtil.dp(8)
            (holder.itemView.findViewById<TextView>(R.id.tv_more).layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                DimenUtil.dp(10)
            (holder.itemView.findViewById<LinearLayout>(R.id.fl_more_content).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                DimenUtil.dp(12)
        } else {
            holder.itemView.findViewById<MentionEmojiTextView>(R.id.tv_my_comment1).visibility =
                View.GONE
            holder.itemView.findViewById<MentionEmojiTextView>(R.id.tv_my_comment2).visibility =
                View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_more).setPadding(0, 0, 0, 0)
            holder.itemView.findViewById<LinearLayout>(R.id.fl_more_content)
                .setBackgroundResource(0)
            holder.itemView.findViewById<LinearLayout>(R.id.fl_more_content)
                .setPadding(0, DimenUtil.dp(12), 0, DimenUtil.dp(12))
            (holder.itemView.findViewById<LinearLayout>(R.id.fl_more_content).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                0
            (holder.itemView.findViewById<TextView>(R.id.tv_more).layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                0
            (holder.itemView.findViewById<LinearLayout>(R.id.fl_more_content).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                0
        }

        // The second line shows index 0, so two comments appear as index 1 then index 0. Comments
        // at index 2 and above are never shown.
        if ((post?.comments?.size ?: 0) > 1) {
            if (post?.comments?.get(0)?.richContentBody == null) {
                post?.comments?.get(0)?.richContentBody = post?.comments?.get(0)?.content
                    .handleContentToText()
            }
            holder.itemView.findViewById<MentionEmojiTextView>(R.id.tv_my_comment2).visibility =
                View.VISIBLE
            holder.itemView.findViewById<MentionEmojiTextView>(R.id.tv_my_comment2).setText(
                buildNameColonText(
                    post?.comments?.get(0)?.user?.nickname ?: "",
                    post?.comments?.get(0)?.richContentBody?.text ?: ""
                )
            )
        } else {
            holder.itemView.findViewById<MentionEmojiTextView>(R.id.tv_my_comment2).visibility =
                View.GONE
        }
    }

    /**
     * Only the player is stopped here. audioJob keeps running, so its completion still clears the
     * clip's flag and redraws that row when the clip's duration is over.
     */
    fun stopAudio() {
        this.audioPlayer.stop()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun convert(holder: BaseQuickViewHolder?, item: PostListBean.PostsBean?) {
        if (holder != null) {
            // The typeface is reapplied on every bind because a recycled row may have been
            // inflated before the typeface was set.
            typeface?.let { applyTypefaceToViews(holder.itemView, it) }
            if(interceptTouch) {
                holder.itemView.findViewById<InterceptConstraintLayout>(R.id.item_view_root).shouldIntercept = true
            }

            if (showLastUpdate) {
                holder.itemView.findViewById<TextView>(R.id.tv_last_update).visibility = View.VISIBLE


                holder.itemView.findViewById<TextView>(R.id.tv_last_update).text =
                    if ((item?.comments?.size ?: 0) > 0) context.getString(R.string.last_update) else context.getString(
                        R.string.last_update_post
                    )
                holder.itemView.findViewById<TextView>(R.id.tv_dot5).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_last_update).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_dot5).visibility = View.GONE
            }

            // The host badge appears only when the space is public and the post's author is the
            // space owner.
            if (szoneDetail?.isPublic() == true && szoneDetail?.owner?.userId == item?.user?.userId) {
                holder.itemView.findViewById<TextView>(R.id.tv_public_host)?.visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_public_host)?.background = hostBadgeDrawable.ownCopy()
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_public_host)?.visibility = View.GONE
            }

            bindSelectMode(holder, item)

            var routeType: Int = 0

            // Parsed content is cached on the item, so SendPostMessageBody.handleContent runs once
            // per post.
            var content: SendPostMessageBody? = item?.richContentBody
            if (content == null) {
                item?.richContentBody = SendPostMessageBody.handleContent(item?.content)
                content = item?.richContentBody
            }

            Log.i(
                "TAG",
                "content = ${content} ,item.content = ${item?.content}"
            )

            // A null item, or an item with neither parsed nor raw content, hides the row and skips
            // everything below, including the highlight handling.
            if (item == null || content == null && item.content == null) {
                holder.itemView.visibility = View.GONE
                return
            }
            holder.itemView.visibility = View.VISIBLE

            if (content?.reedited == true) {
                holder.itemView.findViewById<TextView>(R.id.tv_dot3).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_reedit).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_dot3).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_reedit).visibility = View.GONE
            }

            // A positive futurePostTime shows the scheduled-post label and its separator dot.
            if ((content?.futurePostTime ?: 0L) > 0L) {
                holder.itemView.findViewById<TextView>(R.id.tv_dot2).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_timing_post).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_dot2).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_timing_post).visibility = View.GONE
            }


            if (content?.state != null) {
                holder.itemView.findViewById<TextView>(R.id.tv_dot).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.iv_small_mood).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.iv_small_mood)
                    .loadImage(item.richContentBody.state.url)
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_dot).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_small_mood).visibility = View.GONE
            }

            // The lock is shown only to a viewer whose current space is this adapter's space and
            // only for a non-zero scope. Scopes 1, 2 and 3 each pick their own icon; any other
            // value leaves the image that is already there.
            if (content?.visibleScope != null && content?.visibleScope != 0) {
                val isSelf = AccountManager.currentSpaceData?.id == spaceId
                if (isSelf) {
                    holder.itemView.findViewById<TextView>(R.id.tv_dot4).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.VISIBLE
                    when (item.richContentBody?.visibleScope) {
                        1 -> holder.itemView.findViewById<ImageView>(R.id.iv_lock)
                            .setImageResource(R.mipmap.ic_subscribe_lock)
                        2 -> holder.itemView.findViewById<ImageView>(R.id.iv_lock)
                            .setImageResource(R.mipmap.ic_friend_lock)
                        3 -> holder.itemView.findViewById<ImageView>(R.id.iv_lock)
                            .setImageResource(R.mipmap.ic_lock)
                    }
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_dot4).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_dot4).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
            }

            // Every optional section is first reset here. The route flags below turn back on only
            // the sections this post needs, so a recycled row drops the previous post's sections.
            holder.setGone(R.id.tv_title, false)
            holder.setGone(R.id.fl_voice_container, false)
            holder.setGone(R.id.fl_title, false)
            holder.setGone(R.id.fl_fake_all_btn, false)
            holder.setGone(R.id.web_card, false)

            // routeType is checked through DimenUtil.hasFlag against 1 for title text, 2 or 8 for
            // the media grid, 4 for the voice clip and 16 for the web card.
            routeType = content?.type ?: 0

            holder.setGone(R.id.tv_unsupport, content?.let {
                it.isContainsUnsupportedType()
            } ?: false)

            // Videos take priority over images. The count is null when content is null.
            var listItemCount = if ((content?.videos?.size ?: 0) == 0) {
                content?.images?.size
            } else {
                content?.videos?.size
            }


            // The nine-patch background is used only when the cached bitmap exists and converts to
            // a drawable, and the row root is made transparent in that case. Every other case
            // falls back to the default shape.
            val imagePath = backgroundImagePath
            if(imagePath != null) {
                val bitmap = NinePatchCache.getBitmap(imagePath)
                if (bitmap == null) {
                    holder.itemView.findViewById<ShapeableImageView>(R.id.iv_post_root)
                        .visibility = View.GONE
                    holder.itemView.findViewById<ConstraintLayout>(R.id.item_post_root)
                        .setBackgroundResource(R.drawable.shape_bg_detail_szone_post_adapter)
                } else {

                    val ninePatching =
                        NinePatchCache.toNinePatchDrawable(
                            context,
                            bitmap
                        )
                    if (ninePatching != null) {
                        holder.itemView.findViewById<ShapeableImageView>(R.id.iv_post_root)
                            .apply {
                                setImageDrawable(ninePatching)
                                visibility = View.VISIBLE
                            }
                        holder.itemView.findViewById<ConstraintLayout>(R.id.item_post_root)
                            .setBackgroundResource(R.drawable.bg_drawable_dialog_transparent)
                    } else {
                        holder.itemView.findViewById<ShapeableImageView>(R.id.iv_post_root)
                            .visibility = View.GONE
                        holder.itemView.findViewById<ConstraintLayout>(R.id.item_post_root)
                            .setBackgroundResource(R.drawable.shape_bg_detail_szone_post_adapter)
                    }
                }
            } else {
                holder.itemView.findViewById<ShapeableImageView>(R.id.iv_post_root).visibility = View.GONE
                holder.itemView.findViewById<ConstraintLayout>(R.id.item_post_root)
                    .setBackgroundResource(R.drawable.shape_bg_detail_szone_post_adapter)
            }

            // The grid width follows the media count. One item gets 80dp, two or four items get
            // 164dp, and any other count, including null or zero, gets 248dp.
            val imageWidth = when (listItemCount) {
                1 -> {
                    DimenUtil.dp(80)
                }
                2, 4 -> {
                    DimenUtil.dp(164)
                }
                else -> {
                    DimenUtil.dp(248)
                }
            }

            // The expand link of the ellipsized title triggers the same click as the fake "all"
            // button, so both reach the host's child-click handler for fl_fake_all_btn.
            if (DimenUtil.hasFlag(routeType, 1)) {
                holder.setVisible(R.id.tv_title, true)
                holder.setText(R.id.tv_title, content?.text)
                val getView = holder.getView<View>(R.id.tv_title)
                if (getView is EllipsizeTextView) {
                    getView.setEllipsizeText(
                        this.context.getString(R.string.default_ellipsize_),
                        5
                    )
                }

                if (getView is EllipsizeTextView) {
                    getView.setOnExpandListener {
                        holder.itemView.findViewById<FrameLayout>(R.id.fl_fake_all_btn).callOnClick()
                    }
                }
                holder.setGone(R.id.fl_fake_all_btn, false)
                getView.post {
                    updateFakeAllButton(getView, holder, this)
                }

            }

            // An author viewing their own post may always download its media. Other users' posts
            // follow setCanDownload2.
            val userId: Long = item.user.userId
            val currentUserId: Long? = AccountManager.currentUserInfo.userId
            if (currentUserId != null && userId == currentUserId) {
                holder.getView<DynamicMultiPicView>(R.id.iv_img).setCanDownload(true)
            } else {
                holder.getView<DynamicMultiPicView>(R.id.iv_img).setCanDownload(canDownload)
            }

            // The media grid is shown only when the first video, or failing that the first image,
            // has a non-empty url. Otherwise fl_title stays hidden.
            if (DimenUtil.hasFlag(routeType, 2) || DimenUtil.hasFlag(routeType, 8)) {
                if (content?.videos?.isNotEmpty() == true && content?.videos?.get(0)?.url?.isNotEmpty() == true) {
                    holder.setVisible(R.id.fl_title, true)
                    holder.getView<DynamicMultiPicView>(R.id.iv_img)
                        ?.layoutMedia(imageWidth, content?.videos)
                } else if (content?.images?.isNotEmpty() == true && content?.images?.get(0)?.url?.isNotEmpty() == true) {
                    holder.setVisible(R.id.fl_title, true)
                    holder.getView<DynamicMultiPicView>(R.id.iv_img)
                        ?.layoutMedia(imageWidth, content?.images)
                }
            }

            if (DimenUtil.hasFlag(routeType, 4)) {
                bindAudio(content, holder)
                holder.setGone(R.id.fl_voice_container, (content?.audios?.size ?: 0) > 0)
            }

            // The web card is shown only when the flag is set and a link exists, and the null
            // check above covers the !! below.
            if (DimenUtil.hasFlag(routeType, 16) && content?.link != null) {
                holder.setVisible(R.id.web_card, true)
                holder.itemView.findViewById<InputWebCardView>(R.id.web_card)
                    ?.bindCard(
                        content?.link!!,
                        true
                    )
            }

            if(showTags.not()) {
                holder.itemView.findViewById<FlexboxLayout>(R.id.small_fbl).visibility = View.GONE
            } else {
                bindTags(holder, item, content)
            }

            // @-mentions in the title are drawn in white at 80% alpha.
            val v = holder.getView<MentionEmojiTextView>(R.id.tv_title)
            v.highlightMentions(
                content?.atUsers,
                genColorWithAlpha(Color.WHITE, 0.8f)
            )

            val mentionColor = genColorWithAlpha(Color.WHITE, 0.8f)
            v.setMentionColor(mentionColor)

            // The relative time is set only when createTime is non-zero.
            val updateTime = item.createTime
            if (updateTime != 0L) {
                holder.setText(R.id.tv_post_time, TimeUtils.getTimeBefore(updateTime))
            }


            bindLikeView(holder, item, holder)
            holder.itemView.findViewById<TextView>(R.id.tv_role).visibility = View.VISIBLE

            // A role of 40 gets the host label and a role of 20 gets the guest label. The gender
            // == 1 and newUser branches set a background and text but then hide the badge, so only
            // those two roles show it.
            if (item.user?.role == 40) {
                holder.itemView.findViewById<TextView>(R.id.tv_role).background = hostBadgeDrawable.ownCopy()
                holder.itemView.findViewById<TextView>(R.id.tv_role)
                    .setText(context.getString(R.string.host))
            } else if (item.user?.role == 20) {
                holder.itemView.findViewById<TextView>(R.id.tv_role).background = guestBadgeDrawable.ownCopy()
                holder.itemView.findViewById<TextView>(R.id.tv_role)
                    .setText(context.getString(R.string.guest))
            } else if (item.user?.gender == 1) {
                holder.itemView.findViewById<TextView>(R.id.tv_role).background = guestBadgeDrawable.ownCopy()
                holder.itemView.findViewById<TextView>(R.id.tv_role)
                    .setText(context.getString(R.string.male_wip))
                holder.itemView.findViewById<TextView>(R.id.tv_role).visibility = View.GONE
            } else if (item.user?.newUser == true) {
                holder.itemView.findViewById<TextView>(R.id.tv_role).background = guestBadgeDrawable.ownCopy()
                holder.itemView.findViewById<TextView>(R.id.tv_role)
                    .setText(context.getString(R.string.new_user))
                holder.itemView.findViewById<TextView>(R.id.tv_role).visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_role).visibility = View.GONE
            }
            holder.getView<ImageView>(R.id.iv_user_avatar).loadAvatar(item.user?.avatar ?: "")
            holder.getView<ImageView>(R.id.iv_avatar_frame).loadImageWithoutPlaceHolder(item.user?.avatarFrame ?: "")
            holder.setText(R.id.tv_user_name, item.user?.nickname)


            // A positionType of 1 shows the top label and 2 the bottom label, both on the
            // color-style background. Any other value hides the label.
            if (item.positionType == 1) {
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign)
                    .setText(StringManifest.toXmlString(R.string.top_maked))
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign).background = topSignDrawable.ownCopy()
            } else if (item.positionType == 2) {
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign)
                    .setText(StringManifest.toXmlString(R.string.bottom_maked))
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign).background = topSignDrawable.ownCopy()
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign).visibility = View.GONE
            }
            if (item.premium == 0) {
                holder.itemView.findViewById<TextView>(R.id.tv_essence).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_essence).background = topSignDrawable.ownCopy()
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_essence).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_essence).background = topSignDrawable.ownCopy()
            }
            // These register the views with the adapter's child-click handling. tv_title is also
            // registered for long clicks.
            holder.addOnClickListener(R.id.iv_user_avatar)
            holder.addOnClickListener(R.id.fl_more_content)
            holder.addOnClickListener(R.id.fl_fake_all_btn)
            holder.addOnClickListener(R.id.web_card)
            holder.addOnClickListener(R.id.multi_cover)
            holder.addOnClickListener(R.id.tv_title)
            holder.addOnClickListener(R.id.tv_timing_post)
            holder.addOnLongClickListener(R.id.tv_title)
            holder.addOnClickListener(R.id.tv_post_time)
            bindComments(
                holder, item
            )
        }

        // 1: fade the highlight in, 2: fade it out again, anything else: no highlight
        when (item?.shouldLight) {
            // In state 1, the state moves to 2 and the highlight is revealed 500 ms later. A
            // redraw after TIMEOUT_MILLIS + 500 ms then enters state 2. Both callbacks read
            // layoutPosition when they fire, not at bind time.
            1 -> {
                item!!.shouldLight = 2
                if (holder != null) {
                    holder.itemView?.findViewById<View>(R.id.v_high_light_bg)?.postDelayed({
                        bindAnimHelper(holder = holder)
                    }, 500)
                    holder.itemView?.postDelayed({
                        notifyItemChanged(holder.layoutPosition)
                    }, (AppConstants.TIMEOUT_MILLIS + 500).toLong())
                }
            }
            // In state 2, the highlight fades out over 500 ms and the state is set to 0. The
            // redraw 500 ms later takes the else branch and hides the view.
            2 -> {
                holder?.itemView?.findViewById<View>(R.id.v_high_light_bg)
                    ?.hide(500, true)
                item!!.shouldLight = 0
                if (holder != null) {
                    holder.itemView?.postDelayed({
                        notifyItemChanged(holder.layoutPosition)
                    }, 500)
                }
            }
            else -> {
                holder?.itemView?.findViewById<View>(R.id.v_high_light_bg)?.visibility = View.GONE
            }
        }
    }

    /**
     * Chips are rebuilt from scratch on every bind. Null or empty tag names are skipped, and each
     * chip reports its own name to tagClickListener. If every name is empty, the flexbox is shown
     * with no chips.
     */
    private fun bindTags(
        holder: BaseQuickViewHolder,
        post: PostListBean.PostsBean?,
        content: SendPostMessageBody?
    ) {
        holder.itemView?.let {
            if (content?.tags.isNullOrEmpty()) {
                it.findViewById<FlexboxLayout>(R.id.small_fbl).removeAllViews()
                it.findViewById<FlexboxLayout>(R.id.small_fbl).visibility = View.GONE
            } else {
                it.findViewById<FlexboxLayout>(R.id.small_fbl).removeAllViews()
                content?.tags?.forEach { tagName ->
                    if (tagName.isNullOrEmpty().not()) {
                        TagChipView(
                            it.context
                        ).apply {
                            setTagName(tagName)
                            setOnSingleClickListener {
                                tagClickListener.invoke(tagName)
                            }
                            it.findViewById<FlexboxLayout>(R.id.small_fbl).addView(
                                this,
                                FlexboxLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                ).also {
                                    it.setMargins(0, DimenUtil.dp(6), DimenUtil.dp(4), 0)
                                })
                        }
                    }
                }
                it.findViewById<FlexboxLayout>(R.id.small_fbl).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Reveals the highlight view through the show extension, with 1000 as its argument, when the
     * row has that view.
     */
    private fun bindAnimHelper(
        holder: BaseQuickViewHolder,
    ) {
        val view = holder.itemView.findViewById<View>(R.id.v_high_light_bg)
        if (view != null) {
            view.show(1000)
        }
    }


    /**
     * Opens the style picker above the like area, shifted left by half the anchor's width. A
     * spaceId of 0 makes it use the post's own space. On a pick, the fake like flies to the
     * anchor, and only when it lands does likeClickListener get the position captured at the long
     * press.
     */
    private fun showJalmeRioPopup(position: Int, anchorView: View, item: PostListBean.PostsBean) {
        likePopup = XPopup.Builder(context)
            .atView(anchorView)
            .popupPosition(PopupPosition.Top)
            .offsetX(-anchorView.width / 2)
            .hasShadowBg(false)
            .hasStatusBarShadow(false)
            .navigationBarColor(BitmapUtil.genAppointmentStatusBarColor(colorStyle))
            .asCustom(
                JalmeRioPopup(
                    context,
                    BitmapUtil.genAppointmentListColor(colorStyle),
                    if (spaceId == 0L) item.space.id else spaceId,
                    item.postId.toLong(),
                    { location, imageUrl, resId, type, num ->
                        animateFakeLike(
                            location,
                            imageUrl,
                            resId,
                            anchorView,
                        ) {
                            likeClickListener.invoke(position, item, type, num)
                        }
                    })
            )
            .show()
        // The observer removes itself and clears likePopup when the popup stops, which lets like
        // taps through again.
        likePopup?.lifecycle?.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_STOP) {
                    likePopup?.lifecycle?.removeObserver(this)
                    likePopup = null
                }
            }
        })

    }

    /**
     * Joins the name and text with a full-width colon and colors only the name. For example, the
     * name "ab" and the text "hi" give "ab：hi" with the span covering indices 0 to 2.
     */
    private fun buildNameColonText(name: String, text: String): SpannableStringBuilder {
        val combined = StringBuilder().append(name).append("：").append(text).toString()
        val spannableStringBuilder = SpannableStringBuilder(combined)
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.white_80alpha)),
            0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableStringBuilder
    }


    /**
     * A start location with fewer than two entries returns at once, and onLanded is not called.
     * The image comes from imageUrl when it is given, otherwise from resId, which falls back to 0.
     * x and y are assigned screen coordinates, so the flight lines up when fakeLikeView's parent
     * starts at the screen origin.
     */
    private fun animateFakeLike(
        startLocation: IntArray,
        imageUrl: String?,
        resId: Int?,
        view: View,
        onLanded: () -> Unit,
    ) {
        if (startLocation.size < 2) {
            return
        }
        if (imageUrl != null) {
            fakeLikeView?.loadImage(imageUrl, 0)
        } else {
            fakeLikeView?.setImageResource(resId ?: 0)
        }
        fakeLikeView?.x = startLocation[0].toFloat()
        fakeLikeView?.y = startLocation[1].toFloat()
        fakeLikeView?.alpha = 1f
        val targetLocation = intArrayOf(0, 0)
        view.getLocationOnScreen(targetLocation)
        // fly along a curve from the picked style to the like button
        val path = Path()
        path.moveTo(startLocation[0].toFloat(), startLocation[1].toFloat())
        val d = DimenUtil.dp(50)
        // The control point rises 50dp above the start. Its x is the target's x when the target
        // lies left of or level with the start, and the midpoint otherwise. For example, with a
        // start of (100, 800), a target of (500, 1200) and 50dp equal to 150 px, the control point
        // is (300, 650).
        path.quadTo(
            if (targetLocation[0] - startLocation[0] <= 0) targetLocation[0].toFloat() else (startLocation[0] + (targetLocation[0] - startLocation[0]) / 2).toFloat(),
            startLocation[1].toFloat() - d,
            targetLocation[0].toFloat(), targetLocation[1].toFloat()
        )
        val pathMeasure = PathMeasure()
        pathMeasure.setPath(path, false)
        val fs = floatArrayOf(0f, 0f)
        // The animator runs from 0 to the curve's length over 600 ms, and each value is a distance
        // along the path.
        val animator = ValueAnimator.ofFloat(0f, pathMeasure.length)
        animator.addUpdateListener { animator ->
            updateFakeLikePosition(pathMeasure, fs, this, animator)
        }
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 600
        animator.addListener(object : Animator.AnimatorListener {
            // Only the end callback hides the view and calls onLanded. The cancel callback is
            // empty, so a cancelled flight never reaches the listener.
            override fun onAnimationEnd(p0: Animator) {
                fakeLikeView?.alpha = 0f
                onLanded()
            }

            override fun onAnimationStart(p0: Animator) {

            }

            override fun onAnimationCancel(p0: Animator) {

            }

            override fun onAnimationRepeat(p0: Animator) {

            }
        })
        animator.start()
    }

    /**
     * Converts the animated distance into a point on the curve and moves fakeLikeView there. The
     * position array is reused across frames.
     */
    private fun updateFakeLikePosition(
        pathMeasure: PathMeasure,
        position: FloatArray,
        thisOwner: DetailSzonePostAdapter,
        animator: ValueAnimator,
    ) {
        val newFl = animator.getAnimatedValue() as Float
        pathMeasure.getPosTan(newFl, position, null)
        thisOwner.fakeLikeView?.x = position[0]
        thisOwner.fakeLikeView?.y = position[1]
    }

    /**
     * Starts the unlike animation that was loaded in bindLikeView.
     */
    private fun playUnlikeAnim(lav: LottieAnimationView?) {
        lav?.playAnimation()
    }


}
