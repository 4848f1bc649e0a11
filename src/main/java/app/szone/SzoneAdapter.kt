/*
 * Fills item_personal_zone cards from SzoneDetailBean data. convert hands every bind to the
 * companion's bindItem along with the adapter's showTag. bindItem sets the tag label, frame,
 * background image, title and owner avatar, then branches on isPublic and on whether an owner
 * exists to choose the counters and card heights. Last, it fills up to three hot-post rows, each
 * through bindContent, which turns a post's parsed SendPostMessageBody into a one-line preview.
 * The only state kept between binds is the parsed body cached on each hot-post bean.
 */
package app.szone

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import com.vanniktech.emoji.EmojiTextView
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.loadImageFullCache
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import app.jalmerio.FrameManager
import com.valtemex.melody.utils.DimenUtil

/**
 * showTag defaults to false, so the public/main space label stays hidden unless the creator asks
 * for it.
 */
class SzoneAdapter(val context: Context, val showTag: Boolean = false) :
    BaseQuickAdapter<SzoneDetailBean, BaseQuickViewHolder>(
        context,
        R.layout.item_personal_zone
    ) {
    override fun convert(holder: BaseQuickViewHolder?, bean: SzoneDetailBean?) {
        // 绑定数据
        SzoneItemBinder.bindItem(holder, context, bean, true, showTag = showTag)
    }

    /**
     * Named companion holding the binding logic; it needs no adapter instance, only a holder, a
     * Context and a bean.
     */
    companion object SzoneItemBinder {
        /**
         * Returns the companion object itself.
         */
        val binder: SzoneItemBinder get() = this

        /**
         * Builds the preview text for one hot post. content is used verbatim only when body is
         * null; otherwise the text comes from body.text (empty when null) plus localized suffixes.
         */
        private fun bindContent(
            context: Context,
            view: TextView,
            content: String,
            body: SendPostMessageBody?,
            nickname: String
        ) {
            if (body == null) {
                view.text = content
                return
            }
            // Type 0 is handled apart from the flag checks and appends the image_text suffix only
            // when the images list is non-empty. For example, text "hi" with two images becomes
            // "hi" followed by image_text.
            if (body.type == 0) {
                var text = body.text ?: ""
                if (body.images?.isNotEmpty() == true) {
                    text = "$text${context.getString(R.string.image_text)}"
                }
                view.text = text
                return
            }
            var text = body.text ?: ""
            if (DimenUtil.hasFlag(
                    body.type, 1
                )
            ) {

            }
            // The remaining suffixes are appended in a fixed order for each flag that
            // DimenUtil.hasFlag reports set: 2 image, 4 audio, 8 video, 16 link. If flags 2 and 8
            // are both set, the result is the text, then image_text, then video.
            if (DimenUtil.hasFlag(
                    body.type, 2
                )
            ) {
                text = "$text${context.getString(R.string.image_text)}"
            }
            if (DimenUtil.hasFlag(
                    body.type, 4
                )
            ) {
                text = "$text${context.getString(R.string.audio)}"
            }
            if (DimenUtil.hasFlag(
                    body.type, 8
                )
            ) {
                text = "$text${context.getString(R.string.video)}"
            }
            if (DimenUtil.hasFlag(
                    body.type, 16
                )
            ) {
                text = "$text${context.getString(R.string.link)}"

            }
            view.text = text

        }

        /**
         * Binds one card, returning early without touching any view when bean or holder is null.
         */
        fun bindItem(
            holder: BaseQuickViewHolder?,
            context: Context,
            bean: SzoneDetailBean?,
            showBadge: Boolean = true,
            showTag: Boolean = false
        ) {

            bean ?: return

            holder ?: return
            holder.itemView?.let {
                // The label's visibility follows showTag, but its text and background are always
                // set from isPublic, so the view is ready whichever way showTag goes.
                it.findViewById<TextView>(ViewIds.tv_public).isVisible = showTag
                if (bean.isPublic()) {
                    it.findViewById<TextView>(ViewIds.tv_public)
                        .setBackgroundResource(R.drawable.bg_sapce_tag_public)
                    it.findViewById<TextView>(ViewIds.tv_public).text =
                        context.getString(R.string.public_space)
                } else {
                    it.findViewById<TextView>(ViewIds.tv_public)
                        .setBackgroundResource(R.drawable.bg_sapce_tag_main)
                    it.findViewById<TextView>(ViewIds.tv_public).text =
                        context.getString(R.string.main_space)
                }

                // bgFrameUrl
                val bgFrameUrl = bean.bgFrameUrl
                // A non-empty bgFrameUrl shows iv_bg_frame and loads it through FrameManager. An
                // empty one hides it with INVISIBLE, which keeps its layout space.
                if (bgFrameUrl.isNotEmpty()) {
                    it.findViewById<ShapeableImageView>(ViewIds.iv_bg_frame).visibility = View.VISIBLE
                    FrameManager.showFrame(bgFrameUrl, it.findViewById<ShapeableImageView>(ViewIds.iv_bg_frame))
                } else {
                    it.findViewById<ShapeableImageView>(ViewIds.iv_bg_frame).visibility = View.INVISIBLE
                }

                // 设置背景大图
                it.findViewById<ShapeableImageView>(ViewIds.iv_bg).loadImageFullCache(bean.bgPic)

                // 设置标题
                it.findViewById<TextView>(ViewIds.tv_szone_title).text = bean.title
                // 设置所有者信息
                it.findViewById<ImageView>(ViewIds.iv_avatar).loadAvatar(bean.owner?.avatar ?: "")


                // Public spaces show the hot score, shortened by NumberUtils.simplifyNumber, and
                // hide the visit counter. They also prefix the owner nickname with public_host_
                // and use the tall sizes: root 218 dp, content and background 202 dp.
                if (bean.isPublic()) {
                    it.findViewById<TextView>(ViewIds.tv_num_hot).visibility = View.VISIBLE
                    it.findViewById<TextView>(ViewIds.tv_hot_title).visibility = View.VISIBLE
                    it.findViewById<TextView>(ViewIds.tv_coming_title).visibility = View.GONE
                    it.findViewById<TextView>(ViewIds.tv_num_coming).visibility = View.GONE
                    it.findViewById<LinearLayout>(ViewIds.ll_user_info).visibility = View.VISIBLE

                    it.findViewById<TextView>(ViewIds.tv_num_hot).text = NumberUtils.simplifyNumber(bean.hotScore)
                    it.findViewById<TextView>(ViewIds.tv_nick_name).text =
                        context.getString(R.string.public_host_) + (bean.owner?.nickname ?: "")
                    // 重新定义尺寸
                    it.findViewById<ConstraintLayout>(ViewIds.cl_root).layoutParams.height =
                        DimenUtil.dpToPx(218)
                    // Heights are written straight into the existing layoutParams of cl_root,
                    // cl_item_content and iv_bg. Every branch writes all three, so a recycled card
                    // never keeps another branch's size.
                    it.findViewById<ConstraintLayout>(ViewIds.cl_item_content).layoutParams.height =
                        DimenUtil.dpToPx(202)
                    it.findViewById<ShapeableImageView>(ViewIds.iv_bg).layoutParams.height =
                        DimenUtil.dpToPx(202)
                } else {
                    // Non-public spaces switch to the visit counter and show the bare nickname,
                    // which is empty when there is no owner.
                    it.findViewById<TextView>(ViewIds.tv_num_hot).visibility = View.GONE
                    it.findViewById<TextView>(ViewIds.tv_hot_title).visibility =
                        View.GONE
                    it.findViewById<TextView>(ViewIds.tv_coming_title).visibility = View.VISIBLE
                    it.findViewById<TextView>(ViewIds.tv_num_coming).visibility = View.VISIBLE
                    it.findViewById<TextView>(ViewIds.tv_nick_name).text = bean.owner?.nickname ?: ""
                    // With no owner, the user row and counter are hidden and the card shrinks to a
                    // 186 dp root with 170 dp content and background. That is 32 dp shorter than
                    // when an owner exists.
                    if (bean.owner == null) {
                        // 隐藏用户信息
                        it.findViewById<LinearLayout>(ViewIds.ll_user_info).visibility = View.GONE
                        it.findViewById<TextView>(ViewIds.tv_num_coming).visibility = View.GONE
                        it.findViewById<TextView>(ViewIds.tv_coming_title).visibility = View.GONE

                        // 重新定义尺寸
                        it.findViewById<ConstraintLayout>(ViewIds.cl_root).layoutParams.height =
                            DimenUtil.dpToPx(186)
                        it.findViewById<ConstraintLayout>(ViewIds.cl_item_content).layoutParams.height =
                            DimenUtil.dpToPx(170)
                        it.findViewById<ShapeableImageView>(ViewIds.iv_bg).layoutParams.height =
                            DimenUtil.dpToPx(170)

                    } else {
                        // With an owner, this restores what a recycled short card may have hidden,
                        // along with the heights it shrank.
                        it.findViewById<LinearLayout>(ViewIds.ll_user_info).visibility = View.VISIBLE
                        it.findViewById<TextView>(ViewIds.tv_num_coming).visibility = View.VISIBLE
                        it.findViewById<TextView>(ViewIds.tv_coming_title).visibility = View.VISIBLE


                        // 重新定义尺寸
                        it.findViewById<ConstraintLayout>(ViewIds.cl_root).layoutParams.height =
                            DimenUtil.dpToPx(218)
                        it.findViewById<ConstraintLayout>(ViewIds.cl_item_content).layoutParams.height =
                            DimenUtil.dpToPx(202)
                        it.findViewById<ShapeableImageView>(ViewIds.iv_bg).layoutParams.height =
                            DimenUtil.dpToPx(202)

                        // pv人气
                        val pv = bean.pv
                        // A pv of zero or less hides the counter title and number, while a
                        // positive pv shows them.
                        if (pv <= 0) {
                            // 不显示pv
                            it.findViewById<TextView>(ViewIds.tv_coming_title).visibility = View.GONE
                            it.findViewById<TextView>(ViewIds.tv_num_coming).visibility = View.GONE
                        } else {
                            // 显示pv
                            it.findViewById<TextView>(ViewIds.tv_coming_title).visibility = View.VISIBLE
                            it.findViewById<TextView>(ViewIds.tv_num_coming).visibility = View.VISIBLE
                        }
                        // The number text is set whatever the visibility, with pv passed through
                        // NumberUtils.simplifyNumber before display.
                        it.findViewById<TextView>(
                            ViewIds.tv_num_coming
                        ).text = NumberUtils.simplifyNumber(bean.pv)
                        // Then ban.pvBanned decides again: true hides both views, while false or a
                        // null ban shows them.
                        if (bean.ban?.pvBanned == true) {
                            // 禁止显示pv
                            it.findViewById<TextView>(ViewIds.tv_coming_title).visibility = View.GONE
                            it.findViewById<TextView>(ViewIds.tv_num_coming).visibility = View.GONE

                        } else {
                            // 显示pv
                            it.findViewById<TextView>(ViewIds.tv_coming_title).visibility = View.VISIBLE
                            it.findViewById<TextView>(ViewIds.tv_num_coming).visibility = View.VISIBLE

                        }

                    }


                }

                // All three hot-post rows are hidden first because holders are reused. Only rows
                // that get a post below become visible again, so a bean with one post never shows
                // a stale second or third row.
                it.findViewById<LinearLayout>(ViewIds.ll_content_first).visibility = View.GONE
                it.findViewById<LinearLayout>(ViewIds.ll_content_second).visibility = View.GONE
                it.findViewById<LinearLayout>(ViewIds.ll_content_third).visibility = View.GONE
                // 绑定内容
                // 绑定三个热门动态
                bean.hotPosts?.forEachIndexed { index, szoneHotPostBean ->
                    when (index) {

                        // Indexes 0, 1 and 2 map to the first, second and third row; any later
                        // posts fall through the when and are ignored.
                        0 -> {
                            it.findViewById<LinearLayout>(ViewIds.ll_content_first).visibility =
                                View.VISIBLE
                            // 绑定更多内容线
                            it.findViewById<ImageView>(ViewIds.iv_avatar_first)
                                .loadAvatar(szoneHotPostBean.user?.avatar)
                            // richContentBody is parsed from content once and stored back on the
                            // post bean, so later binds of the same data reuse it instead of
                            // calling handleContent again.
                            if (szoneHotPostBean.richContentBody == null) {
                                szoneHotPostBean.richContentBody =
                                    SendPostMessageBody.handleContent(szoneHotPostBean.content)
                            }
                            // The nickname is passed along with the content and the parsed body; a
                            // null user gives an empty nickname.
                            bindContent(
                                context,
                                it.findViewById<EmojiTextView>(ViewIds.tv_content_first),
                                szoneHotPostBean.content,
                                szoneHotPostBean.richContentBody,
                                szoneHotPostBean.user?.nickname ?: ""
                            )
                        }

                        // Same steps as index 0, aimed at the second row's avatar and text views.
                        1 -> {
                            it.findViewById<LinearLayout>(ViewIds.ll_content_second).visibility =
                                View.VISIBLE
                            it.findViewById<ImageView>(ViewIds.iv_avatar_second)
                                .loadAvatar(szoneHotPostBean.user?.avatar)
                            if (szoneHotPostBean.richContentBody == null) {
                                szoneHotPostBean.richContentBody =
                                    SendPostMessageBody.handleContent(szoneHotPostBean.content)
                            }
                            bindContent(
                                context,
                                it.findViewById<EmojiTextView>(ViewIds.tv_content_second),
                                szoneHotPostBean.content,
                                szoneHotPostBean.richContentBody,
                                szoneHotPostBean.user?.nickname ?: ""
                            )
                        }
                        // Third row; this is the last index the when handles.
                        2 -> {
                            it.findViewById<LinearLayout>(ViewIds.ll_content_third).visibility =
                                View.VISIBLE
                            it.findViewById<ImageView>(ViewIds.iv_avatar_third)
                                .loadAvatar(szoneHotPostBean.user?.avatar)
                            if (szoneHotPostBean.richContentBody == null) {
                                szoneHotPostBean.richContentBody =
                                    SendPostMessageBody.handleContent(szoneHotPostBean.content)
                            }
                            bindContent(
                                context,
                                it.findViewById<EmojiTextView>(ViewIds.tv_content_third),
                                szoneHotPostBean.content,
                                szoneHotPostBean.richContentBody,
                                szoneHotPostBean.user?.nickname ?: ""
                            )
                        }
                    }
                }
            }
        }
    }
}
