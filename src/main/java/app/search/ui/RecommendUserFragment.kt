/*
 * Shows a list of recommended users to follow, with a titled header and a back button, and keeps
 * each row's follow state current. loadData creates two view models and subscribes to three
 * sources. The recommended-users LiveData is filled by refreshData and passed through
 * onSearchResult to the base list's success or failure handling. Two event-bus channels report
 * follows and unfollows by user id and update matching rows. Row follow buttons change their bean
 * in place and send requests through relationViewModel, so loadData must run before refreshData or
 * the button callbacks do anything.
 */
package app.search.ui

import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.fans.FollowActionCallback
import app.profile.viewmodel.UserProfileViewModel
import app.search.viewmodel.SearchViewModel
import app.ui.base.BaseListFragment
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.SearchUsersBean
import com.valtemex.melody.api.restapi.model.UserSearchBean
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import kotlinx.android.synthetic.main.fragment_list_title.*
import kotlinx.android.synthetic.main.item_fans.view.*

class RecommendUserFragment : BaseListFragment<UserSearchBean>() {

    // Stays null until loadData assigns it; every use goes through a safe call, so calls made
    // earlier do nothing.
    private var userViewModel: SearchViewModel? = null
    // Sends the follow and unfollow requests made from row buttons; also null until loadData runs.
    private var relationViewModel: UserProfileViewModel? = null

    override fun setupViews() {
        super.setupViews()
        tv_page_title.text = getString(R.string.recommend_follow)
        iv_page_back.setOnSingleClickListener {
            finishHostActivity()
        }
    }
    override fun loadData() {
        // Both view models are scoped to this fragment, so another get on the same provider owner
        // returns the same instance.
        userViewModel =
            ViewModelProvider(this).get(SearchViewModel::class.java)
        relationViewModel =
            ViewModelProvider(this).get(UserProfileViewModel::class.java)
        userViewModel?.getMoreUsers()?.observe(this) {
            onSearchResult(it)
        }

        // Follow changes made elsewhere arrive as user ids on these channels, with the fragment as
        // lifecycle owner, and are applied to the rows already loaded.
        LiveEventBus.get()
            .with("follow_user")
            .observe(this) {
                onFollowEvent(it)
            }

        LiveEventBus.get()
            .with("unfollow_user")
            .observe(this) {
                onUnfollowEvent(it)
            }


    }

    override fun refreshData() {
        super.refreshData()
        // Results are not returned here; they arrive later through the getMoreUsers LiveData
        // observed in loadData.
        userViewModel?.loadMoreRecommendUsers()
    }

    override fun createAdapter(): BaseQuickAdapter<UserSearchBean, BaseQuickViewHolder> {
        return RecommendUserAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                onUserItemClick(adapter, view, position)
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_list_title
    }

    override fun getPageName(): String {
        return "SearchRecommendUserFragment"
    }


    inner class RecommendUserAdapter :
        BaseQuickAdapter<UserSearchBean, BaseQuickViewHolder>(requireContext(), R.layout.item_fans) {

        override fun convert(holder: BaseQuickViewHolder?, bean: UserSearchBean?) {
            // A null bean leaves the recycled row showing whatever it was last bound to.
            bean ?: return
            holder?.setText(R.id.tv_name, bean.nickname)
            // The second line shows the follower count, shortened by NumberUtils.simplifyNumber,
            // inside the people_follow_by text.
            holder?.setText(
                R.id.tv_id,
                this@RecommendUserFragment.context?.getString(
                    R.string.people_follow_by,
                    NumberUtils.simplifyNumber(bean.fansNum)
                )
            )
            // 自己的条目不显示关注按钮
            holder?.setGone(R.id.tv_follow, bean.userId != AccountManager.getCurrentUserInfo().userId)
            holder?.itemView?.apply {
                iv_avatar.loadAvatar(bean.avatar)
                // The button state comes from relationType; the callbacks below edit this same
                // bean and rebind the row, so the status and count are redrawn from the new
                // values.
                tv_follow.status = bean.relationType
                tv_follow.callback = object : FollowActionCallback {
                    override fun onFollow() {
                        bean.relationType = 1
                        bean.fansNum -= 1
                        relationViewModel?.requestUnfollow(bean.userId)
                        // layoutPosition is read when the click happens, so it gives the row's
                        // current place rather than its place at bind time.
                        this@RecommendUserAdapter.notifyItemChanged(holder.layoutPosition)
                    }

                    override fun onRemove() {
                        bean.relationType = 2
                        bean.fansNum += 1
                        relationViewModel?.requestFollow(bean.userId)
                        this@RecommendUserAdapter.notifyItemChanged(holder.layoutPosition)
                    }

                    override fun onChoose(position: Int) {
                    }

                    override fun onCancel() {
                    }

                    override fun onUnfollow() {
                    }

                }
            }

        }
    }


    override fun isFooterEnabled(): Boolean {
        // Turns off the base list's footer row for this screen.
        return false
    }

    private fun onUserItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The id is read from the fragment's own adapter data at that position, not from the
        // adapter argument.
        Routers.toUserActivity(
            requireContext(),
            this.adapter.data[position].userId
        )
    }

    private fun onSearchResult(result: WrapResult<SearchUsersBean>) {
        // Success needs both the flag and a non-null result; otherwise the base class gets the
        // exception, which may be null, and the toast falls back to the network error text.
        if (result.isSuccess && result.result != null) {
            result.result!!.users.let {
                handleSuccess(it)
            }

        } else {
            handleFail(result.exception)
            showToast(result.exception?.message ?: getString(R.string.net_error))

        }
    }

    private fun onFollowEvent(userId: Any?) {
        // The payload must be a Long; any other type throws ClassCastException here.
        val id = userId as Long
        // Every row with a matching id is updated, duplicates included; follow events set
        // relationType to 2 and unfollow events set it to 1.
        adapter.data.forEachIndexed { index, item ->
            if (item.userId == id) {
                item.relationType = 2
                adapter.notifyItemChanged(index)
            }
        }
    }

    private fun onUnfollowEvent(userId: Any?) {
        val id = userId as Long
        adapter.data.forEachIndexed { index, item ->
            if (item.userId == id) {
                item.relationType = 1
                adapter.notifyItemChanged(index)
            }

        }
    }
}
