/*
 * Binds each post of a list into a row of item_detail_szone_post. convert parses the post's rich
 * content once, then sets the header badges, background, text, media, voice, link card, tags,
 * author info, like state and a comment preview. It resets optional views first so recycled rows
 * carry nothing over. Adapter-wide settings (background path, download and tag flags, like style,
 * badge drawables, selection mode) live in fields read on every bind; only setAppointmentStyle,
 * selectItem and resetSelection refresh the rows themselves. One shared ExoAudioPlayer clears the
 * playing flag of each post's first audio on pause and rebinds those rows, and a highlight request
 * runs through several delayed rebinds.
 */
package app.postsearch

import com.valtemex.melody.utils.extension.ownCopy
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.NinePatchDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.imageview.ShapeableImageView
import com.lxj.xpopup.core.BasePopupView
import com.pelroza.space.R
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
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.ui.detail.DynamicMultiPicView
import com.valtemex.melody.weiget.ui.detail.EllipsizeTextView
import com.valtemex.melody.weiget.ui.detail.InputWebCardView
import com.valtemex.melody.weiget.ui.detail.MentionEmojiTextView

import com.airbnb.lottie.LottieListener
import com.valtemex.melody.utils.DimenUtil

import app.api.AppConstants
import app.jalmerio.NinePatchCache
import app.space.tagdel.TagChipView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds one Context for drawables, strings and screen width. Rows are bound from the adapter's
 * data list, and headerLayoutCount is added whenever a data index is turned into an adapter
 * position.
 */
class SzonePostAdapter(context: Context) : BaseQuickAdapter<PostListBean.PostsBean, BaseQuickViewHolder>(context,
    R.layout.item_detail_szone_post) {
    private val appContext = context
    /**
     * Key passed to NinePatchCache on each bind. A null value, a path with no cached bitmap, or a
     * bitmap that gives no nine-patch drawable all lead to the default rounded background.
     * Changing it does not refresh rows by itself.
     */
    private var backgroundPath: String? = null
    val context: Context
        get() {
            return appContext
        }

    fun setBackgroundPath(path: String?) {
        backgroundPath = path
    }

    /**
     * Binds one post. Everything except the highlight handling at the end runs only for a non-null
     * holder. Each header badge is set in both branches of its check, so a recycled row never
     * keeps the previous post's state.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun convert(holder: BaseQuickViewHolder?, item: PostListBean.PostsBean?) {
        if (holder != null) {
            bindCheckBox(holder, item)
            // Parsed rich content is cached on the item. The first bind runs
            // SendPostMessageBody.handleContent on the raw content and stores the result in
            // richContentBody; later binds reuse it. A null item leaves content null.
            val content: SendPostMessageBody? = item?.richContentBody ?: item?.apply {
                richContentBody = SendPostMessageBody.handleContent(this.content)
            }?.richContentBody

            Log.i("TAG", "content = $content ,item.content = ${item?.content}")

            // A post with neither parsed nor raw content is hidden and nothing else is bound. The
            // next line makes the row visible again, because a recycled row may have been hidden
            // by an earlier post.
            if (item == null || (content == null && item.content == null)) {
                holder.itemView.visibility = View.GONE
                return
            }
            holder.itemView.visibility = View.VISIBLE
            /*
           * 是否为重编辑
           * */
            if (item.richContentBody?.reedited != null && item.richContentBody!!.reedited) {
                holder.itemView.findViewById<TextView>(R.id.tv_dot3).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_reedit).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_dot3).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_reedit).visibility = View.GONE
            }
            /*
             * 是否为定时发表
             * */
            if ((item.richContentBody?.futurePostTime ?: 0) > 0) {
                // Any futurePostTime above 0 marks a scheduled post. A null richContentBody or a
                // null time counts as 0, so the label stays hidden.
                holder.itemView.findViewById<TextView>(R.id.tv_dot2).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_timing_post).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_dot2).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_timing_post).visibility = View.GONE
            }
            /*
            * 心情
            * */
            if (item.richContentBody?.state != null) {
                // A non-null state shows the small mood image, loaded from state.url, with its
                // separator dot.
                holder.itemView.findViewById<TextView>(R.id.tv_dot).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.iv_small_mood).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.iv_small_mood).loadImage(item.richContentBody!!.state.url)
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_dot).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_small_mood).visibility = View.GONE
            }
            /*
            * 可见性
            * */
            if (item.richContentBody?.visibleScope != null && !(item.richContentBody != null && item.richContentBody!!.visibleScope == 0)) {
                // The lock shows only when visibleScope is non-null and not 0. The values 3, 2 and
                // 1 pick ic_lock, ic_friend_lock and ic_subscribe_lock.
                holder.itemView.findViewById<TextView>(R.id.tv_dot4).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.VISIBLE
                when (item.richContentBody?.visibleScope) {
                    3 -> {
                        holder.itemView.findViewById<ImageView>(R.id.iv_lock).setImageResource(R.mipmap.ic_lock)
                    }

                    2 -> {
                        holder.itemView.findViewById<ImageView>(R.id.iv_lock)
                            .setImageResource(R.mipmap.ic_friend_lock)
                    }

                    1 -> {
                        holder.itemView.findViewById<ImageView>(R.id.iv_lock)
                            .setImageResource(R.mipmap.ic_subscribe_lock)
                    }
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_dot4).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
            }
            // The optional blocks are passed false through setGone first, and each flag branch
            // below switches its own block back on. This way a recycled row never keeps the title,
            // voice, media, fake "all" button or web card of its previous post.
            holder.setGone(R.id.tv_title, false)
            holder.setGone(R.id.fl_voice_container, false)
            holder.setGone(R.id.fl_title, false)
            holder.setGone(R.id.fl_fake_all_btn, false)
            holder.setGone(R.id.web_card, false)
            // type is checked with DimenUtil.hasFlag against 1 for text, 2 or 8 for media, 4 for
            // voice and 16 for link. A null content gives 0.
            val type: Int = content?.type ?: 0
            //只显示这种类型，是否包含不支持的类型
            holder.setGone(R.id.tv_unsupport, content != null && content.isContainsUnsupportedType())
            // videoSize is the video count when there are videos, otherwise the image count; it is
            // null if content or images is null. It only feeds the media size below.
            val videoSize: Int? = if ((content?.videos?.size ?: 0) == 0) content?.images?.size else content?.videos?.size
            val bgPath = backgroundPath
            // Custom background: the cached bitmap for bgPath becomes a nine-patch drawable shown
            // in iv_post_root over a transparent root. A missing bitmap or a failed conversion
            // falls back to the default shape with iv_post_root hidden, the same as a null path.
            if (bgPath != null) {
                val bitmap: Bitmap? = NinePatchCache.getBitmap(bgPath)
                if (bitmap != null) {
                    //全局背景
                    val detail: NinePatchDrawable? = NinePatchCache.toNinePatchDrawable(appContext, bitmap)
                    if (detail != null) {
                        holder.itemView.findViewById<ShapeableImageView>(R.id.iv_post_root)
                            .setImageDrawable(detail)
                        holder.itemView.findViewById<ShapeableImageView>(R.id.iv_post_root).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<ConstraintLayout>(R.id.item_post_root)
                            .setBackgroundResource(R.drawable.bg_drawable_dialog_transparent)
                    } else {
                        holder.itemView.findViewById<ShapeableImageView>(R.id.iv_post_root).visibility = View.GONE
                        holder.itemView.findViewById<ConstraintLayout>(R.id.item_post_root)
                            .setBackgroundResource(R.drawable.shape_bg_detail_szone_post_adapter)
                    }
                } else {
                    holder.itemView.findViewById<ShapeableImageView>(R.id.iv_post_root).visibility = View.GONE
                    holder.itemView.findViewById<ConstraintLayout>(R.id.item_post_root)
                        .setBackgroundResource(R.drawable.shape_bg_detail_szone_post_adapter)
                }
            } else {
                holder.itemView.findViewById<ShapeableImageView>(R.id.iv_post_root).visibility = View.GONE
                holder.itemView.findViewById<ConstraintLayout>(R.id.item_post_root)
                    .setBackgroundResource(R.drawable.shape_bg_detail_szone_post_adapter)
            }


            // The media box size comes from the count: 1 gives 80 dp, 2 or 4 give 164 dp, and
            // anything else (3, 5 and up, 0 or null) gives 248 dp. For example, three images are
            // laid out at 248 dp.
            val multiImageSize: Int = when (videoSize) {
                1 -> {
                    DimenUtil.dp2px(80)
                }

                2, 4 -> {
                    DimenUtil.dp2px(164)
                }

                else -> {
                    DimenUtil.dp2px(248)
                }
            }
            //文本
            if (DimenUtil.hasFlag(type, 1)) {
                // Text posts show the title as an EllipsizeTextView, with the default ellipsis
                // string and 5 passed to setEllipsizeText. Tapping the ellipsis is forwarded to
                // the fake "all" button's click.
                holder.setVisible(R.id.tv_title, true)
                holder.setText(R.id.tv_title, content?.text)
                val tvTitle = holder.getView<View>(R.id.tv_title)
                (tvTitle as? EllipsizeTextView)?.setEllipsizeText(
                    appContext.getString(R.string.default_ellipsize_),
                    5
                )
                (tvTitle as? EllipsizeTextView)?.setOnEllipsizeClickListener {
                    onFakeAllBtnClicked(holder)
                }
                // Whether the text is ellipsized is known only after layout. So the fake button
                // stays hidden for now, and updateFakeAllButton runs in a posted callback.
                holder.setGone(R.id.fl_fake_all_btn, false)
                tvTitle.post {
                    updateFakeAllButton(tvTitle, holder)
                }
            }

            // Other users' posts follow canDownload, while the viewer's own posts can always be
            // downloaded. A null current user id counts as another user.
            val authorId: Long = item.user.userId
            val userId: Long? = AccountManager.getCurrentUserInfo().userId
            if (userId == null || authorId != userId) {
                //可下载
                holder.getView<DynamicMultiPicView>(R.id.iv_img).setCanDownload(this.canDownload)
            } else {
                //自己的帖子一直可以下载
                holder.getView<DynamicMultiPicView>(R.id.iv_img).setCanDownload(true)
            }


            //视频
            if (DimenUtil.hasFlag(type, 2) || DimenUtil.hasFlag(
                    type,
                    8
                )
            ) {
                // Videos take precedence over images. Videos are laid out when the first video has
                // a non-empty url; otherwise images are laid out when the first image has one. If
                // neither has one, fl_title stays as reset above.
                if ((content?.videos?.size ?: 0) > 0 && !content?.videos?.get(0)?.url.isNullOrEmpty()) {
                    holder.setVisible(R.id.fl_title, true)
                    holder.getView<DynamicMultiPicView>(R.id.iv_img)
                        ?.layoutMedia(multiImageSize, content?.videos)
                } else if ((content?.images?.size ?: 0) > 0 && !content?.images?.get(0)?.url.isNullOrEmpty()) {
                    holder.setVisible(R.id.fl_title, true)
                    holder.getView<DynamicMultiPicView>(R.id.iv_img)
                        ?.layoutMedia(multiImageSize, content?.images)
                }
            }
            //音频
            if (DimenUtil.hasFlag(type, 4)) {
                //语音
                bindVoice(content, holder)
                // bindVoice already hides the container for zero audios; this sets the container
                // again from the audio count.
                holder.setGone(R.id.fl_voice_container, (content?.audios?.size ?: 0) > 0)
            }
            //链接
            if (DimenUtil.hasFlag(type, 16) && content?.link != null) {
                // The link card shows only when flag 16 is set and a link object exists; bindCard
                // gets true as its second argument.
                holder.setVisible(R.id.web_card, true)
                holder.itemView.findViewById<InputWebCardView>(R.id.web_card)?.bindCard(content?.link!!, true)
            }
            // With showTags off, the tag row is hidden but its existing children are not removed.
            if (this.showTags) {
                bindTags(holder, item, content)
            } else {
                holder.itemView.findViewById<FlexboxLayout>(R.id.small_fbl).visibility = View.GONE
            }
            // Mentions in the title are colored with genColorWithAlpha applied to -1 and 0.8.
            holder.getView<MentionEmojiTextView>(R.id.tv_title).apply {
                highlightMentions(content?.atUsers, (-1).genColorWithAlpha(0.8f))
                setMentionColor((-1).genColorWithAlpha(0.8f))
            }

            //时间
            if (item.createTime != 0L) {
                // The relative time comes from TimeUtils.getTimeBefore and is set only when
                // createTime is non-zero.
                holder.setText(R.id.tv_post_time, TimeUtils.getTimeBefore(item.createTime))
            }

            //喜欢
            bindLikeState(holder, item, holder)

            //角色
            holder.itemView.findViewById<TextView>(R.id.tv_role).visibility = View.VISIBLE
            // Only role 40 (host) and role 20 (guest) leave the role tag visible. Gender 1 and new
            // users get a text and background set, but the tag is then hidden; every other user
            // has it hidden too.
            if (item.user?.role == 40) {
                holder.itemView.findViewById<TextView>(R.id.tv_role).background = hostRoleBackground.ownCopy()
                holder.itemView.findViewById<TextView>(R.id.tv_role).text = appContext.getString(R.string.host)
            } else if (item.user?.role == 20) {
                holder.itemView.findViewById<TextView>(R.id.tv_role).background = guestRoleBackground.ownCopy()
                holder.itemView.findViewById<TextView>(R.id.tv_role).text = appContext.getString(R.string.guest)
            } else if (item.user?.gender == 1) {
                holder.itemView.findViewById<TextView>(R.id.tv_role).background = guestRoleBackground.ownCopy()
                holder.itemView.findViewById<TextView>(R.id.tv_role).text = appContext.getString(R.string.male_wip)
                holder.itemView.findViewById<TextView>(R.id.tv_role).visibility = View.GONE
            } else if (item.user?.newUser == true) {
                holder.itemView.findViewById<TextView>(R.id.tv_role).background = guestRoleBackground.ownCopy()
                holder.itemView.findViewById<TextView>(R.id.tv_role).text = appContext.getString(R.string.new_user)
                holder.itemView.findViewById<TextView>(R.id.tv_role).visibility = View.GONE

            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_role).visibility = View.GONE
            }

            //头像
            holder.getView<ImageView>(R.id.iv_user_avatar)?.loadAvatar(item.user?.avatar ?: "")
            //头像框
            holder.getView<ImageView>(R.id.iv_avatar_frame)?.loadImageWithoutPlaceHolder(item.user?.avatarFrame ?: "")
            //名字
            holder.setText(R.id.tv_user_name, item.user?.nickname)
            //置顶,置底
            if (item.positionType == 1) {
                // positionType 1 and 2 show the top-marked and bottom-marked labels with the
                // shared sign background; any other value hides the label.
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign)
                    .setText(StringManifest.toXmlString(R.string.top_maked))
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign).background = topSignBackground.ownCopy()
            } else if (item.positionType == 2) {
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign)
                    .setText(StringManifest.toXmlString(R.string.bottom_maked))
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign).background = topSignBackground.ownCopy()
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_top_sign).visibility = View.GONE
            }
            //是否精选
            if (item.premium == 0) {
                //非精选
                holder.itemView.findViewById<TextView>(R.id.tv_essence).visibility = View.GONE
                // premium 0 hides the essence tag, and any other value shows it; both branches
                // give it the sign background.
                holder.itemView.findViewById<TextView>(R.id.tv_essence).background = topSignBackground.ownCopy()

            } else {
                //精选
                holder.itemView.findViewById<TextView>(R.id.tv_essence).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_essence).background = topSignBackground.ownCopy()
            }
            // Child click ids are registered again on every bind, and tv_title also gets a
            // long-click registration.
            holder.addOnClickListener(R.id.iv_user_avatar)
            holder.addOnClickListener(R.id.fl_more_content)
            holder.addOnClickListener(R.id.fl_fake_all_btn)
            holder.addOnClickListener(R.id.web_card)
            holder.addOnClickListener(R.id.multi_cover)
            holder.addOnClickListener(R.id.tv_title)
            holder.addOnClickListener(R.id.tv_timing_post)
            holder.addOnLongClickListener(R.id.tv_title)
            holder.addOnClickListener(R.id.tv_post_time)

            // The comment preview is bound last, after every header and content view.
            bindComments(holder, item)
        }
        // The highlight state lives on the item. Value 1 schedules the fade-in after 500 ms and a
        // rebind after 500 + AppConstants.TIMEOUT_MILLIS ms. That rebind sees 2, fades out over
        // 500 ms, sets 0 and rebinds once more; that last rebind sees 0 and hides the view.
        // Because the state is stored on the item, it survives the rebinds.
        if (item?.shouldLight == 1) {
            // The state is set to 2 before the delays are posted, so any rebind during the wait
            // already takes the fade-out branch.
            item.shouldLight = 2
            holder?.itemView?.findViewById<View>(R.id.v_high_light_bg)?.postDelayed({
                holder?.let { highlightBackground(it) }
            }, 500)
            holder?.itemView?.postDelayed({
                holder?.let { refreshItemAfterAnim(it) }
            }, (500 + AppConstants.TIMEOUT_MILLIS).toLong())

        } else if (item?.shouldLight == 2) {
            holder?.itemView?.findViewById<View>(R.id.v_high_light_bg)?.hide(500, true)
            item?.shouldLight = 0
            holder?.itemView?.postDelayed({
                holder?.let { refreshItemAfterHighlight(it) }
            }, 500)

        } else {
            holder?.itemView?.findViewById<View>(R.id.v_high_light_bg)?.visibility = View.GONE
        }
    }


    /**
     * One player serves the whole adapter and is created in init with the listener below.
     * stopPlayback stops it, and destroy stops it and then releases it.
     */
    private val audioPlayer: ExoAudioPlayer

    init {
        audioPlayer = ExoAudioPlayer(context).apply {
            exoListener = (object : ExoListener() {
                override fun onPause() {
                    // On pause, each post whose first audio is marked playing has the mark cleared
                    // and its row rebound on the main thread. index + headerLayoutCount maps the
                    // data index to the adapter position. The rebind runs bindVoice, which pauses
                    // the wave animation and resets its progress to 0.
                    data.forEachIndexed { index, postsBean ->
                        val audio = postsBean.richContentBody?.audios?.getOrNull(0)
                        if (audio != null) {
                            if (audio.isPlaying) {
                                audio.isPlaying = false
                                GlobalScope.launch(Dispatchers.Main) {
                                    notifyItemChanged(index + headerLayoutCount)
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Simulates a tap on fl_fake_all_btn, so the ellipsis and the button share whatever click
     * handling the button has.
     */
    private fun onFakeAllBtnClicked(holder: BaseQuickViewHolder) {
        holder.itemView.findViewById<FrameLayout>(R.id.fl_fake_all_btn)?.callOnClick()

    }

    /**
     * Shows the fake "all" button only for an ellipsized EllipsizeTextView and places it after the
     * last line. The right margin is screen width minus 112 dp minus last-line width: for example,
     * 1080 px minus 336 px minus 400 px gives 344 px. A null last-line width keeps the old margin.
     */
    private fun updateFakeAllButton(view: View, holder: BaseQuickViewHolder) {
        if (view is EllipsizeTextView && view.isEllipsized) {
            holder.setGone(R.id.fl_fake_all_btn, true)
            view.getLastLineWidth()?.let {
                holder.getView<View>(R.id.fl_fake_all_btn).layoutParams.run {
                    this as ViewGroup.MarginLayoutParams
                    rightMargin = (DisplayUtil.getScreenWidth(appContext) - DimenUtil.dp2px(112)) - it
                }
            }
        } else {
            holder.setGone(R.id.fl_fake_all_btn, false)
        }

    }

    /**
     * Applies only to other users' posts, and only to rows bound after the change; the setter does
     * not refresh.
     */
    private var canDownload: Boolean = true
    fun setCanDownload4(enabled: Boolean) {
        canDownload = enabled
    }

    /**
     * When false, or while selection mode is on, the like row ll_good_content is hidden at bind
     * time.
     */
    private var showGoodContent: Boolean = true
    fun setShowGoodContent(showGoodContent: Boolean) {
        this.showGoodContent = showGoodContent
    }

    private var appointmentStyle: Int = -1
    /**
     * Rebuilds the three badge drawables and then rebinds every row. Host and guest tags get
     * white_20alpha with 4 dp corners; top and essence signs get the color
     * BitmapUtil.genAppointmentBtnColor returns for style. Until this runs, the three drawable
     * fields are null.
     */
    fun setAppointmentStyle(style: Int) {
        this.appointmentStyle = style
        this.appointmentBtnColor = BitmapUtil.genAppointmentBtnColor(appointmentStyle)
        //白色透明
        hostRoleBackground = GradientDrawable().apply {
            setColor(ColorStateList.valueOf(appContext.resources.getColor(R.color.white_20alpha)))
            cornerRadius = DimenUtil.dpToPx(4.0f)
        }

        guestRoleBackground = GradientDrawable().apply {
            setColor(ColorStateList.valueOf(appContext.resources.getColor(R.color.white_20alpha)))
            cornerRadius = DimenUtil.dpToPx(4.0f)
        }


        topSignBackground = GradientDrawable().apply {
            setColor(ColorStateList.valueOf(BitmapUtil.genAppointmentBtnColor(appointmentStyle)))
            cornerRadius = DimenUtil.dpToPx(4.0f)
        }
        notifyDataSetChanged()
    }

    private var appointmentBtnColor: Int = 0

    /**
     * These are shared templates: each bind gives a row the result of ownCopy on them, not the
     * field itself.
     */
    private var hostRoleBackground: GradientDrawable? = null

    private var guestRoleBackground: GradientDrawable? = null

    private var topSignBackground: GradientDrawable? = null


    private var job: Job? = null

    var popupView: BasePopupView? = null

    /**
     * In selection mode, the cover over the row is shown along with the checkbox, which is checked
     * from item.selected; outside it, both are hidden. A null item shows unchecked.
     */
    private fun bindCheckBox(holder: BaseQuickViewHolder, item: PostListBean.PostsBean?) {
        if (!selectionMode) {
            holder.itemView.findViewById<CheckBox>(R.id.cb_more).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.multi_cover).visibility = View.GONE
        } else {
            holder.itemView.findViewById<View>(R.id.multi_cover).visibility = View.VISIBLE
            holder.itemView.findViewById<CheckBox>(R.id.cb_more).visibility = View.VISIBLE
            holder.itemView.findViewById<CheckBox>(R.id.cb_more).isChecked = item?.selected == true
        }
    }


    /**
     * Voice bubble width bounds in pixels, converted once from 80 dp and 250 dp when the adapter
     * is built.
     */
    private var minAudioWidth = DimenUtil.dp2px(80)
    private var maxAudioWidth = DimenUtil.dp2px(250)

    /**
     * Sizes the voice bubble from the first audio's duration in ms. Width = min + (max − min) / 60
     * × duration / 1000 in integer math, capped at max. If dp2px gave 80 and 250, (250 − 80) / 60
     * = 2, so a 30000 ms clip is 80 + 60 = 140 px and the timer reads 30″; the cap is reached at
     * 85 s. It also hides the title and plays or pauses the Lottie wave from isPlaying.
     */
    @SuppressLint("SetTextI18n")
    fun bindVoice(content: SendPostMessageBody?, holder: BaseQuickViewHolder?) {
        if ((content?.audios?.size ?: 0) == 0) {
            holder?.itemView?.findViewById<FrameLayout>(R.id.fl_voice_container)?.visibility = View.GONE
            return
        }
        holder?.apply {
            itemView.findViewById<FrameLayout>(R.id.fl_voice_container).visibility = View.VISIBLE
            itemView.findViewById<EllipsizeTextView>(R.id.tv_title).visibility = View.GONE
            val audio = content!!.audios!![0]
            val audioWidth: Long = minOf(maxAudioWidth.toLong(), minAudioWidth.toLong() + (maxAudioWidth - minAudioWidth) / 60 * audio!!.duration / 1000)
            itemView.findViewById<FrameLayout>(R.id.fl_voice_container).layoutParams.width =
                audioWidth.toInt()
            holder.itemView.findViewById<TextView>(R.id.tv_voice_timer).text = (audio.duration / 1000).toString() + "″"
            itemView.findViewById<FrameLayout>(R.id.fl_voice_container).background = GradientDrawable().apply {
                setColor(ColorStateList.valueOf(appContext.resources.getColor(R.color.white_20alpha)))
                cornerRadius = DimenUtil.dpToPx(5.0f)
            }
            if (content.audios!![0]?.isPlaying == true) {
                itemView.findViewById<LottieAnimationView>(R.id.lav_voice).resumeAnimation()
            } else {
                itemView.findViewById<LottieAnimationView>(R.id.lav_voice).pauseAnimation()
                itemView.findViewById<LottieAnimationView>(R.id.lav_voice).progress = 0f
            }
        }
    }

    /**
     * Chooses the like assets used by bindLikeState; the change takes effect on the next bind.
     */
    fun setJalmeRio(jalmeRio: SzoneDetailBean.JalmeRioSettingBean) {
        this.jalmeRio = jalmeRio
    }

    /**
     * Defaults to id 0, which selects the built-in like_anim and unlike_anim files and the
     * icon_like and icon_unlike images.
     */
    private var jalmeRio: SzoneDetailBean.JalmeRioSettingBean = SzoneDetailBean.JalmeRioSettingBean().apply {
        id = 0
    }

    /**
     * The count text uses likeNum for posts with jalmeRio 0 and likeNumByStyle otherwise,
     * shortened by NumberUtils; its visibility follows likeNum in both cases. At the one call
     * shown, holder and holder1 are the same holder.
     */
    private fun bindLikeState(holder: BaseQuickViewHolder, item: PostListBean.PostsBean, holder1: BaseQuickViewHolder) {
        //喜欢
        if (item.jalmeRio == 0) {
            holder.setText(R.id.tv_good_count, NumberUtils.simplifyNumber((item.likeNum?:0).toLong()))
        } else {
            holder.setText(R.id.tv_good_count, NumberUtils.simplifyNumber((item.likeNumByStyle?:0).toLong()))
        }
        holder.getView<TextView>(R.id.tv_good_count).visibility = if ((item.likeNum?:0) == 0) View.INVISIBLE else View.VISIBLE

        val imageView =holder1.getView<ImageView>(R.id.iv_static_good)
        val likedAnim = holder1.getView<com.airbnb.lottie.LottieAnimationView>(R.id.lav)
        // Reflection replaces the view's private failureListener with one that logs load errors,
        // and the tag marks a patched view so this runs once per view. If the field is missing,
        // runCatching swallows the error and the tag stays null, so the next bind tries again.
        if (likedAnim.tag == null) {
            runCatching {
                val field = likedAnim.javaClass.getDeclaredField("failureListener")
                field.isAccessible = true
                field.set(likedAnim, LottieListener<Throwable> {
                    Log.e("LikeAnim", "handleLike:数据加载异常-->${it.message}")
                })
                likedAnim.tag = "hasReflect"
            }
        }
        val cancelLikeAnim = holder1.getView<com.airbnb.lottie.LottieAnimationView>(R.id.lav_cancel)
        if (cancelLikeAnim.tag == null) {
            runCatching {
                val field = cancelLikeAnim.javaClass.getDeclaredField("failureListener")
                field.isAccessible = true
                field.set(cancelLikeAnim, LottieListener<Throwable> {
                    Log.e("LikeAnim", "handleLike:数据加载异常-->${it.message}")
                })
                cancelLikeAnim.tag = "hasReflect"
            }
        }
        if (likedAnim == null || cancelLikeAnim == null || imageView == null) return
        // Animation source by style id: 1 uses the flower assets and 0 the default assets. Any
        // other id loads both animations from the style's URLs when both are non-empty, and falls
        // back to the defaults otherwise.
        when (jalmeRio.id) {
            1L -> {
                likedAnim.setAnimation("like_flower_anim.json")
                cancelLikeAnim.setAnimation("unlike_flower_anim.json")
            }
            0L -> {
                likedAnim.setAnimation("like_anim.json")
                cancelLikeAnim.setAnimation("unlike_anim.json")
            }
            else -> {
                if (jalmeRio.likeAnimation?.isNotEmpty() == true && jalmeRio.unlikeAnimation?.isNotEmpty() == true) {
                    likedAnim.setAnimationFromUrl(jalmeRio.likeAnimation.toString())
                    cancelLikeAnim.setAnimationFromUrl(jalmeRio.unlikeAnimation.toString())
                } else {
                    likedAnim.setAnimation("like_anim.json")
                    cancelLikeAnim.setAnimation("unlike_anim.json")
                }
            }
        }
        // All three views start hidden, and at most one is shown below. None is shown when liked
        // is neither 0 nor 1 and jalmeRio is 0.
        likedAnim.visibility = View.GONE
        cancelLikeAnim.visibility = View.GONE
        imageView.visibility = View.GONE
        // needAnim is a one-shot flag. The matching like or unlike animation plays from 0 after
        // layout and the flag is cleared, so the next bind shows the static icon.
        if (item.needAnim && item.liked == 1) {
            likedAnim.visibility = View.VISIBLE
            likedAnim.progress = 0f
            likedAnim.post { likedAnim.playAnimation() }
            item.needAnim = false
        } else if (item.needAnim && item.liked == 0) {
            cancelLikeAnim.visibility = View.VISIBLE
            cancelLikeAnim.progress = 0f
            cancelLikeAnim.post { cancelLikeAnim.playAnimation() }
            item.needAnim = false
        } else {
            // A non-zero jalmeRio on the post replaces the liked/unliked icon with the style's
            // image whatever the liked state.
            if (item.jalmeRio != 0) {
                imageView.visibility = View.VISIBLE
                imageView.loadJalmeRio(item.jalmeRio!!)
            } else if (item.liked == 0) {
                // Static icon by style id: 1 gives the flower mipmaps, 0 the default mipmaps, and
                // any other id the style's image URL.
                imageView.visibility = View.VISIBLE
                when (jalmeRio.id) {
                    1L -> {
                        imageView.setImageResource(R.mipmap.ic_unlike_flower)
                    }
                    0L -> {
                        imageView.setImageResource(R.mipmap.icon_unlike)
                    }
                    else -> {
                        imageView.loadImageWithoutPlaceHolder(jalmeRio.unlikeImage)
                    }
                }
            } else if (item.liked == 1) {
                imageView.visibility = View.VISIBLE
                when (jalmeRio.id) {
                    1L -> {
                        imageView.setImageResource(R.mipmap.ic_like_flower)
                    }
                    0L -> {
                        imageView.setImageResource(R.mipmap.icon_like)
                    }
                    else -> {
                        imageView.loadImageWithoutPlaceHolder(jalmeRio.likeImage)
                    }
                }
            }
        }
        // The like row is shown only when showGoodContent is on and selection mode is off.
        if (showGoodContent && !selectionMode) {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_good_content).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_good_content).visibility = View.GONE
        }
    }

    /**
     * Rebuilds the chips on every bind. Existing children are removed first so a recycled row
     * never doubles its tags, and null or empty names are skipped. Each chip gets a 6 dp top and 4
     * dp right margin. A null or empty list clears and hides the row.
     */
    private fun bindTags(holder: BaseQuickViewHolder, item: PostListBean.PostsBean, content: SendPostMessageBody?) {
        if (!content?.tags.isNullOrEmpty()) {
            holder.itemView.findViewById<FlexboxLayout>(R.id.small_fbl).removeAllViews()
            content?.tags?.forEach {
                if (!it.isNullOrEmpty()) {
                    val label = TagChipView(holder.itemView.context).apply {
                        setTagName(it)
                        setOnSingleClickListener {
                        }
                    }
                    FlexboxLayout.LayoutParams(
                        FlexboxLayout.LayoutParams.WRAP_CONTENT,
                        FlexboxLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(0, DimenUtil.dp2px(6), DimenUtil.dp2px(4), 0)
                        holder.itemView.findViewById<FlexboxLayout>(R.id.small_fbl)
                            .addView(label, this)
                    }
                }
            }
            holder.itemView.findViewById<FlexboxLayout>(R.id.small_fbl).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<FlexboxLayout>(R.id.small_fbl).removeAllViews()
            holder.itemView.findViewById<FlexboxLayout>(R.id.small_fbl).visibility = View.GONE
        }
    }

    //是否展示tag
    private var showTags: Boolean = true

    fun setShowTags(show: Boolean) {
        showTags = show
    }

    /**
     * Walks the view tree depth first and sets tf on every TextView leaf; ViewGroups are only
     * recursed into. A null tf is passed to typeface as it is.
     */
    private fun recoveredChildViewFont(child: View, tf: Typeface?) {
        if (child is ViewGroup) {
            var childNew: View? = null
            for (index in child.children) {
                childNew = index
                recoveredChildViewFont(childNew, tf)
            }
        } else {
            if (child is TextView) {
                child.typeface = tf
            }
        }
    }

    /**
     * Only view holders waiting in the recycled pool for view type 0 get the font; attached rows
     * are left untouched. Each holder is taken out of the pool so the loop never fetches the same
     * one twice, then retyped and collected, and all are put back afterwards. A null holder skips
     * to the next iteration.
     */
    fun setAdapterFont(tf: Typeface) {
        Log.i("TAG", "setAdapterFont")
        val viewCount: Int = recyclerView.recycledViewPool.getRecycledViewCount(0)
        val arrayHolder: MutableList<RecyclerView.ViewHolder?> = mutableListOf()
        for (i in 0 until viewCount) {
            val viewHolder: RecyclerView.ViewHolder? = recyclerView.recycledViewPool.getRecycledView(0)
            recoveredChildViewFont(viewHolder?.itemView ?: continue, tf)
            viewHolder?.let { arrayHolder.add(it) }
        }
        for (i in arrayHolder) {
            recyclerView.recycledViewPool.putRecycledView(i)
        }
    }

    /**
     * Stops the shared player without releasing it, so it can play again later.
     */
    fun stopPlayback() {
        audioPlayer.stop()
    }

    /**
     * Controls the checkbox, the selection cover and whether the like row shows. It is set by
     * selectItem and cleared by resetSelection.
     */
    private var selectionMode: Boolean = false

    /**
     * All three callbacks default to no-ops until a caller assigns them.
     */
    var onItemAction: (action: Int, item: PostListBean.PostsBean?, from: Int, commentId: Int) -> Unit =
        fun(_, _, _, _) {}

    var onTagClick: (String) -> Unit = {}


    /**
     * Turns selection mode on and marks only the post at data index position, clearing every other
     * post's flag; a position outside the list leaves none selected. Then it rebinds all rows.
     */
    fun selectItem(position: Int) {
        selectionMode = true
        data.forEachIndexed { index, postsBean ->
            postsBean.selected = false
            if (position == index) {
                postsBean.selected = true
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Leaves each post's selected flag as it is; the rows simply stop showing the checkbox and
     * cover.
     */
    fun resetSelection() {
        selectionMode = false
        notifyDataSetChanged()
    }

    var onVoiceAction: (PostListBean.PostsBean, Long, Int) -> Unit = fun(_, _, _) {}

    /**
     * Held until destroy sets it to null.
     */
    var fakeLikeView: ImageView? = null

    fun bindFakeLikeView(view: ImageView?) {
        Log.i("TAG", "bindFakeLikeAnimView :$view")
        fakeLikeView = view
    }

    /**
     * Runs the detach hook with the current recyclerView and stops playback if it is running. It
     * then drops fakeLikeView and releases the player, stopping before destroying.
     */
    fun destroy() {
        Log.i("TAG", "onDetachedFromRecyclerView ")
        super.onDetachedFromRecyclerView(this.recyclerView)
        if (audioPlayer.isPlaying) {
            audioPlayer.stop()
        }
        fakeLikeView = null
        audioPlayer.destroy()
    }

    /**
     * Both refresh helpers rebind the holder's current layout position; these rebinds are what
     * move the highlight state in convert forward.
     */
    private fun refreshItemAfterAnim(holder: BaseQuickViewHolder) {
        notifyItemChanged(holder.layoutPosition)

    }

    private fun refreshItemAfterHighlight(holder: BaseQuickViewHolder) {
        notifyItemChanged(holder.layoutPosition)
    }

    /**
     * Fades the highlight view in through show with 1000.
     */
    private fun highlightBackground(holder: BaseQuickViewHolder) {
        holder.itemView.findViewById<View>(R.id.v_high_light_bg)?.show(1000)
    }

    /**
     * A zero commentNum hides the "more" block and gives content_container 12 dp of bottom
     * padding. Otherwise the block shows the expand string with the count, and that padding is
     * removed.
     */
    fun bindComments(holder: BaseQuickViewHolder?, item: PostListBean.PostsBean?) {
        holder?.apply {
            if ((item?.commentNum ?: 0) == 0) {
                //查看更多按钮样式
                itemView.findViewById<TextView>(R.id.tv_more).text = mContext.getString(
                    R.string.expand,
                    item?.commentNum ?: 0
                )
                itemView.findViewById<View>(R.id.fl_more_content).visibility = View.GONE
                itemView.findViewById<View>(R.id.content_container).setPadding(
                    0, 0, 0, DimenUtil.dp2px(
                        12
                    )
                )
            } else {
                //查看更多按钮样式
                itemView.findViewById<TextView>(R.id.tv_more).text = mContext.getString(
                    R.string.expand,
                    item?.commentNum ?: 0
                )
                itemView.findViewById<View>(R.id.fl_more_content).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.content_container)?.setPadding(0, 0, 0, 0)
            }
            // Preview order: with two or more comments, tv_my_comment1 shows comments[1] and
            // tv_my_comment2 shows comments[0]. With one comment, tv_my_comment1 shows comments[0]
            // and the second line is hidden. Missing rich text is built once with
            // handleContentToText and stored on the comment.
            if ((item?.comments?.size ?: 0) > 0) {
                itemView.findViewById<MentionEmojiTextView>(R.id.tv_my_comment1).visibility = View.VISIBLE
                if (item?.comments?.get(if ((item?.comments?.size ?: 0) > 1) 1 else 0)?.richContentBody == null) {
                    item?.comments?.get(if ((item?.comments?.size ?: 0) > 1) 1 else 0)?.richContentBody =
                        item?.comments?.get(if ((item?.comments?.size ?: 0) > 1) 1 else 0)?.content.handleContentToText()
                }
                itemView.findViewById<MentionEmojiTextView>(R.id.tv_my_comment1)
                    .setText(
                        buildNameContentSpan(
                            item?.comments?.get(if ((item?.comments?.size ?: 0) > 1) 1 else 0)?.user?.nickname
                                ?: "",
                            //可能是音频
                            item?.comments?.get(if ((item?.comments?.size ?: 0) > 1) 1 else 0)?.richContentBody?.text
                                ?: ""
                        )
                    )
                // With a preview, the "more" block gets the topic-more background, 12 dp top
                // padding, an 8 dp top margin and a 12 dp bottom margin, and tv_more gets a 10 dp
                // left margin. The else branch sets these to zero so recycled rows do not keep
                // them.
                itemView.findViewById<TextView>(R.id.tv_more).setPadding(0, DimenUtil.dp2px(6), 0, DimenUtil.dp2px(12))
                itemView.findViewById<LinearLayout>(R.id.fl_more_content)
                    .setBackgroundResource(R.drawable.shape_detail_topic_more)
                itemView.findViewById<LinearLayout>(R.id.fl_more_content)
                    .setPadding(0, DimenUtil.dp2px(12), 0, 0)
                itemView.findViewById<LinearLayout>(R.id.fl_more_content).run {
                    layoutParams.run {
                        this as ViewGroup.MarginLayoutParams
                        topMargin = DimenUtil.dp2px(8)
                    }
                }
                //查看更多
                itemView.findViewById<TextView>(R.id.tv_more).run {
                    layoutParams.run {
                        this as ViewGroup.MarginLayoutParams
                        leftMargin = DimenUtil.dp2px(10)
                    }
                }
                itemView.findViewById<LinearLayout>(R.id.fl_more_content).run {
                    layoutParams.run {
                        this as ViewGroup.MarginLayoutParams
                        bottomMargin = DimenUtil.dp2px(12)
                    }
                }
            } else {
                itemView.findViewById<MentionEmojiTextView>(R.id.tv_my_comment1).visibility = View.GONE
                itemView.findViewById<MentionEmojiTextView>(R.id.tv_my_comment2).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_more).setPadding(0, 0, 0, 0)
                itemView.findViewById<LinearLayout>(R.id.fl_more_content).setBackgroundResource(0)
                itemView.findViewById<LinearLayout>(R.id.fl_more_content)
                    .setPadding(0, DimenUtil.dp2px(12), 0, DimenUtil.dp2px(12))
                itemView.findViewById<LinearLayout>(R.id.fl_more_content).run {
                    layoutParams.run {
                        this as ViewGroup.MarginLayoutParams
                        topMargin = 0
                    }
                }
                //查看更多
                itemView.findViewById<TextView>(R.id.tv_more).run {
                    layoutParams.run {
                        this as ViewGroup.MarginLayoutParams
                        leftMargin = 0
                    }
                }
                itemView.findViewById<LinearLayout>(R.id.fl_more_content).run {
                    layoutParams.run {
                        this as ViewGroup.MarginLayoutParams
                        bottomMargin = 0
                    }
                }
            }
            if ((item?.comments?.size ?: 0) > 1) {
                if (item?.comments?.get(0)?.richContentBody == null) {
                    item?.comments?.get(0)?.richContentBody =
                        item?.comments?.get(0)?.content.handleContentToText()
                }
                itemView.findViewById<MentionEmojiTextView>(R.id.tv_my_comment2).visibility = View.VISIBLE
                itemView.findViewById<MentionEmojiTextView>(R.id.tv_my_comment2)
                    .setText(
                        buildNameContentSpan(
                            item?.comments?.get(0)?.user?.nickname ?: "",
                            item?.comments?.get(0)?.richContentBody?.text ?: ""
                        )
                    )
            } else {
                itemView.findViewById<MentionEmojiTextView>(R.id.tv_my_comment2).visibility = View.GONE
            }
        }
    }

    /**
     * Joins name and content with a full-width colon and colors only the name characters
     * white_80alpha. For example, "Ann" and "hi" give "Ann：hi" with the span over 0 to 3. An empty
     * name gives a span from 0 to 0.
     */
    private fun buildNameContentSpan(name: String, content: String): SpannableStringBuilder {
        return SpannableStringBuilder("$name：$content").apply {
            setSpan(
                ForegroundColorSpan(appContext.resources.getColor(R.color.white_80alpha)),
                0,
                name.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }
}
