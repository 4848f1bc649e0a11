/*
 * Binds user search results: avatar, live badge, name, a subtitle, a verified icon and a
 * FollowButton. The button gets the user's id and relation type, and its follow and remove events
 * reach the host through the adapter's callback along with the row position. The button's text
 * color is chosen from the relation type, and the button is hidden when the row is the signed-in
 * account itself.
 */
package app.ui.usersearch

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.UserSearchBean
import com.valtemex.melody.ui.user.fans.FollowButton
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import app.fans.FollowActionCallback

class UserSearchAdapter(val context: Context) :
    BaseQuickAdapter<UserSearchBean, BaseQuickViewHolder>(context, R.layout.item_user_search) {

    /**
     * Receives true for a removal and false for a follow, plus the row's layoutPosition read when
     * the event fires; by default it does nothing.
     */
    var callback: (Boolean, Int) -> Unit = { _, _ -> }

    override fun convert(holder: BaseQuickViewHolder?, item: UserSearchBean?) {
        val containerView = holder?.itemView ?: return

        containerView.findViewById<ImageView>(ViewIds.iv_avatar).loadAvatar(item?.avatar)

        // The live background and Lottie view are shown together, only for a non-null item whose
        // living flag is set.
        if (item != null && item.living) {
            containerView.findViewById<ShapeableImageView>(ViewIds.iv_live_bg).visibility =
                View.VISIBLE
            containerView.findViewById<LottieAnimationView>(ViewIds.lav_view).visibility =
                View.VISIBLE
        } else {
            containerView.findViewById<ShapeableImageView>(ViewIds.iv_live_bg).visibility =
                View.GONE
            containerView.findViewById<LottieAnimationView>(ViewIds.lav_view).visibility =
                View.GONE
        }

        // A null item is checked as user id 0.
        if (AccountManager.isSelf(item?.userId ?: 0L)) {
            containerView.findViewById<FollowButton>(ViewIds.tv_btn).visibility = View.GONE
        } else {
            containerView.findViewById<FollowButton>(ViewIds.tv_btn).visibility = View.VISIBLE
        }

        containerView.findViewById<FollowButton>(ViewIds.tv_btn).userId = item?.userId ?: 0L
        containerView.findViewById<FollowButton>(ViewIds.tv_btn).status = item?.relationType ?: 0
        // Only onFollow and onRemove are passed to callback; unfollow, cancel and choose are
        // ignored here.
        containerView.findViewById<FollowButton>(ViewIds.tv_btn).callback =
            object : FollowActionCallback {

                override fun onUnfollow() {

                }

                override fun onFollow() {
                    callback.invoke(false, holder.layoutPosition)
                }

                override fun onCancel() {

                }

                override fun onChoose(time: Int) {

                }

                override fun onRemove() {
                    callback.invoke(true, holder.layoutPosition)
                }

            }

        containerView.findViewById<TextView>(ViewIds.tv_user_name).text = item?.nickname ?: ""

        // With a positive fansNum the subtitle is the simplified follower count in
        // follow_from_count; otherwise it is the resume, or empty. The item!! cannot fail because
        // a positive count needs a non-null item.
        containerView.findViewById<TextView>(ViewIds.tv_user_state).text =
            if ((item?.fansNum ?: 0L) > 0L) {
                containerView.context.getString(
                    R.string.follow_from_count,
                    NumberUtils.simplifyNumber(item!!.fansNum)
                )
            } else {
                item?.resume ?: ""
            }


        // Relation types 0, 1 and 3 give white text, and 2, 4, 5 and 6 give grey. Any other value,
        // null included, keeps the color from the view's earlier binding.
        when (item?.relationType) {
            0, 1 -> {
                containerView.findViewById<FollowButton>(ViewIds.tv_btn).setTextColor(
                    containerView.context.resources.getColor(
                        R.color.white
                    )
                )
            }

            2 -> {
                containerView.findViewById<FollowButton>(ViewIds.tv_btn).setTextColor(
                    containerView.context.resources.getColor(
                        R.color.text_color_grey_8F92A1
                    )
                )
            }

            3 -> {
                containerView.findViewById<FollowButton>(ViewIds.tv_btn).setTextColor(
                    containerView.context.resources.getColor(
                        R.color.white
                    )
                )

            }

            4 -> {
                containerView.findViewById<FollowButton>(ViewIds.tv_btn).setTextColor(
                    containerView.context.resources.getColor(
                        R.color.text_color_grey_8F92A1
                    )
                )
            }

            5, 6 -> {
                containerView.findViewById<FollowButton>(ViewIds.tv_btn).setTextColor(
                    containerView.context.resources.getColor(
                        R.color.text_color_grey_8F92A1
                    )
                )

            }
        }

        // The verified icon shows only when authType is 1.
        if ((item?.authType ?: 0) == 1) {
            containerView.findViewById<ImageView>(ViewIds.iv_auth).visibility = View.VISIBLE
        } else {
            containerView.findViewById<ImageView>(ViewIds.iv_auth).visibility = View.GONE
        }

    }
}
