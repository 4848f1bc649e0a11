/*
 * Renders each comment as a rounded card holding the author's avatar, an optional role badge, and
 * the nickname followed by either the comment text or an image thumbnail. applyMainColor must run
 * before badges can change: it builds their drawables and sets the color that new cards read when
 * they are created. Taps on the avatar, badge or nickname report the row position to listener, and
 * long presses on them pass the author to mentionListener. Long presses on the text or the row
 * copy the content to the clipboard. Comments whose id() is 0 ignore taps and nickname long
 * presses.
 */
package app.comment.voice

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import app.detail.net.CommentItem
import com.pelroza.space.R
import com.vanniktech.emoji.EmojiTextView
import com.valtemex.melody.api.restapi.requestbody.MentionUser
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.ImageUtils
import com.valtemex.melody.utils.extension.genColorWithAlpha
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.utils.dp
import com.valtemex.melody.utils.dpF

class CommentAdapter(val context: Context) :
    BaseQuickAdapter<CommentItem, BaseQuickViewHolder>(
        context, R.layout.item_detail_comments_new
    ) {

    /**
     * Read only in onCreateViewHolder for the card tint. It stays 0 until applyMainColor replaces
     * it, so holders created earlier keep a tint derived from 0.
     */
    private var mainColor = 0x00
    /**
     * All four badge drawables stay null until applyMainColor. While a drawable is null, convert
     * leaves that badge's text and background as they were.
     */
    private var hostBackground: GradientDrawable? = null
    private var guestBackground: GradientDrawable? = null
    private var maleBackground: GradientDrawable? = null
    private var newUserBackground: GradientDrawable? = null

    /**
     * Called with the bound row's position when the avatar, badge or nickname span is tapped.
     */
    var listener: OnCommentClickListener? = null

    interface OnCommentClickListener {
        fun onPositionClick(position: Int)
    }

    /**
     * Defaults to a no-op, so long presses do nothing until a caller assigns a handler.
     */
    var mentionListener: (MentionUser) -> Unit = {}

    /**
     * Clears played before the item reaches the base adapter, so each added comment starts as not
     * played.
     */
    override fun addData(data: CommentItem) {
        data.played = false
        super.addData(data)
    }

    /**
     * The long-click listener is registered on every path, including the early returns for a null
     * holder or null data.
     */
    override fun convert(item: BaseQuickViewHolder?, data: CommentItem?) {
        if (item == null) {
            setOnItemLongClickListener { adapter, view, position ->
                onItemLongClick(adapter, view, position)
            }
            return
        }
        if (data == null) {
            item.itemView.visibility = View.GONE
            setOnItemLongClickListener { adapter, view, position ->
                onItemLongClick(adapter, view, position)
            }
            return
        }

        item.itemView.run {
            visibility = View.VISIBLE
            // Assumes the parent supplies MarginLayoutParams; the cast throws otherwise. The first
            // row gets a 30dp top margin and every later row gets 6dp.
            val lp = layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin =
                if (item.layoutPosition == 0) 30.dp else 6.dp
        }

        val avatarView = item.itemView.findViewById<ImageView>(com.valtemex.melody.R.id.iv_avatar)
        avatarView.loadAvatar(data.avatar())
        avatarView.setOnSingleClickListener {
            // A comment with id 0 gets no click callback.
            if (data.id() == 0L) return@setOnSingleClickListener
            listener?.onPositionClick(item.layoutPosition)
        }

        val userTypeView = item.itemView.findViewById<TextView>(com.valtemex.melody.R.id.tv_user_type)
        userTypeView.setOnSingleClickListener {
            if (data.id() == 0L) return@setOnSingleClickListener
            listener?.onPositionClick(item.layoutPosition)
        }
        avatarView.setOnLongClickListener {
            onAvatarLongClick(data, it)
        }
        userTypeView.setOnLongClickListener {
            onUserTypeLongClick(data, it)
        }
        // Only the first matching branch applies: userType 40 shows host, 20 shows guest, gender 1
        // shows male, and a new user shows the new-user badge; anything else hides the badge. For
        // example, a new user with userType 20 shows the guest badge.
        userTypeView.visibility = View.VISIBLE
        if (data.userType() == 40) {
            if (hostBackground != null) {
                userTypeView.text = context.getString(R.string.host)
                userTypeView.background = hostBackground
            }
        } else if (data.userType() == 20) {
            if (guestBackground != null) {
                userTypeView.text = context.getString(R.string.guest)
                userTypeView.background = guestBackground
            }
        } else if (data.gender() == 1) {
            if (maleBackground != null) {
                userTypeView.text = context.getString(R.string.male_wip)
                userTypeView.background = maleBackground
            }
        } else if (data.isNewUser()) {
            if (guestBackground != null) {
                userTypeView.text = context.getString(R.string.new_user)
                userTypeView.background = newUserBackground
            }
        } else {
            userTypeView.visibility = View.GONE
        }

        val outMsg = SpannableStringBuilder("")
        val nickname: SpannableString
        val msg: SpannableString
        // If reading the nickname or the content throws, the row is hidden and binding stops
        // before the text, image and row listener are set.
        try {
            nickname = SpannableString(data.nickname())
            msg = SpannableString(data.content())
        } catch (e: Throwable) {
            item.itemView.visibility = View.GONE
            return
        }

        // When the comment has an image, only "nickname: " is written and the picture stands in
        // for the text.
        if (!data.image.isNullOrEmpty()) {
            outMsg.append(nickname).append(": ")
        } else {
            outMsg.append(nickname).append(": ").append(msg)
        }
        // A click sends item.position, while the avatar and badge send layoutPosition. A long
        // click mentions the author. Underlining is turned off so the name looks like plain text.
        val nameSpan = object : EmojiTextView.LongClickableSpan() {
            override fun onLongClick() {
                if (data.id() == 0L) {
                    return
                }
                mentionListener(data.toMentionUser())
            }

            override fun onClick(widget: View) {
                if (data.id() == 0L) {
                    return
                }
                listener?.onPositionClick(item.position)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        // The range ends at nickname.length + 1, so the colon is covered but the space after it is
        // not. For "Ann" the range is 0 to 4, which spans "Ann:".
        outMsg.setSpan(
            nameSpan,
            0,
            nickname.length + 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The same range is tinted white at 80% alpha, so the name stands out from the message
        // text.
        outMsg.setSpan(
            ForegroundColorSpan(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.white_80alpha,
                    null
                )
            ),
            0,
            nickname.length + 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // LinkMovementMethod is required for the nickname span to receive taps and long presses.
        item.getView<EmojiTextView>(R.id.emoi_text).movementMethod =
            LinkMovementMethod.getInstance()
        item.getView<EmojiTextView>(R.id.emoi_text)
            .setOnLongClickListener {
                onContentLongClick(data, it)
            }
        item.setText(R.id.emoi_text, outMsg)
        item.setGone(R.id.msg_img, false)
        // The image URL is reformatted to a square size taken from image_comment_mid_size before
        // loading.
        if (!data.image.isNullOrEmpty()) {
            val imageSize =
                context.resources.getDimensionPixelSize(R.dimen.image_comment_mid_size)
            val coverImageView = item.getView<ImageView>(R.id.msg_img)
            coverImageView.loadImage(
                ImageUtils.reformatUrl(data.image, imageSize, imageSize)
            )
            item.setVisible(R.id.msg_img, true)
        }
        // Opens the picture viewer from the current activity with the comment's image URL. Nothing
        // happens if there is no current activity.
        item.getView<ImageView>(R.id.msg_img).setOnClickListener {
            openImagePreview(data, it)
        }
        // Re-registered on every bind, so the latest call to setOnItemLongClickListener wins.
        setOnItemLongClickListener { adapter, view, position ->
            onItemLongClick(adapter, view, position)
        }
    }

    private fun onAvatarLongClick(data: CommentItem, it: View): Boolean {
        mentionListener(data.toMentionUser())
        return true
    }

    private fun onUserTypeLongClick(data: CommentItem, it: View): Boolean {
        mentionListener(data.toMentionUser())
        return true
    }

    /**
     * Copies the long-pressed comment's text to the clipboard.
     */
    private fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        // The position comes from the base adapter's long-click callback. Returning true consumes
        // the press.
        val item: CommentItem? = data[position]
        CommonUtil.copyToClipboard(context, item?.content())
        Toast.makeText(context, context.getString(R.string.has_copy_to_clipboard), Toast.LENGTH_SHORT).show()
        return true
    }

    /**
     * A null content is copied as an empty string. Returning true keeps the press from also
     * reaching other long-click handlers.
     */
    private fun onContentLongClick(data: CommentItem, view: View): Boolean {
        CommonUtil.copyToClipboard(
            context,
            data.content() ?: ""
        )
        Toast.makeText(context, context.getString(R.string.has_copy_to_clipboard), Toast.LENGTH_SHORT).show()
        return true
    }

    private fun openImagePreview(data: CommentItem, view: View) {
        ActivityStackManager.currentActivity()?.let {
            Routers.toPictureWatcher(
                it,
                data.image ?: ""
            )
        }
    }

    /**
     * mainColor is always the appointment-button variant of color. The badge color depends on the
     * input: a light input also gets the button variant, and a dark one gets the color from
     * genBackgroundByMainColor.
     */
    fun applyMainColor(color: Int) {
        this.mainColor = BitmapUtil.genAppointmentBtnColor(color)
        val bgColor: Int = if (BitmapUtil.isLightColor(color)) {
            BitmapUtil.genAppointmentBtnColor(color)
        } else {
            BitmapUtil.genBackgroundByMainColor(color)
        }
        // The four badges each get their own drawable with the same color and 4dp corners.
        hostBackground = GradientDrawable().apply {
            setColor(ColorStateList.valueOf(bgColor))
            cornerRadius = 4f.dpF
        }
        guestBackground = GradientDrawable().apply {
            setColor(ColorStateList.valueOf(bgColor))
            cornerRadius = 4f.dpF
        }
        maleBackground = GradientDrawable().apply {
            setColor(ColorStateList.valueOf(bgColor))
            cornerRadius = 4f.dpF
        }
        newUserBackground = GradientDrawable().apply {
            setColor(ColorStateList.valueOf(bgColor))
            cornerRadius = 4f.dpF
        }
        // Rebinds every row so the badges pick up the new drawables. Card tints set at holder
        // creation are not changed here.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseQuickViewHolder {
        // Every new holder gets a card with 12dp corners, filled with mainColor at 0.1 alpha.
        val holder = super.onCreateViewHolder(parent, viewType)
        holder.itemView.run {
            background = GradientDrawable().apply {
                setColor(ColorStateList.valueOf(mainColor.genColorWithAlpha(0.1f)))
                cornerRadius = 12f.dpF
            }
        }

        return holder
    }
}
