/*
 * Shows mixed search results in one list: section titles, user rows, personal zone rows and
 * recommended column rows. The init block maps each type constant to a layout, and convert picks
 * the binding branch from the item's type. On user and column rows, a tap first calls the
 * followAction or subscribeAction lambda, which the owner assigns. The item bean is then changed
 * in place, so a later rebind shows the new follow or subscription state. Column rows call
 * bindColumn again right away so the button and count update without a full rebind.
 */
package app.ui.usersearch

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.fans.FollowActionCallback
import app.szone.SzoneAdapter
import app.ui.widget.OutlineTagView
import com.valtemex.melody.utils.dp2px
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.MultiTypeTitleItem
import com.valtemex.melody.api.restapi.model.RecommendColumnListBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.model.UserSearchBean
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.weiget.adapter.BaseMultiItemQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import java.util.Random

class SocialListAdapter(val context: Context) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseQuickViewHolder>(context, arrayListOf()) {

    /**
     * Six opaque ARGB colours. addTagView picks one at random for each tag, so a tag's colour can
     * change every time the row is bound.
     */
    val colors: Array<Int> = arrayOf(
        0xFF99a7ff.toInt(),
        0xFFf79fff.toInt(),
        0xFF81cfbe.toInt(),
        0xFFf08872.toInt(),
        0xFF36b7df.toInt(),
        0xFFf9b734.toInt(),
    )

    /**
     * Every type constant from the companion is registered here; an item whose type is not
     * registered has no layout.
     */
    init {
        addItemType(TYPE_USER, R.layout.item_fans)
        addItemType(TYPE_ZONE, R.layout.item_personal_zone)
        addItemType(TYPE_RECOMMEND_COLUMN, R.layout.item_recommend_column)
        addItemType(TYPE_TITLE, R.layout.item_multi_type_search_title)
    }

    companion object {
        /**
         * 用户类型
         */
        const val TYPE_USER = 1

        /**
         * 个人空间 拉拉啥的
         */
        const val TYPE_ZONE = 2

        /**
         * 推荐专辑
         */
        const val TYPE_RECOMMEND_COLUMN = 3

        /**
         * 标题，多种类型有标题的时候需要
         */
        const val TYPE_TITLE = 0

        /**
         * The title click handler matches moreType against these values.
         */
        const val MORE_TYPE_RECOMMEND_USER = 1
        const val MORE_TYPE_SZONE_LIST = 2
    }

    /**
     * Updates only the subscriber count text and the subscribe button, so it can run on the first
     * bind and again after a tap. A null bean shows a count of 0 and a not-subscribed button.
     */
    private fun bindColumn(
        itemView: View,
        columnBean: RecommendColumnListBean.ColumnsBean?
    ) {
        itemView.findViewById<TextView>(ViewIds.tv_follows_text).text =
            itemView.context.getString(
                R.string.subscribed_by,
                NumberUtils.simplifyNumber(columnBean?.subscriberNum ?: 0L)
            )
        itemView.findViewById<TextView>(ViewIds.tv_subscribe).apply {
            text = if (columnBean?.subscribed == true) {
                itemView.context.getString(R.string.subscribed)
            } else {
                itemView.context.getString(R.string.subscribe)
            }
            isSelected = columnBean?.subscribed ?: false
            setTextColor(
                if (columnBean?.subscribed == true) {
                    itemView.context.resources.getColor(
                        R.color.white_60alpha
                    )
                } else {
                    Color.WHITE
                }
            )
            // Only an explicit false hides the button, so a null subscribable or a null bean
            // leaves it visible.
            visibility = if (columnBean?.subscribable != false) {
                VISIBLE
            } else {
                GONE
            }
        }
    }

    /**
     * Both lambdas do nothing by default. They receive whether the action is being done, the
     * target id (0 when the bean is null) and the holder's layout position as read at tap time.
     */
    var followAction: (isDo: Boolean, userId: Long, position: Int) -> Unit = { _, _, _ -> }
    var subscribeAction: (isDo: Boolean, columnId: Long, position: Int) -> Unit = { _, _, _ -> }

    /**
     * Each call appends one filled tag with 4dp side margins and 6dp top and bottom margins;
     * clearing old tags is up to the caller.
     */
    fun addTagView(s: String, flex: FlexboxLayout) {
        val nextInt = Random().nextInt(colors.size)
        val textView = OutlineTagView(context, s, colors[nextInt], Color.WHITE).apply {
            isFill = true
        }

        val lp = FlexboxLayout.LayoutParams(
            FlexboxLayout.LayoutParams.WRAP_CONTENT,
            FlexboxLayout.LayoutParams.WRAP_CONTENT
        )
        lp.setMargins(
            4.dp2px(),
            6.dp2px(),
            4.dp2px(),
            6.dp2px()
        )
        flex.addView(textView, lp)
    }
    override fun convert(holder: BaseQuickViewHolder?, item: MultiItemEntity?) {
        when (item?.type) {
            TYPE_TITLE -> {
                holder?.let {
                    val titleItem = item as? MultiTypeTitleItem
                    it.setText(R.id.tv_title, titleItem?.title)
                    it.setGone(R.id.tv_more, titleItem?.showMore ?: false)
                    it.setText(R.id.tv_more, titleItem?.moreText)
                    (it.itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                        if (titleItem?.moreType == MORE_TYPE_RECOMMEND_USER) 0.dp2px() else 20.dp2px()
                    val itemView = it.itemView
                    itemView.findViewById<TextView>(ViewIds.tv_more)?.setOnSingleClickListener {
                        // Any moreType other than the two constants, including null, makes the tap
                        // do nothing.
                        when (titleItem?.moreType) {
                            MORE_TYPE_RECOMMEND_USER -> {
                                Routers.toMoreRecommendUser(itemView.context)
                            }
                            MORE_TYPE_SZONE_LIST -> {
                                Routers.toSZoneListActivity(itemView.context, TrackingSource.SEARCH)
                            }
                        }
                    }
                }
            }
            TYPE_USER -> {
                holder?.let {
                    val bean = item as? UserSearchBean
                    it.setText(R.id.tv_name, bean?.nickname)
                    it.setText(R.id.tv_id, context.getString(R.string.people_follow_by, NumberUtils.simplifyNumber(bean?.fansNum ?: 0L)))
                    // The follow button's visibility depends on whether the row's userId equals
                    // the signed-in account's userId.
                    it.setGone(R.id.tv_follow, bean?.userId != AccountManager.currentUserInfo.userId)

                    // Horizontal padding of 28dp is set in code on every bind of a user row.
                    it.itemView.setPadding(28.dp2px(), 0, 28.dp2px(), 0)
                    it.itemView.findViewById<ImageView>(ViewIds.iv_avatar).loadAvatar(
                        bean?.avatar,
                    )
                    // The follow button's status comes from relationType, and 0 is used when the
                    // bean or the field is null.
                    it.itemView.findViewById<com.valtemex.melody.ui.user.fans.FollowButton>(ViewIds.tv_follow)
                        .status = bean?.relationType ?: 0
                    // The callback is created on each bind and captures this bean and holder. Only
                    // onFollow and onRemove act: each calls followAction with the values shown and
                    // then changes relationType and fansNum on the bean.
                    it.itemView.findViewById<com.valtemex.melody.ui.user.fans.FollowButton>(ViewIds.tv_follow)
                        .callback = (object : FollowActionCallback {
                            override fun onChoose(followType: Int) {
                            }

                            override fun onFollow() {
                                followAction(false, bean?.userId ?: 0L, holder.layoutPosition)
                                bean?.relationType = 1
                                bean?.fansNum = (bean?.fansNum ?: 1L) - 1L
                            }

                            override fun onRemove() {
                                followAction(true, bean?.userId ?: 0L, holder.layoutPosition)
                                bean?.relationType = 2
                                bean?.fansNum = (bean?.fansNum ?: 0L) + 1L
                            }

                            override fun onCancel() {
                            }

                            override fun onUnfollow() {
                            }

                        })
                }
            }
            TYPE_RECOMMEND_COLUMN -> {
                holder?.let { it ->
                    val columnBean = item as? RecommendColumnListBean.ColumnsBean
                    val itemView = holder.itemView
                    itemView.findViewById<ShapeableImageView>(ViewIds.iv_cover).apply {
                        loadImage(columnBean?.avatar ?: "")
                    }
                    itemView.findViewById<TextView>(ViewIds.tv_column_name).text =
                        columnBean?.name ?: ""
                    itemView.findViewById<TextView>(ViewIds.tv_column_desc).text =
                        columnBean?.description
                    bindColumn(
                        itemView,
                        columnBean
                    )
                    // Recycled rows keep the tag views from earlier binds, so the layout is
                    // cleared and hidden first. It becomes visible only if at least one non-blank
                    // tag is added.
                    itemView.findViewById<FlexboxLayout>(ViewIds.fl_flex).apply {
                        removeAllViews()
                        visibility = GONE
                        columnBean?.let {
                            // Tags are split on commas and trimmed, so "pop, ,rock" gives two tags
                            // and a null tags string gives none.
                            val split = columnBean.tags?.split(",")
                            split?.forEach { s ->
                                val str = s.trim()
                                if (str.isNotEmpty()) {
                                    visibility = VISIBLE
                                    addTagView(
                                        str,
                                        this
                                    )
                                }
                            }
                        }
                    }
                    itemView.findViewById<TextView>(ViewIds.tv_subscribe)
                        ?.setOnSingleClickListenerWithAnim {
                            // isDo is taken before the flag flips, so an unsubscribed column
                            // reports true.
                            val isDo = !(columnBean?.subscribed ?: false)

                            subscribeAction(isDo, columnBean?.id ?: 0L, holder.layoutPosition)

                            // Worked example: not subscribed with subscriberNum 10 becomes
                            // subscribed with 11, and a second tap goes back to unsubscribed with
                            // 10. With a null bean these steps change nothing.
                            columnBean?.subscribed = !(columnBean?.subscribed ?: false)
                            if (columnBean != null && columnBean.subscribed) {
                                columnBean.subscriberNum += 1L
                            } else {
                                columnBean?.subscriberNum = (columnBean?.subscriberNum ?: 1L) - 1L
                            }
                            bindColumn(
                                itemView,
                                columnBean
                            )
                        }
                }
            }
            TYPE_ZONE -> {
                // Zone rows are bound by the binder on SzoneAdapter rather than in this class.
                SzoneAdapter.binder.bindItem(holder, context, item as? SzoneDetailBean)
            }
        }
    }
}
