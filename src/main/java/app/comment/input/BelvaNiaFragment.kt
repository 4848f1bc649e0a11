/*
 * Adds a post sort control, a mood button and a custom header with its own view model on top of
 * the comment-input fragment it extends. onViewReady sets both input hints and brings the sort
 * label on the fake action bar and on the header in line with sortType. getHeaderView builds the
 * header once, registers its view-model observers that one time, and then reassigns every callback
 * and click listener on each call. Picking a sort goes through changeSort, which updates the label
 * and sortType and resorts postListFragment. onViewReady casts header with a plain `as`, so the
 * header must already be a BelvaNiaHeader when it runs.
 */
package app.comment.input

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.api.AppConstants
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.ui.dialog2.UserProfileDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.vibrate.VibrateHelper
import com.valtemex.melody.weiget.ui.detail.MentionEditText

/**
 * sortType starts at 3, and 3 is the only value under which the post list gets selection enabled,
 * both in changeSort and in onDetailLoaded.
 */
open class BelvaNiaFragment : SzoneFragment() {
    // 0 newest, 1 earliest, 2 hottest, 3 recently updated
    var sortType = 3

    override fun getLayoutId(): Int = R.layout.fragment_public_space_appointment_dialog

    override fun isInputEnabled() = true

    /**
     * The comment field and the comment label get the same hint. The same sort value is then
     * pushed to the fake action bar and to the header so both show one label.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        view?.findViewById<FrameLayout>(ViewIds.fl_btn_mood)?.visibility = View.VISIBLE
        view?.findViewById<MentionEditText>(ViewIds.eet_comment)?.hint =
            StringManifest.toXmlString(R.string.total_is_sloth)
        view?.findViewById<TextView>(ViewIds.tv_comment)?.hint =
            StringManifest.toXmlString(R.string.total_is_sloth)
        updateSortLabel(sortType)
        (header as BelvaNiaHeader).updateSortLabel(sortType)
    }

    /**
     * The mood button is shown only while postId is 0L; any other id hides it for as long as the
     * keyboard is up.
     */
    override fun onKeyboardShow() {
        super.onKeyboardShow()
        if (postId == 0L) {
            view?.findViewById<FrameLayout>(ViewIds.fl_btn_mood)?.visibility = View.VISIBLE
        } else
            view?.findViewById<FrameLayout>(ViewIds.fl_btn_mood)?.visibility = View.GONE
    }

    /**
     * Once the comment state is reset, the mood button shows again whatever postId was.
     * requireView throws if the fragment has no view at that point.
     */
    override fun resetCommentState() {
        super.resetCommentState()
        requireView().findViewById<FrameLayout>(ViewIds.fl_btn_mood).visibility = View.VISIBLE
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The label changes before sortType is stored. Selection is always turned off first and turned
     * back on only in the case for 3. For example, changeSort(0) leaves selection off and sorts
     * NEWEST, while changeSort(3) turns it off and then on and sorts UPDATE. A value outside 0..3
     * still updates sortType and turns selection off, but it sorts nothing.
     */
    private fun changeSort(sort: Int) {
        updateSortLabel(sort)
        sortType = sort
        postListFragment?.applySelectionEnabled(false)
        when (sort) {
            0 -> {
                postListFragment?.sortPostsBy(AppConstants.SortOrder.NEWEST)
            }
            1 -> {
                postListFragment?.sortPostsBy(AppConstants.SortOrder.EARLIEST)
            }
            3 -> {
                postListFragment?.applySelectionEnabled(true)
                postListFragment?.sortPostsBy(AppConstants.SortOrder.UPDATE)
            }
            2 -> {
                postListFragment?.sortPostsBy(AppConstants.SortOrder.HOTTEST)
            }
        }
    }

    /**
     * Called only from the header's statistics callback set up in getHeaderView.
     */
    private fun openRankPage() {
        Routers.toDataWebView(
            requireContext(),
            "https://app.example/pages/belvaNia/rank.html?isFullScreen=true",
            "",
            true
        )
    }

    /**
     * Sets the text and the end drawable of tv_sort_util inside fake_post_action_bar. Cases 0 and
     * 1 share the base_on_time text and differ only in the arrow: down for 0, up-white for 1.
     * Cases 2 and 3 use their own text with the down arrow. Any other value leaves the label as it
     * was.
     */
    private fun updateSortLabel(sort: Int) {
        when (sort) {
            0 -> {
                requireView().findViewById<View>(ViewIds.fake_post_action_bar)
                    .findViewById<TextView>(ViewIds.tv_sort_util)
                    .text = context?.getString(R.string.base_on_time)
                requireView().findViewById<View>(ViewIds.fake_post_action_bar)
                    .findViewById<TextView>(ViewIds.tv_sort_util)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        context?.getDrawable(R.mipmap.ic_arrow_down),
                        null
                    )
            }
            1 -> {
                requireView().findViewById<View>(ViewIds.fake_post_action_bar)
                    .findViewById<TextView>(ViewIds.tv_sort_util)
                    .text = context?.getString(R.string.base_on_time)
                requireView().findViewById<View>(ViewIds.fake_post_action_bar)
                    .findViewById<TextView>(ViewIds.tv_sort_util)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        context?.getDrawable(R.mipmap.ic_arrow_up_white),
                        null
                    )
            }
            3 -> {
                requireView().findViewById<View>(ViewIds.fake_post_action_bar)
                    .findViewById<TextView>(ViewIds.tv_sort_util)
                    .text = context?.getString(R.string.base_on_update)
                requireView().findViewById<View>(ViewIds.fake_post_action_bar)
                    .findViewById<TextView>(ViewIds.tv_sort_util)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        context?.getDrawable(R.mipmap.ic_arrow_down),
                        null
                    )
            }
            2 -> {
                requireView().findViewById<View>(ViewIds.fake_post_action_bar)
                    .findViewById<TextView>(ViewIds.tv_sort_util)
                    .text = context?.getString(R.string.base_on_hot)
                requireView().findViewById<View>(ViewIds.fake_post_action_bar)
                    .findViewById<TextView>(ViewIds.tv_sort_util)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        context?.getDrawable(R.mipmap.ic_arrow_down),
                        null
                    )
            }
        }
    }

    /**
     * Selection is set before super runs, and it follows the same rule as changeSort: it is on
     * only for sortType 3. The hot score is handed to the header after super has handled the
     * detail.
     */
    override fun onDetailLoaded(it: SzoneDetailBean) {
        postListFragment?.applySelectionEnabled(sortType == 3)
        super.onDetailLoaded(it)
        (header as? BelvaNiaHeader)?.setHotScore(it.hotScore)
    }

    /**
     * The header and its SilentZoneViewModel, scoped to this fragment, are created only while
     * header is null. Because of that, the two observers are added only once, even if this method
     * runs again. The lambdas and click listeners below are assigned on every call, and each call
     * replaces the previous ones.
     */
    override fun getHeaderView(): View? {
        if (header == null) {
            header = BelvaNiaHeader(requireContext())
            header?.mViewModel = ViewModelProvider(this).get(SilentZoneViewModel::class.java)
            header?.mViewModel?.szoneOwnerResult?.observe(
                this,
                Observer {
                    // A successful owner result vibrates and then runs onBookZoneSuccess; a failed
                    // one shows the exception as an error toast.
                    if (it.isSuccess) {
                        VibrateHelper.doLikeVibrator(1000L)
                        onBookZoneSuccess()
                    } else {
                        showErrorToast(it.exception)
                    }
                }
            )
            header?.mViewModel?.szoneRemoveResult?.observe(
                this,
                Observer {
                    if (it.isSuccess) {
                        onRemoveZoneSuccess()
                    } else {
                        showErrorToast(it.exception)
                    }
                }
            )
            // Book or start clicks on this header do nothing.
            header!!.onBookOrStartClick = { }
        }
        header?.onPostTitleUpdate = { title, postCount ->
            view?.findViewById<View>(ViewIds.fake_post_action_bar)
                ?.findViewById<TextView>(ViewIds.tv_post)?.text = title
            view?.findViewById<View>(ViewIds.fake_post_action_bar)
                ?.findViewById<TextView>(ViewIds.tv_post_count)?.text = postCount
        }
        header?.onSubscribeClick = {
            goSubscribe("booking")
        }
        header?.onTopDoubleClick = {
            postListFragment?.refreshPosts()
        }
        header?.onFilterClick = {
            postListFragment?.applyFilterType(it)
        }
        header?.onFilterChoose = {
            postListFragment?.applyFilter(it)
        }
        // While the filter is showing, the sort text and icon drop to half alpha, and they go back
        // to full alpha when it hides. Only their look changes: their click listeners stay active.
        header?.onFilterShow = {
            if (it) {
                view?.findViewById<View>(ViewIds.fake_post_action_bar)
                    ?.findViewById<TextView>(ViewIds.tv_sort)?.alpha = 0.5f
                view?.findViewById<View>(ViewIds.fake_post_action_bar)
                    ?.findViewById<ImageView>(ViewIds.iv_sort)?.alpha = 0.5f
            } else {
                view?.findViewById<View>(ViewIds.fake_post_action_bar)
                    ?.findViewById<TextView>(ViewIds.tv_sort)?.alpha = 1f
                view?.findViewById<View>(ViewIds.fake_post_action_bar)
                    ?.findViewById<ImageView>(ViewIds.iv_sort)?.alpha = 1f
            }
        }
        // The sort text and the sort icon both lead to onSortClick, each through a single-click
        // listener.
        view?.findViewById<View>(ViewIds.fake_post_action_bar)
            ?.findViewById<TextView>(ViewIds.tv_sort)?.setOnSingleClickListener {
                onSortClick()
            }
        view?.findViewById<View>(ViewIds.fake_post_action_bar)
            ?.findViewById<ImageView>(ViewIds.iv_sort)?.setOnSingleClickListener {
                onSortClick()
            }
        (header as BelvaNiaHeader).onPostSortClick = {
            changeSort(it)
        }
        header?.onStaticsClick = {
            openRankPage()
        }
        header?.onInnerShareClick = {
            onEditCleared()
        }
        header?.onUserAvatarClick = {
            szoneDetail?.let { detail ->
                UserProfileDialog(detail.owner.toUserInfo(), detail, detail.id)
                    .showNow(childFragmentManager, "")
            }
        }
        view?.findViewById<View>(ViewIds.fake_post_action_bar)
            ?.findViewById<TextView>(ViewIds.tv_sort_util)?.setOnSingleClickListener {
            // Without a context the click is dropped. The popup starts from the current sortType,
            // and a choice updates the fake bar and the list through changeSort, then updates the
            // header label.
            SortPopupHelper.showSortPopup(context ?: return@setOnSingleClickListener, it, sortType) { sort ->
                changeSort(sort)
                (header as BelvaNiaHeader).updateSortLabel(sort)
            }
        }

        return header
    }

    /**
     * The share button from the base fragment is always hidden here. The header's share view is
     * shown only when szoneDetail and its ban are both non-null and shareBanned is false; any
     * other case hides it.
     */
    override fun updateShareButton() {
        super.updateShareButton()
        requireView().findViewById<ImageView>(ViewIds.iv_btn_share).visibility = View.GONE
        (header as? BelvaNiaHeader)?.getShareView()?.visibility =
            if (szoneDetail != null && szoneDetail!!.ban != null && !szoneDetail!!.ban.shareBanned) View.VISIBLE else View.GONE
    }
}
