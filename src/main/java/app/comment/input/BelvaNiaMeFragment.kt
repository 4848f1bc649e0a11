/*
 * Extends SzoneMeFragment with its own layout and a BelvaNiaMeHeader, and keeps the privacy and
 * timing buttons hidden. It also tracks a sort mode in sortType, numbered 0 to 3. Sort requests
 * come from the header, from a popup on the fake post action bar and from tap handlers.
 * applySortType turns each request into a label update plus a sort order and selection state on
 * the post list fragment. getHeaderView builds the header once and wires its callbacks to that
 * list and to the fake action bar. handleSuccess repeats the selection rule, shows a one-time
 * guide overlay two seconds after a matching public detail loads, and refreshes the hot score.
 */
package app.comment.input

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.api.AppConstants
import app.api.AppConstants.PrivacyScope
import app.api.AppConstants.SortOrder
import app.api.IntentKeys
import app.cast.ticket.CastTicketQuestionDialog
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.discovery.HomeSpaceGuideFragment
import app.ui.base.BaseActivity2
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.ui.home.spaces.SpaceChooseActivity
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.vibrate.VibrateHelper
import com.valtemex.melody.weiget.MainActivityScrollViewPager
import com.valtemex.melody.weiget.ui.detail.MentionEditText
import com.valtemex.melody.weiget.ui.detail.SortView
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 公开空间个人页
 */
open class BelvaNiaMeFragment : SzoneMeFragment() {
    /**
     * Sort mode index, mapped in applySortType as 0 to NEWEST, 1 to EARLIEST, 2 to HOTTEST and 3
     * to UPDATE. The default 3 means the list starts in update order with selection enabled.
     */
    private var sortType: Int = 3

    override fun getLayoutId(): Int {
        return R.layout.fragment_public_space_me_appointment_dialog
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // Both comment inputs, the editable one and the text view, get the same hint string.
        // Either may be missing from the layout, so each lookup is null-safe.
        view?.findViewById<MentionEditText>(MelodyR.id.eet_comment)?.hint = getString(R.string.total_is_sloth_mine)
        view?.findViewById<TextView>(MelodyR.id.tv_comment)?.hint = getString(R.string.total_is_sloth_mine)
        // Writes the default sort label into both the fake action bar and the header before any
        // data arrives. This uses requireView, so it must run after the view exists.
        updateSortLabel(sortType)
        (header as BelvaNiaMeHeader).updateSortLabel(sortType)
    }

    override fun onKeyboardToggled(visible: Boolean) {
        super.onKeyboardToggled(visible)
        // Runs after super for both keyboard states, so the privacy and timing buttons end up gone
        // whether the keyboard opened or closed.
        requireView().findViewById<FrameLayout>(MelodyR.id.fl_btn_privacy).visibility = View.GONE
        requireView().findViewById<FrameLayout>(MelodyR.id.fl_btn_timing).visibility = View.GONE
    }

    override fun handleSuccess(detail: SzoneDetailBean) {
        // Selection is enabled only for mode 3, the same rule applySortType keeps. It is set
        // before super.handleSuccess processes the detail.
        if (sortType == 3) {
            getPostListFragment()?.applySelectionEnabled(true)
        } else {
            getPostListFragment()?.applySelectionEnabled(false)
        }
        super.handleSuccess(detail)
        // The flag defaults to false, so the guide is considered only until showPublicGuide stores
        // true.
        val flag = KVPrefs.getBoolean("KEY_IS_SHOW_PUBLIC_GUIDE", false)
        if (!flag) {
            // The guide is scheduled only when the loaded detail is public and its id equals the
            // current space's id.
            if (detail.isPublic && detail.id == AccountManager.currentSpaceData?.id) {
                // This scope is not tied to the fragment lifecycle, so the callback can fire after
                // the view is gone; showPublicGuide checks for that itself.
                CoroutineScope(Dispatchers.Main).launch {
                    // Waits 2 × 1000 = 2000 ms before showing the guide.
                    kotlinx.coroutines.delay(2 * 1000)
                    showPublicGuide()
                }
            }
        }
        if (header is BelvaNiaMeHeader) {
            val header = header as? BelvaNiaMeHeader
            // Reads the hot score from getSzoneDetail(), not from the detail parameter, and falls
            // back to 0 when the detail or its score is null.
            header?.setHotScore(getSzoneDetail()?.hotScore ?: 0L)
        }
    }

    override fun initViews() {
        super.initViews()
        // Hides the same two buttons at setup that onKeyboardToggled hides again later.
        requireView().findViewById<FrameLayout>(MelodyR.id.fl_btn_privacy).visibility = View.GONE
        requireView().findViewById<FrameLayout>(MelodyR.id.fl_btn_timing).visibility = View.GONE
    }


    fun getSortType(): Int {
        return sortType
    }

    /**
     * Only stores the value. Unlike applySortType, it changes neither the labels nor the list's
     * sort order.
     */
    fun setSortType(type: Int) {
        sortType = type
    }

    private fun showTicketDialog() {
        val dialog: BaseBottomDialog = CastTicketQuestionDialog()
        // Shows the dialog at once in the child fragment manager with an empty tag.
        dialog.showNow(childFragmentManager, "")
    }

    // shows the guide over the header once, then remembers that it was shown
    private fun showPublicGuide() {
        // Guards the delayed call from handleSuccess. Without it, requireView would throw if the
        // fragment was detached during the two-second wait.
        if (isAdded && !isDetached && view != null) {
            // The flag is written before the guide is shown, so a failure further down still
            // counts as shown.
            KVPrefs.putBoolean("KEY_IS_SHOW_PUBLIC_GUIDE", true)
            requireView().findViewById<FrameLayout>(MelodyR.id.fl_guide).visibility = View.VISIBLE
            val transaction = childFragmentManager.beginTransaction()
            val guide = HomeSpaceGuideFragment()
            // The guide gets the header's action button height. The cast throws if the header is
            // any other type.
            guide.setActionButtonsHeight((header as BelvaNiaMeHeader).getActionButtonsHeight())
            guide.setOnDismiss {
                // On dismiss the guide removes itself with commitAllowingStateLoss, which avoids
                // an exception if state has already been saved.
                childFragmentManager.beginTransaction().remove(guide).commitAllowingStateLoss()
            }
            transaction.replace(R.id.fl_guide, guide)
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Selection is switched off first and back on only in case 3. For example, type 2 sets the
     * "hot" label, turns selection off and requests HOTTEST. A value outside 0 to 3 is still
     * stored but leaves the label and the list's order unchanged.
     */
    private fun applySortType(type: Int) {
        updateSortLabel(type)
        getPostListFragment()?.applySelectionEnabled(false)
        sortType = type
        when (type) {
            0 -> getPostListFragment()?.applySortOrder(SortOrder.NEWEST)
            1 -> getPostListFragment()?.applySortOrder(SortOrder.EARLIEST)
            2 -> getPostListFragment()?.applySortOrder(SortOrder.HOTTEST)
            3 -> {
                getPostListFragment()?.applySelectionEnabled(true)
                getPostListFragment()?.applySortOrder(SortOrder.UPDATE)
            }
        }
    }

    /**
     * Sets the text and end-side arrow of tv_sort_util in the fake action bar, re-finding the view
     * for each call. Values outside 0 to 3 change nothing.
     */
    private fun updateSortLabel(type: Int) {
        when (type) {
            0 -> {
                requireView().findViewById<View>(MelodyR.id.fake_post_action_bar)
                        .findViewById<TextView>(MelodyR.id.tv_sort_util).text = getContext()?.getString(R.string.base_on_time)
                requireView().findViewById<View>(MelodyR.id.fake_post_action_bar)
                        .findViewById<TextView>(MelodyR.id.tv_sort_util).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        getContext()?.getDrawable(R.mipmap.ic_arrow_down),
                        null
                )
            }
            // Shares mode 0's time label and differs only in the arrow, which points up here and
            // down for 0. That arrow is the only visible difference between newest and earliest.
            1 -> {
                requireView().findViewById<View>(MelodyR.id.fake_post_action_bar)
                        .findViewById<TextView>(MelodyR.id.tv_sort_util).text = getContext()?.getString(R.string.base_on_time)
                requireView().findViewById<View>(MelodyR.id.fake_post_action_bar)
                        .findViewById<TextView>(MelodyR.id.tv_sort_util).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        getContext()?.getDrawable(R.mipmap.ic_arrow_up_white),
                        null
                )
            }
            // Hot order uses its own label with the down arrow.
            2 -> {
                requireView().findViewById<View>(MelodyR.id.fake_post_action_bar)
                        .findViewById<TextView>(MelodyR.id.tv_sort_util).text = getContext()?.getString(R.string.base_on_hot)
                requireView().findViewById<View>(MelodyR.id.fake_post_action_bar)
                        .findViewById<TextView>(MelodyR.id.tv_sort_util).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        getContext()?.getDrawable(R.mipmap.ic_arrow_down),
                        null
                )
            }
            // Update order, the default mode, uses the down arrow.
            3 -> {
                requireView().findViewById<View>(MelodyR.id.fake_post_action_bar)
                        .findViewById<TextView>(MelodyR.id.tv_sort_util).text = getContext()?.getString(R.string.base_on_update)
                requireView().findViewById<View>(MelodyR.id.fake_post_action_bar)
                        .findViewById<TextView>(MelodyR.id.tv_sort_util).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        getContext()?.getDrawable(R.mipmap.ic_arrow_down),
                        null
                )
            }
        }
    }

    /**
     * The header and most of its callbacks are created only on the first call. The subscribe,
     * double-click and filter callbacks, and the query-time check below, run again on every call.
     */
    override fun getHeaderView(): View? {
        if (header == null) {
            // The view model comes from ViewModelProvider(this), so it is scoped to this fragment
            // and survives configuration changes with it.
            header = BelvaNiaMeHeader(requireContext())
            //初始化viewModel
            header?.mViewModel = ViewModelProvider(this).get(
                SilentZoneViewModel::class.java
            )
            //时间排序
            (header!! as SzoneMeHeader).onSortClick = {
                onSortChanged(it)
            }
            // Toggles the sort view in both the header and the fake bar so they stay in step. It
            // then passes the fake bar's new state to onSortChanged.
            requireView().findViewById<View>(MelodyR.id.fake_post_action_bar)
                    .findViewById<TextView>(MelodyR.id.tv_post_count).setOnSingleClickListener {
                header?.findViewById<SortView>(MelodyR.id.sv_time_sort)?.toggleSortOrder()
                requireView().findViewById<View>(MelodyR.id.fake_post_action_bar)
                        .findViewById<SortView>(MelodyR.id.sv_time_sort)?.toggleSortOrder()
                requireView().findViewById<View>(MelodyR.id.fake_post_action_bar)
                        .findViewById<SortView>(MelodyR.id.sv_time_sort)?.currentState?.let {
                    onSortChanged(it)
                }
            }
            // Opens the popup preset to the current sortType. The chosen type is applied here and
            // mirrored into the header's label.
            requireView().findViewById<View>(MelodyR.id.fake_post_action_bar)
                    .findViewById<TextView>(MelodyR.id.tv_sort_util).setOnSingleClickListener {
                context?.let { ctx ->
                    SortPopupHelper.showSortPopup(
                            ctx,
                            it,
                            getSortType()
                    ) { type ->
                        applySortType(type)
                        (header as BelvaNiaMeHeader).updateSortLabel(type)
                    }
                }
            }
            // The sort text and the sort icon share one handler.
            requireView().findViewById<View>(MelodyR.id.fake_post_action_bar)
                    .findViewById<TextView>(MelodyR.id.tv_sort).setOnSingleClickListener { onSortClick() }
            requireView().findViewById<View>(MelodyR.id.fake_post_action_bar)
                    .findViewById<ImageView>(MelodyR.id.iv_sort).setOnSingleClickListener { onSortClick() }

            (header as BelvaNiaMeHeader).onPostSortClick = {
                applySortType(it)
            }
            if (header is BelvaNiaMeHeader) {
                (header as BelvaNiaMeHeader).onCheckTickets = { showTicketDialog() }
            }

            // filter choose callback
            header?.onFilterChoose = { filter ->
                getPostListFragment()?.applyFilter(
                    filter
                )
            }
            // Cancelling the time choice resets the list's time filter.
            header?.onTimeCancel = { getPostListFragment()?.resetTimeFilter() }
            // Requests NEWEST order over all privacy scopes, with a time bound of time +
            // ONE_DAY_MILLIS, one day after the picked moment. The post title shows the picked
            // time, formatted with a pattern from the time_sort_msg string.
            header?.onTimeSelected = { time ->
                getPostListFragment()?.applySortOrderWithTime(SortOrder.NEWEST, PrivacyScope.ALL.value, (time+ONE_DAY_MILLIS))
                val format = SimpleDateFormat(context?.getString(R.string.time_sort_msg))
                requireView().findViewById<View>(MelodyR.id.fake_post_action_bar)
                        .findViewById<TextView>(MelodyR.id.tv_post).text =
                    format.format(time)
            }
            //sub request callback
            header?.mViewModel?.szoneOwnerResult?.observe(this) {
                // Only a successful subscribe result vibrates for 1000 and records the tracking
                // event.
                if (it.isSuccess) {
                    // 触发震动
                    VibrateHelper.doLikeVibrator(1000)
                    trackSubscribeSuccess()
                }
            }
            //cancel sub request callback
            header?.mViewModel?.szoneRemoveResult?.observe(this) {
                // A successful unsubscribe is logged and tracked, with no vibration.
                if (it.isSuccess) {
                    Log.e("keke", "getHeader: 取消订阅成功")
                    trackCancelSubscribe()
                }

            }
            // update post title and count
            header?.onPostTitleUpdate = { name, count ->
                if (getPostListFragment()?.getTimeFilter() == 0L) {
                    // The title is replaced only while no time filter is set (0L), so a date
                    // written by onTimeSelected is not overwritten. The count is always updated.
                    view?.findViewById<View>(MelodyR.id.fake_post_action_bar)
                            ?.findViewById<TextView>(MelodyR.id.tv_post)?.text = name
                }
                view?.findViewById<View>(MelodyR.id.fake_post_action_bar)
                        ?.findViewById<TextView>(MelodyR.id.tv_post_count)?.text = count
            }
            //to multi-space choose
            (header as BelvaNiaMeHeader).onRouteToMultiSpace = { list ->
                (context as BaseActivity2).setExitSharedElementCallback(MaterialContainerTransformSharedElementCallback())
                activity?.window?.setSharedElementsUseOverlay(false)
                (activity as? MainActivity)?.findViewById<MainActivityScrollViewPager>(MelodyR.id.vp_main)?.setBackgroundColor(
                        resources.getColor(
                                R.color.background_gray_f6f7f9
                        )
                )
                context?.apply {
                    val intent = Intent(getContext(), SpaceChooseActivity::class.java)
                    // Passes the space list to SpaceChooseActivity as a Gson JSON string.
                    intent.putExtra(IntentKeys.dataDetail, com.google.gson.Gson().toJson(list))
                    intent.putExtra(IntentKeys.chooseSpaceAnim, true)
                    // Starts a scene transition with the fragment's root view as the shared
                    // element under AppConstants.TRANSITION_NAME.
                    startActivity(
                            intent, ActivityOptions.makeSceneTransitionAnimation(
                            context as Activity,
                            view,
                            AppConstants.TRANSITION_NAME
                    ).toBundle()
                    )
                }
                CoroutineScope(Dispatchers.Main).launch {
                    // After 500 ms the pager background goes from the gray set for the transition
                    // back to themeColor.
                    delay(500)
                    (activity as? MainActivity)?.findViewById<MainActivityScrollViewPager>(MelodyR.id.vp_main)
                            ?.setBackgroundColor(themeColor)
                }
            }
            //book or start click does nothing here
            header!!.onBookOrStartClick = NoOpBookClickAction()
            //set filter callback
            header?.onFilterShow = { show ->
                if (show) {
                    // While the filter is shown, the sort text and icon are dimmed to half
                    // opacity. Otherwise they return to full opacity.
                    view?.findViewById<View>(MelodyR.id.fake_post_action_bar)
                            ?.findViewById<TextView>(MelodyR.id.tv_sort)?.alpha = 0.5f
                    view?.findViewById<View>(MelodyR.id.fake_post_action_bar)
                            ?.findViewById<ImageView>(MelodyR.id.iv_sort)?.alpha = 0.5f
                } else {
                    view?.findViewById<View>(MelodyR.id.fake_post_action_bar)
                            ?.findViewById<TextView>(MelodyR.id.tv_sort)?.alpha = 1f
                    view?.findViewById<View>(MelodyR.id.fake_post_action_bar)
                            ?.findViewById<ImageView>(MelodyR.id.iv_sort)?.alpha = 1f
                }
            }
            (header!! as SzoneMeHeader).onDecorationShopClick = {
                Routers.toDressShop(
                    requireContext(),
                    spaceId,
                    2
                )
            }
            (header!! as SzoneMeHeader).setOnEditClick {
                // A spaceId of 0 means the space data has not loaded, so the edit screen is not
                // opened and a toast is shown instead.
                if (spaceId == 0L) {
                    showToast("个人空间信息无法正常获取")
                    return@setOnEditClick
                }
                // Passes the space's current appearance fields and the user's avatar frame to the
                // edit screen.
                Routers.toMatureEditSzoneActivity(
                    requireActivity(),
                    bgPic,
                    description,
                    mainColor,
                    spaceId,
                    2,
                    title,
                    getSzoneDetail()?.setting?.fontUrl,
                    jalmeRio,
                    textFrameUrl,
                    AccountManager.getCurrentUserInfo().avatarFrame,
                    jalmeRioSetting
                )
            }
            (header!! as SzoneMeHeader).onShareClick = { onShareClick() }
            (header!! as SzoneMeHeader).onStaticsClick = { openRankWebView() }
        }
        //set subscribe callback
        header?.onSubscribeClick = NoOpSubscribeClickAction()
        //set double click callback
        header?.onTopDoubleClick = { getPostListFragment()?.refreshData() }
        //set filter choose callback
        header?.onFilterClick = {
            getPostListFragment()?.applyFilterType(it)
            if (getSzoneDetail()?.owner?.userId == AccountManager.getCurrentUserInfo().userId) {
                // The time sort view is shown only when the space owner is the logged-in user. The
                // post count is shown for everyone.
                requireView().findViewById<View>(MelodyR.id.fake_post_action_bar)
                        .findViewById<SortView>(MelodyR.id.sv_time_sort)?.visibility = View.VISIBLE
            }
            requireView().findViewById<View>(MelodyR.id.fake_post_action_bar)
                    .findViewById<TextView>(MelodyR.id.tv_post_count).visibility = View.VISIBLE
        }
        // pre-select the time passed in the arguments
        arguments?.let {
            // A missing argument reads as 0. Only a positive time pre-selects a date in the
            // header, and this happens on each getHeaderView call.
            val queryTime = it.getLong(IntentKeys.spaceQueryTime, 0)
            if (queryTime > 0L) {
                header?.onTimeChosen(queryTime)
            }
        }
        // Returns the single cached header, created on the first call.
        return header
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
