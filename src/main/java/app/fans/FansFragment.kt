/*
 * Paged list of a user's relations (FFBean), with a follow button on each row. loadData creates
 * the ViewModel and observes both fan and follow list results, passing them to handleSuccess or
 * handleFail. Refresh and load-more both end in requestData, which subclasses override. A row
 * action stores its button in followButton, then calls the ViewModel, and a successful result
 * applies that button's pending status. A BLOCK_SOME_ONE bus event calls refreshAfterBlock.
 */
package app.fans

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.FFBean
import com.valtemex.melody.ui.user.fans.FollowButton
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.loadmore.EmptyBottomLoadMoreView
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.ui.base.BaseListFragment
import app.user.viewmodel.FansViewModel

open class FansFragment : BaseListFragment<FFBean>() {
    lateinit var viewModel: FansViewModel

    /**
     * When arguments exist but lack the key, Bundle.getLong yields 0; it stays null only when
     * arguments is null.
     */
    var userId: Long? = null
    /**
     * Only the most recently tapped row's button is kept, so a later tap replaces it before an
     * earlier result arrives.
     */
    var followButton: FollowButton? = null

    override fun onViewReady(savedInstanceState: Bundle?) {
        userId = arguments?.getLong(IntentKeys.userId)
        super.onViewReady(savedInstanceState)
        observeBlockEvent()
    }

    override fun getPageName(): String = "FansFragment"

    override fun getNoDataText(): String {
        return getString(R.string.no_fans)
    }


    override fun loadData() {
        // The ViewModel is scoped to this fragment, and every observer below uses the fragment as
        // lifecycle owner.
        viewModel = ViewModelProvider(this).get(FansViewModel::class.java)
        // Both lists are observed here, so a subclass that requests follows reuses this handling.
        // A failed result, or a success with a null result, goes to handleFail with the result's
        // exception.
        viewModel.fans.observe(this,Observer { result ->
            if (result.isSuccess && result.result != null){
                handleSuccess(result.result!!.fans)
            }else{
                handleFail(result.exception)
            }
        })
        viewModel.follows.observe(this,Observer {result->
            if (result.isSuccess && result.result != null){
                handleSuccess(result.result!!.list)
            }else{
                handleFail(result.exception)
            }
        })
        // On success, the profile refresh event is posted and the stored button is updated;
        // failures are ignored.
        viewModel.followResultLiveData.observe(this,Observer {
            if (it.isSuccess){
                LiveEventBus.get().with("refresh_user_profile").post()
                refreshFollowButton()
            }
        })
        viewModel.unfollowResultLiveData.observe(this,Observer {
            if (it.isSuccess){
                LiveEventBus.get().with("refresh_user_profile").post()
                refreshFollowButton()
            }
        })
        // Unblock success only updates the button and posts no profile refresh.
        viewModel.unblockResultLiveData.observe(this,Observer {
            if (it.isSuccess){
                refreshFollowButton()
            }
        })
    }

    fun refreshFollowButton(){
        // Does nothing until some row action has stored a button.
        followButton?.applyPendingStatus()
    }

    override fun refreshData() {
        super.refreshData()
        // The base bookkeeping runs first, then the request uses the current pageIndex.
        requestData()

    }

    override fun loadMoreData() {
        super.loadMoreData()
        requestData()
    }

    open fun requestData() {
        // userId may be null here if the fragment had no arguments.
        viewModel.requestFans(userId,pageIndex)
    }

    override fun setupViews() {
        super.setupViews()
        // The load-more footer is replaced with an EmptyBottomLoadMoreView tinted with the
        // empty-text color.
        adapter2.setLoadMoreView(EmptyBottomLoadMoreView().apply {
            setTextColor(getEmptyTextColor())
        })
    }

    override fun createAdapter(): BaseQuickAdapter<FFBean, BaseQuickViewHolder> {
        return FansAdapter(requireContext())
    }

    inner class FansAdapter(context: Context) :
        BaseQuickAdapter<FFBean, BaseQuickViewHolder>(context, R.layout.item_fans) {

        override fun convert(holder: BaseQuickViewHolder?, item: FFBean?) {
            // A null holder or item leaves the row as it was.
            if (holder == null || item == null) return
            holder.setText(R.id.tv_name, item.nickname)
            holder.setText(R.id.tv_id, getString(R.string.with_id, item.slothId))
            val ivAvatar = holder.getView<ImageView>(R.id.iv_avatar)
            ivAvatar?.loadAvatar(item.avatar ?: "")
            val followButton = holder.getView<FollowButton>(R.id.tv_follow)
            // A new callback is built on every bind, capturing this row's item and button, so a
            // recycled view acts on its current item. onChoose and onCancel do nothing.
            followButton.callback = (object : FollowActionCallback {
                override fun onChoose(position: Int) {

                }

                override fun onCancel() {

                }

                // onFollow sends an unfollow request, onUnfollow sends an unblock request and
                // onRemove sends a follow request. Each stores the button first so the result
                // observer can update it.
                override fun onFollow() {
                    this@FansFragment.followButton = followButton
                    viewModel.requestUnfollow(item.userId)
                }

                override fun onUnfollow() {
                    this@FansFragment.followButton = followButton
                    viewModel.requestUnblock(item.userId)
                }

                override fun onRemove() {
                    this@FansFragment.followButton = followButton
                    viewModel.requestFollow(item.userId)
                }


            })
            followButton.userId = item.userId
            followButton.status = item.relationType
            // Both branches set visibility because recycled rows may carry the other state; the
            // signed-in user's own row has no button.
            if (AccountManager.isSelf(item.userId)){
                followButton.visibility = View.GONE
            }else{
                followButton.visibility = View.VISIBLE
            }
            holder.itemView.setOnSingleClickListener {
                // Assumes the fragment's host context is a BaseActivity2, otherwise the cast
                // throws.
                Routers.toUserActivity(mContext as BaseActivity2,item.userId)
            }
        }

    }

    private fun observeBlockEvent(){
        // The subscription lives with the fragment's lifecycle and forwards every block event to
        // the refreshAfterBlock hook.
        LiveEventBus.get().with("BLOCK_SOME_ONE").observe(this){
            Log.e("keke","initObserver: 处理拉黑某人")
            refreshAfterBlock()
        }
    }

    /**
     * Empty here, so the fans list does not reload after a block.
     */
    open fun refreshAfterBlock(){

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
