/*
 * Builds a privacy settings page where each switch writes one field of the account's
 * SettingConfig, and where five rows show counts of blocked people for each relation type. Two
 * fragment-scoped view models drive it. HomeViewModel loads the SettingConfig, which fills the
 * fifteen switches and is kept in the settingConfig field, and it also sends partial updates when
 * a switch is tapped. PrivacyViewModel loads the block-group counts, and reloads them when
 * "ON_REFRESH_PRIVACY_LIST" arrives on LiveEventBus. Every switch's click handler reads
 * settingConfig to decide which way to go, so that field must be filled (by the load observer)
 * before taps act as intended. The lock switch is handled separately through UserLockManager and
 * AppLockSetDialog.
 */
package app.user.privacy

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.home.viewmodel.HomeViewModel
import app.lock.dialog.AppLockSetDialog
import app.lock.dialog.UserLockManager
import app.ui.base.BaseFragment
import app.ui.dialog2.CenterConfirmDialog
import com.pelroza.space.R as SpaceR
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.RelationShipSettingListBean
import com.valtemex.melody.api.restapi.model.SettingConfig
import com.valtemex.melody.ui.user.widget.SmoothClickCheckBox
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest.toXmlString
import com.valtemex.melody.utils.router.Routers

/**
 * All page state lives in three fields: the two view models and settingConfig. Views are looked up
 * with requireView() each time they are used rather than cached, so every lookup that uses
 * requireView() needs the fragment's view to exist.
 */
class UserPrivacySettingFragment : BaseFragment() {

    /**
     * Layout comes from the SpaceR resources, while the view ids used below come from R; both must
     * describe the same inflated tree for the lookups to succeed.
     */
    override fun getLayoutId(): Int {
        return SpaceR.layout.fragment_user_privacy
    }

    /**
     * Supplies relationShipSettingList (block-group counts) and getRelationShipSetting() to load
     * them; null until onViewReady assigns it.
     */
    private var privacyViewModel: PrivacyViewModel? = null
    /**
     * Supplies settingConfigResult and settingConfigUpdate, plus getSettingConfig() and
     * updateSettingConfig(); null until onViewReady assigns it, so the ?. calls before that point
     * do nothing.
     */
    private var settingViewModel: HomeViewModel? = null

    override fun getPageName(): String {
        return "UserPrivacySettingFragment"
    }

    /**
     * Order inside: create view models, attach the config observer and request the config, attach
     * the block-group observer, set labels and gender-dependent visibility, request the block
     * groups, then wire the row and switch clicks, the lock, the refresh event and the back
     * button.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        // v_see_it reuses a row layout that contains its own view_line divider; only this row's
        // divider is hidden.
        requireView().findViewById<View>(R.id.v_see_it).findViewById<View>(R.id.view_line).visibility =
            View.GONE

        // ViewModelProvider(this) scopes both models to this fragment, so repeated gets during the
        // fragment's life return the same instances and their LiveData outlives view recreation.
        privacyViewModel = ViewModelProvider(this).get(PrivacyViewModel::class.java)
        settingViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)

        // Fills the fifteen switches from a load result, using server data on success and the
        // account's stored copy otherwise.
        settingViewModel?.settingConfigResult?.observe(this,
            object : Observer<WrapResult<SettingConfig>> {
                override fun onChanged(t: WrapResult<SettingConfig>) {

                    // Success needs both isSuccess and a non-null result; a success with a null
                    // body falls into the local fallback below.
                    if (t.isSuccess && t.result != null) {
                        val settingData = t.result
                        settingData?.let {
                            // The fresh config is saved through AccountManager first, then kept as
                            // settingConfig, which every switch handler reads to choose between
                            // turning a setting on or off.
                            AccountManager.updateSettingConfig(it)

                            settingConfig = it

                            // Each box is checked only when its field is exactly true, so a null
                            // field shows unchecked. The second argument is false for these eleven
                            // boxes and true for the four after cb_jump_space; the fallback branch
                            // repeats the same split, so keep both lists in step when adding a
                            // box.
                            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_sub)
                                .applyChecked(it.spaceSubscribable == true, false)

                            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_show_sub)
                                .applyChecked(it.showSubscriberNum == true, false)

                            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_show_pv)
                                .applyChecked(it.showPv == true, false)

                            // cb_agree_comment is bound to spacePostable, while cb_agree_reply
                            // below carries spaceCommentable; the click handlers use the same
                            // pairing.
                            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_comment)
                                .applyChecked(it.spacePostable == true, false)

                            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_reply)
                                .applyChecked(it.spaceCommentable == true, false)

                            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_copy)
                                .applyChecked(it.spaceCopyable == true, false)

                            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_like)
                                .applyChecked(it.spaceLikable == true, false)

                            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_show_tag)
                                .applyChecked(it.showTag == true, false)

                            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_share_pv)
                                .applyChecked(it.spaceSharable == true, false)

                            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_cover_sex)
                                .applyChecked(it.genderShielding == true, false)

                            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_jump_space)
                                .applyChecked(it.spaceJumpable == true, false)


                            // The remaining four boxes take true as the second argument;
                            // cb_public_jump carries inaccessibleFromBelvaNia.
                            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_public_jump)
                                .applyChecked(it.inaccessibleFromBelvaNia == true, true)

                            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_interact_shield)
                                .applyChecked(it.genderInteractShielding == true, true)

                            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_gender_interact_shield)
                                .applyChecked(
                                    it.unfriendlyGenderInteractShielding == true,
                                    true
                                )

                            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_unfriendly_shield)
                                .applyChecked(it.unfriendlyGenderShielding == true, true)
                        }

                    } else {
                        // 获取失败的话，从本地取

                        val settingData = AccountManager.getSettingConfig()

                        // If the stored copy is null, settingConfig becomes null, every
                        // settingConfig?.x == true below is false, and all fifteen boxes show
                        // unchecked. Because the handlers' ?. assignments then do nothing, each
                        // tap keeps taking the "currently off" path.
                        settingConfig = settingData

                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_sub)
                            .applyChecked(settingConfig?.spaceSubscribable == true, false)

                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_show_sub)
                            .applyChecked(settingConfig?.showSubscriberNum == true, false)

                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_show_pv)
                            .applyChecked(settingConfig?.showPv == true, false)

                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_comment)
                            .applyChecked(settingConfig?.spacePostable == true, false)

                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_reply)
                            .applyChecked(settingConfig?.spaceCommentable == true, false)

                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_copy)
                            .applyChecked(settingConfig?.spaceCopyable == true, false)

                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_like)
                            .applyChecked(settingConfig?.spaceLikable == true, false)

                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_show_tag)
                            .applyChecked(settingConfig?.showTag == true, false)

                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_share_pv)
                            .applyChecked(settingConfig?.spaceSharable == true, false)

                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_cover_sex)
                            .applyChecked(settingConfig?.genderShielding == true, false)

                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_jump_space)
                            .applyChecked(settingConfig?.spaceJumpable == true, false)

                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_public_jump)
                            .applyChecked(settingConfig?.inaccessibleFromBelvaNia == true, true)

                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_interact_shield)
                            .applyChecked(settingConfig?.genderInteractShielding == true, true)

                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_gender_interact_shield)
                            .applyChecked(
                                settingConfig?.unfriendlyGenderInteractShielding == true,
                                true
                            )

                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_unfriendly_shield)
                            .applyChecked(settingConfig?.unfriendlyGenderShielding == true, true)
                    }

                }
            })

        // Issued only after the observer above is attached, so the response is received by the
        // code that fills the boxes.
        settingViewModel?.getSettingConfig()

        // Shows a count beside each block-list row. Each group's type picks the row, and num picks
        // the text.
        privacyViewModel?.relationShipSettingList?.observe(this,
            object : Observer<WrapResult<RelationShipSettingListBean>> {
                override fun onChanged(t: WrapResult<RelationShipSettingListBean>) {

                    // Only a successful, non-null result changes the rows; on failure the rows
                    // keep whatever text they already had.
                    if (t.isSuccess && t.result != null) {
                        val result = t.result
                        result?.let { data ->

                            data.blockGroups?.forEachIndexed { index, value ->

                                when (value.type) {
                                    // Type 1 is the v_see row. For example, num 7 shows "7", while
                                    // num 0 or a negative num shows an empty string, not "0".
                                    // Types other than 1 to 5 match no branch and are ignored, and
                                    // the index is unused.
                                    1 -> {
                                        if (value.num > 0) {
                                            requireView().findViewById<View>(R.id.v_see)
                                                .findViewById<TextView>(R.id.tv_desc)
                                                .text = value.num.toString()
                                        } else {
                                            requireView().findViewById<View>(R.id.v_see)
                                                .findViewById<TextView>(R.id.tv_desc)
                                                .text = ""
                                        }
                                    }
                                    // Type 3 is the v_sub row; note that 3 comes before 2 in this
                                    // when, but order does not matter since the branches are
                                    // exclusive.
                                    3 -> {
                                        if (value.num > 0) {
                                            requireView().findViewById<View>(R.id.v_sub)
                                                .findViewById<TextView>(R.id.tv_desc)
                                                .text = value.num.toString()
                                        } else {
                                            requireView().findViewById<View>(R.id.v_sub)
                                                .findViewById<TextView>(R.id.tv_desc)
                                                .text = ""
                                        }
                                    }
                                    // Type 2 is the v_comment row.
                                    2 -> {
                                        if (value.num > 0) {
                                            requireView().findViewById<View>(R.id.v_comment)
                                                .findViewById<TextView>(R.id.tv_desc)
                                                .text = value.num.toString()
                                        } else {
                                            requireView().findViewById<View>(R.id.v_comment)
                                                .findViewById<TextView>(R.id.tv_desc)
                                                .text = ""
                                        }
                                    }
                                    // Type 4 is the v_see_it row, the one whose divider was hidden
                                    // above.
                                    4 -> {
                                        if (value.num > 0) {
                                            requireView().findViewById<View>(R.id.v_see_it)
                                                .findViewById<TextView>(R.id.tv_desc)
                                                .text = value.num.toString()
                                        } else {
                                            requireView().findViewById<View>(R.id.v_see_it)
                                                .findViewById<TextView>(R.id.tv_desc)
                                                .text = ""
                                        }
                                    }
                                    // Type 5 is the v_black_list row. These five codes match those
                                    // passed to Routers.toPrivacyPersonList in the row click
                                    // handlers below.
                                    5 -> {
                                        if (value.num > 0) {
                                            requireView().findViewById<View>(R.id.v_black_list)
                                                .findViewById<TextView>(R.id.tv_desc)
                                                .text = value.num.toString()
                                        } else {
                                            requireView().findViewById<View>(R.id.v_black_list)
                                                .findViewById<TextView>(R.id.tv_desc)
                                                .text = ""
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            })

        // Outcomes of updateSettingConfig calls made by the switch handlers and the confirm
        // callbacks are handled by PrivacyChangedObserver, not in this method.
        settingViewModel?.settingConfigUpdate?.observe(this, PrivacyChangedObserver())

        // Switch labels are set in code through toXmlString from SpaceR string ids, not taken from
        // the layout's own text.
        requireView().findViewById<TextView>(R.id.tv_lock)
            .setText(toXmlString(SpaceR.string.code_lock))

        requireView().findViewById<TextView>(R.id.tv_agree_sub)
            .setText(toXmlString(SpaceR.string.agree_sub_space))

        requireView().findViewById<TextView>(R.id.tv_agree_comment)
            .setText(toXmlString(SpaceR.string.agree_comment))

        requireView().findViewById<TextView>(R.id.tv_share_pv)
            .setText(toXmlString(SpaceR.string.agree_share))

        requireView().findViewById<TextView>(R.id.tv_agree_reply)
            .setText(toXmlString(SpaceR.string.agree_reply))

        requireView().findViewById<TextView>(R.id.tv_agree_copy)
            .setText(toXmlString(SpaceR.string.agree_space_copy))

        requireView().findViewById<TextView>(R.id.tv_agree_like)
            .setText(toXmlString(SpaceR.string.agree_space_like))


        requireView().findViewById<TextView>(R.id.tv_show_tag)
            .setText(toXmlString(SpaceR.string.show_tag_allowed))


        requireView().findViewById<TextView>(R.id.tv_show_sub)
            .setText(toXmlString(SpaceR.string.agree_show_sub_space))

        requireView().findViewById<TextView>(R.id.tv_show_pv)
            .setText(toXmlString(SpaceR.string.agree_show_arrive))


        requireView().findViewById<TextView>(R.id.tv_cover_sex)
            .setText(toXmlString(SpaceR.string.agree_dismiss_sex))

        requireView().findViewById<TextView>(R.id.tv_jump_space)
            .setText(toXmlString(SpaceR.string.agree_jump_other_space))

        requireView().findViewById<TextView>(R.id.tv_public_jump)
            .setText(toXmlString(SpaceR.string.public_space_jump))

        requireView().findViewById<TextView>(R.id.tv_interact_shield)
            .setText(toXmlString(SpaceR.string.gender_interaction_shield))

        requireView().findViewById<TextView>(R.id.tv_gender_interact_shield)
            .setText(toXmlString(SpaceR.string.unfriendly_gender_interaction_shielding))

        requireView().findViewById<TextView>(R.id.tv_unfriendly_shield)
            .setText(toXmlString(SpaceR.string.unfriendly_gender_shielding))


        // The four gender-shield rows are shown only when the current user's gender converts to
        // exactly 0. A null gender gives null == 0, which is false, so those rows are hidden.
        if (AccountManager.getCurrentUserInfo().gender?.toInt() == 0) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_cover_sex)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<ConstraintLayout>(R.id.cl_interact_shield)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<ConstraintLayout>(R.id.cl_gender_interact_shield)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<ConstraintLayout>(R.id.cl_unfriendly_shield)
                .setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_cover_sex)
                .setVisibility(View.GONE)
            requireView().findViewById<ConstraintLayout>(R.id.cl_interact_shield)
                .setVisibility(View.GONE)
            requireView().findViewById<ConstraintLayout>(R.id.cl_gender_interact_shield)
                .setVisibility(View.GONE)
            requireView().findViewById<ConstraintLayout>(R.id.cl_unfriendly_shield)
                .setVisibility(View.GONE)
        }

        // Each block row is the same included layout with its own tv_title and tv_desc, so titles
        // are set per row by first finding the row container.
        requireView().findViewById<View>(R.id.v_see).findViewById<TextView>(R.id.tv_title)
            .setText(toXmlString(SpaceR.string.block_user_see_my_space))

        requireView().findViewById<View>(R.id.v_sub).findViewById<TextView>(R.id.tv_title)
            .setText(toXmlString(SpaceR.string.block_user_sub_my_space))

        requireView().findViewById<View>(R.id.v_comment).findViewById<TextView>(R.id.tv_title)
            .setText(toXmlString(SpaceR.string.block_user_comment_my_space))

        requireView().findViewById<View>(R.id.v_see_it).findViewById<TextView>(R.id.tv_title)
            .setText(toXmlString(SpaceR.string.block_user_see_it))


        requireView().findViewById<View>(R.id.v_black_list).findViewById<TextView>(R.id.tv_title)
            .setText(toXmlString(SpaceR.string.black_list))


        // Requested after the row titles are set. The same request is repeated by
        // refreshPrivacyList.
        privacyViewModel?.getRelationShipSetting()

        // Opens the person list for relation type 1, the same code the observer above uses for the
        // v_see count.
        requireView().findViewById<View>(R.id.v_see).setOnSingleClickListener({
            Routers.toPrivacyPersonList(requireContext(), 1)
        })


        requireView().findViewById<View>(R.id.v_sub).setOnSingleClickListener({
            Routers.toPrivacyPersonList(requireContext(), 3)
        })

        requireView().findViewById<View>(R.id.v_comment).setOnSingleClickListener({
            Routers.toPrivacyPersonList(requireContext(), 2)
        })

        requireView().findViewById<View>(R.id.v_see_it).setOnSingleClickListener({
            Routers.toPrivacyPersonList(requireContext(), 4)
        })

        requireView().findViewById<View>(R.id.v_black_list).setOnSingleClickListener({
            Routers.toPrivacyPersonList(requireContext(), 5)
        })

        // Pattern for eight switches (subscribe, show subscribers, show pv, reply, comment, copy,
        // like, show tag): turning off asks for confirmation through a handler given this fragment
        // and the dialog, while turning on is sent at once. For example, with spaceSubscribable
        // true a tap only opens the dialog, and the box and local copy are left to the handler.
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_sub).setOnClickListener {
            if (settingConfig?.spaceSubscribable == true) {
                val dialog = CenterConfirmDialog()
                dialog.setTitle(toXmlString(SpaceR.string.confirm_to_close_allow_sub))
                dialog.setSubtitle(toXmlString(SpaceR.string.confirm_to_close_allow_sub_sub_title))
                dialog.setSubtitleVisible(true)
                // The handler receives the fragment so it can reach settingViewModel and
                // settingConfig through the companion accessors.
                dialog.setResultCallback(SubscribableOffHandler(this, dialog))
                dialog.showNow(childFragmentManager, "")
            } else {
                // Sends a new SettingConfig in which only this field is assigned, rather than the
                // whole loaded config.
                settingViewModel?.updateSettingConfig(SettingConfig().apply {
                    spaceSubscribable = true
                })
                // The box is checked before the update result arrives; the result itself goes to
                // PrivacyChangedObserver.
                requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_sub)
                    .setStateChecked(true)
                // Keeps the local copy in step so the next tap takes the confirm path. If
                // settingConfig is null this assignment is skipped.
                settingConfig?.spaceSubscribable = true
            }
        }

        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_show_sub).setOnClickListener {
            if (settingConfig?.showSubscriberNum == true) {
                val dialog = CenterConfirmDialog()
                dialog.setTitle(toXmlString(SpaceR.string.confirm_to_close_allow_show_sub))
                dialog.setSubtitle(toXmlString(SpaceR.string.confirm_to_close_allow_show_sub_sub_title))
                dialog.setSubtitleVisible(true)
                dialog.setResultCallback(ShowSubscriberNumOffHandler(this, dialog))
                dialog.showNow(childFragmentManager, "")
            } else {
                settingViewModel?.updateSettingConfig(SettingConfig().apply {
                    showSubscriberNum = true
                })
                requireView().findViewById<SmoothClickCheckBox>(R.id.cb_show_sub)
                    .setStateChecked(true)
                settingConfig?.showSubscriberNum = true
            }
        }

        // Same confirm-to-turn-off pattern as above, except that turning on also posts an event
        // afterwards.
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_show_pv).setOnClickListener {

            if (settingConfig?.showPv == true) {
                val dialog = CenterConfirmDialog()
                dialog.setTitle(toXmlString(SpaceR.string.confirm_to_close_allow_show_pv))
                dialog.setSubtitle(toXmlString(SpaceR.string.confirm_to_close_allow_show_pv_sub_title))
                dialog.setSubtitleVisible(true)
                dialog.setResultCallback(ShowPvOffHandler(this, dialog))
                dialog.showNow(childFragmentManager, "")
            } else {
                settingViewModel?.updateSettingConfig(SettingConfig().apply {
                    showPv = true
                })
                requireView().findViewById<SmoothClickCheckBox>(R.id.cb_show_pv)
                    .setStateChecked(true)
                settingConfig?.showPv = true

                // "ON_PV_BANNED" is posted on the main looper one second after showPv is turned
                // on. The delay is fixed and does not wait for the update result.
                Handler(Looper.getMainLooper()).postDelayed({
                    LiveEventBus.get().with("ON_PV_BANNED").post()
                }, 1000)

            }
        }

        // cb_agree_reply toggles spaceCommentable.
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_reply).setOnClickListener {

            if (settingConfig?.spaceCommentable == true) {
                val dialog = CenterConfirmDialog()
                dialog.setTitle(toXmlString(SpaceR.string.confirm_to_close))
                dialog.setSubtitle(toXmlString(SpaceR.string.confirm_to_allow_reply_sub_title))
                dialog.setSubtitleVisible(true)
                dialog.setResultCallback(CommentableOffHandler(this, dialog))
                dialog.showNow(childFragmentManager, "")
            } else {
                settingViewModel?.updateSettingConfig(SettingConfig().apply {
                    spaceCommentable = true
                })
                requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_reply)
                    .setStateChecked(true)
                settingConfig?.spaceCommentable = true
            }
        }

        // cb_agree_comment toggles spacePostable.
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_comment)
            .setOnClickListener {
                if (settingConfig?.spacePostable == true) {
                    val dialog = CenterConfirmDialog()
                    dialog.setTitle(toXmlString(SpaceR.string.confirm_to_close))
                    dialog.setSubtitle(toXmlString(SpaceR.string.confirm_to_allow_comment_sub_title))
                    dialog.setSubtitleVisible(true)
                    dialog.setResultCallback(PostableOffHandler(this, dialog))
                    dialog.showNow(childFragmentManager, "")
                } else {
                    settingViewModel?.updateSettingConfig(SettingConfig().apply {
                        spacePostable = true
                    })
                    requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_comment)
                        .setStateChecked(true)
                    settingConfig?.spacePostable = true
                }
            }

        // Same confirm-to-turn-off pattern, for spaceCopyable.
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_copy).setOnClickListener {
            if (settingConfig?.spaceCopyable == true) {
                val dialog = CenterConfirmDialog()
                dialog.setTitle(toXmlString(SpaceR.string.confirm_to_close))
                dialog.setSubtitle(toXmlString(SpaceR.string.confirm_to_allow_copy_sub_title))
                dialog.setSubtitleVisible(true)
                dialog.setResultCallback(CopyableOffHandler(this, dialog))
                dialog.showNow(childFragmentManager, "")
            } else {
                settingViewModel?.updateSettingConfig(SettingConfig().apply {
                    spaceCopyable = true
                })
                requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_copy)
                    .setStateChecked(true)
                settingConfig?.spaceCopyable = true
            }

        }

        // Same confirm-to-turn-off pattern, for spaceLikable.
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_like).setOnClickListener {
            if (settingConfig?.spaceLikable == true) {
                val dialog = CenterConfirmDialog()
                dialog.setTitle(toXmlString(SpaceR.string.confirm_to_close))
                dialog.setSubtitle(toXmlString(SpaceR.string.confirm_to_allow_like_sub_title))
                dialog.setSubtitleVisible(true)
                dialog.setResultCallback(LikableOffHandler(this, dialog))
                dialog.showNow(childFragmentManager, "")
            } else {
                settingViewModel?.updateSettingConfig(SettingConfig().apply {
                    spaceLikable = true
                })
                requireView().findViewById<SmoothClickCheckBox>(R.id.cb_agree_like)
                    .setStateChecked(true)

                settingConfig?.spaceLikable = true
            }

        }

        // Same confirm-to-turn-off pattern, for showTag.
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_show_tag).setOnClickListener {
            if (settingConfig?.showTag == true) {

                val dialog = CenterConfirmDialog()
                dialog.setTitle(toXmlString(SpaceR.string.confirm_to_close_tag_show))
                dialog.setSubtitle(toXmlString(SpaceR.string.confirm_to_allow_show_tag))
                dialog.setSubtitleVisible(true)
                dialog.setResultCallback(ShowTagOffHandler(this, dialog))
                dialog.showNow(childFragmentManager, "")

            } else {
                settingViewModel?.updateSettingConfig(SettingConfig().apply {
                    showTag = true
                })
                requireView().findViewById<SmoothClickCheckBox>(R.id.cb_show_tag)
                    .setStateChecked(true)

                settingConfig?.showTag = true
            }
        }

        // Reversed pattern: turning spaceSharable off is immediate and turning it on goes through
        // SharableOnHandler.
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_share_pv).setOnClickListener {
            if (settingConfig?.spaceSharable == true) {
                settingViewModel?.updateSettingConfig(SettingConfig().apply {
                    spaceSharable = false
                })
                requireView().findViewById<SmoothClickCheckBox>(R.id.cb_share_pv)
                    .setStateChecked(false)

                settingConfig?.spaceSharable = false
            } else {
                val dialog = CenterConfirmDialog()
                dialog.setTitle(toXmlString(SpaceR.string.confirm_to_close_share_space))
                dialog.setSubtitle(toXmlString(SpaceR.string.confirm_to_allow_share_space))
                dialog.setSubtitleVisible(true)
                dialog.setResultCallback(SharableOnHandler(this, dialog))
                dialog.showNow(childFragmentManager, "")
            }
        }

        // Both directions need confirmation: the current value of genderInteractShielding picks
        // either the Off or the On handler, and that handler applies the change.
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_interact_shield)
            .setOnClickListener {
                if (settingConfig?.genderInteractShielding == true) {
                    val dialog = CenterConfirmDialog()
                    dialog.setTitle(toXmlString(SpaceR.string.confirm_to_close_text))
                    dialog.setSubtitle(toXmlString(SpaceR.string.close_gender_interaction_all_gender))
                    dialog.setSubtitleVisible(true)
                    dialog.setResultCallback(GenderInteractShieldOffHandler(this, dialog))
                    dialog.showNow(childFragmentManager, "")
                } else {
                    val dialog = CenterConfirmDialog()
                    dialog.setTitle(toXmlString(SpaceR.string.confirm_to_open_text))
                    dialog.setSubtitle(toXmlString(SpaceR.string.open_gender_interaction_shield_all_gender))
                    dialog.setSubtitleVisible(true)
                    dialog.setResultCallback(GenderInteractShieldOnHandler(this, dialog))
                    dialog.showNow(childFragmentManager, "")
                }
            }

        // Both directions need confirmation, for unfriendlyGenderShielding on
        // cb_unfriendly_shield.
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_unfriendly_shield)
            .setOnClickListener {
                if (settingConfig?.unfriendlyGenderShielding == true) {
                    val dialog = CenterConfirmDialog()
                    dialog.setTitle(toXmlString(SpaceR.string.confirm_to_close_text))
                    dialog.setSubtitle(toXmlString(SpaceR.string.close_gender_interaction_shield))
                    dialog.setSubtitleVisible(true)
                    dialog.setResultCallback(UnfriendlyGenderShieldOffHandler(this, dialog))
                    dialog.showNow(childFragmentManager, "")
                } else {
                    val dialog = CenterConfirmDialog()
                    dialog.setTitle(toXmlString(SpaceR.string.confirm_to_open_text))
                    dialog.setSubtitle(toXmlString(SpaceR.string.open_gender_interaction_shield))
                    dialog.setSubtitleVisible(true)
                    dialog.setResultCallback(UnfriendlyGenderShieldOnHandler(this, dialog))
                    dialog.showNow(childFragmentManager, "")
                }
            }

        // cb_gender_interact_shield toggles unfriendlyGenderInteractShielding, and both directions
        // need confirmation.
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_gender_interact_shield)
            .setOnClickListener {
                if (settingConfig?.unfriendlyGenderInteractShielding == true) {
                    val dialog = CenterConfirmDialog()
                    dialog.setTitle(toXmlString(SpaceR.string.confirm_to_close_text))
                    dialog.setSubtitle(toXmlString(SpaceR.string.close_unfriendly_gender_change))
                    dialog.setSubtitleVisible(true)
                    dialog.setResultCallback(UnfriendlyGenderInteractShieldOffHandler(this, dialog))
                    dialog.showNow(childFragmentManager, "")
                } else {
                    val dialog = CenterConfirmDialog()
                    dialog.setTitle(toXmlString(SpaceR.string.confirm_to_open_text))
                    dialog.setSubtitle(toXmlString(SpaceR.string.open_unfriendly_gender_change))
                    dialog.setSubtitleVisible(true)
                    dialog.setResultCallback(UnfriendlyGenderInteractShieldOnHandler(this, dialog))
                    dialog.showNow(childFragmentManager, "")
                }
            }

        // Reversed pattern like cb_share_pv: turning genderShielding off is immediate and turning
        // it on goes through GenderShieldOnHandler.
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_cover_sex).setOnClickListener {
            if (settingConfig?.genderShielding == true) {
                settingViewModel?.updateSettingConfig(SettingConfig().apply {
                    genderShielding = false
                })
                requireView().findViewById<SmoothClickCheckBox>(R.id.cb_cover_sex)
                    .setStateChecked(false)

                settingConfig?.genderShielding = false

                // "ON_SEX_SHIELD" is posted one second after genderShielding is turned off, and
                // only on this direct path.
                Handler(Looper.getMainLooper()).postDelayed({
                    LiveEventBus.get().with("ON_SEX_SHIELD").post()
                }, 1000)
            } else {
                val dialog = CenterConfirmDialog()
                dialog.setTitle(toXmlString(SpaceR.string.confirm_to_close_share_space))
                dialog.setSubtitle(toXmlString(SpaceR.string.confirm_to_allow_sex_shield))
                dialog.setSubtitleVisible(true)
                dialog.setResultCallback(GenderShieldOnHandler(this, dialog))
                dialog.showNow(childFragmentManager, "")
            }
        }

        // Both directions need confirmation. The current inaccessibleFromBelvaNia value picks
        // PublicJumpOffCallback or PublicJumpOnCallback.
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_public_jump).setOnClickListener {
            if (settingConfig?.inaccessibleFromBelvaNia == true) {
                val dialog = CenterConfirmDialog()
                dialog.setTitle(toXmlString(SpaceR.string.if_public_jumpable_close))
                dialog.setSubtitle(toXmlString(SpaceR.string.if_public_jump_close_text))
                dialog.setSubtitleVisible(true)
                dialog.setResultCallback(PublicJumpOffCallback(this, dialog))
                dialog.showNow(childFragmentManager, "")
            } else {
                val dialog = CenterConfirmDialog()
                dialog.setTitle(toXmlString(SpaceR.string.if_public_jumpable_open))
                dialog.setSubtitle(toXmlString(SpaceR.string.if_public_jump_open_text))
                dialog.setSubtitleVisible(true)
                dialog.setResultCallback(PublicJumpOnCallback(this, dialog))
                dialog.showNow(childFragmentManager, "")
            }
        }

        // This listener sends no update and changes neither the box nor settingConfig, so the box
        // only ever reflects the loaded spaceJumpable value.
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_jump_space).setOnClickListener {
            // 点击不改变设置
            settingConfig?.spaceJumpable == true
        }

        // Lock setup runs after the other switches and uses its own state source, UserLockManager,
        // rather than settingConfig.
        initUserCodeLock()

        // Any post on this channel reloads the block-group counts while this fragment is the
        // observing lifecycle owner, and the posted value is ignored.
        LiveEventBus.get().with("ON_REFRESH_PRIVACY_LIST").observe(
            this,
        ) {
            refreshPrivacyList(it)
        }

        // Back closes the hosting activity rather than popping this fragment.
        requireView().findViewById<ImageView>(R.id.iv_back)
            .setOnSingleClickListener({
                finishHostActivity()
            })
    }

    /**
     * Shared by the load observer, which sets it, and by every switch handler, which reads it and
     * updates single fields after immediate changes. It is null until the first config result, or
     * stays null if the stored fallback is null.
     */
    private var settingConfig: SettingConfig? = null

    /**
     * Sets the lock box and shows tv_edit_lock only while locked. It uses requireView(), so
     * calling it when the fragment has no view throws.
     */
    fun setLockState(state: Boolean) {
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_lock)
            .setStateChecked(state)
        if (state) {
            requireView().findViewById<TextView?>(R.id.tv_edit_lock)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView?>(R.id.tv_edit_lock)?.visibility = View.GONE
        }
    }

    /**
     * Reads the current lock state asynchronously, then wires the lock box and the edit link to
     * open AppLockSetDialog with a page type.
     */
    private fun initUserCodeLock() {
        // The callback uses view?. so a result arriving when the fragment has no view is dropped
        // instead of throwing, unlike the requireView() calls elsewhere.
        UserLockManager.checkIfLocked({
            if (it) {
                view?.findViewById<TextView?>(R.id.tv_edit_lock)?.visibility = View.VISIBLE
                view?.findViewById<SmoothClickCheckBox?>(R.id.cb_lock)
                    ?.applyChecked(true, false)
            } else {
                view?.findViewById<TextView?>(R.id.tv_edit_lock)?.visibility = View.GONE
                view?.findViewById<SmoothClickCheckBox?>(R.id.cb_lock)
                    ?.applyChecked(false, false)
            }
        })

        // Decides from UserLockManager.isLocked at tap time, not from the box's checked state, so
        // the two can differ without changing which dialog opens.
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_lock).setOnClickListener({
            Log.e("code", "initUserCodeLock: 请问这个时候，是不是已经枷锁了："+UserLockManager.isLocked)
            // Not locked: opens the dialog with code_page_type 1; locked: opens it with
            // code_page_type 3.
            if (!UserLockManager.isLocked) {
                // 当前未设置密码

                AppLockSetDialog().apply {

                    // The Bundle is created and filled before showNow, so the dialog's arguments
                    // are in place when it is shown.
                    arguments = Bundle()
                    arguments?.putInt("code_page_type", 1)

                }.showNow(childFragmentManager, "")


            } else {
                AppLockSetDialog().apply {
                    arguments = Bundle()
                    arguments?.putInt("code_page_type", 3)

                }.showNow(childFragmentManager, "")

            }

        })

        // The edit link opens the same dialog with code_page_type 4. It is only visible while
        // locked, as set by initUserCodeLock and setLockState.
        requireView().findViewById<TextView>(R.id.tv_edit_lock).setOnSingleClickListener({

            AppLockSetDialog().apply {

                arguments = Bundle()
                arguments?.putInt("code_page_type", 4)

            }.showNow(childFragmentManager, "")

        })
    }

    /**
     * Ignores the event payload and simply re-requests the block groups; the observer in
     * onViewReady then updates the five rows.
     */
    private fun refreshPrivacyList(it: Any?) {
        privacyViewModel?.getRelationShipSetting()
    }

    /**
     * These accessors expose the two private fields to classes outside the fragment, such as the
     * confirm handlers built above, without making the fields public.
     */
    companion object {
        /** The view model that sends this page's setting changes, for its confirm handlers. */
        fun getSettingViewModel(fragment: UserPrivacySettingFragment): HomeViewModel? = fragment.settingViewModel

        /** This page's copy of the settings (null until loaded), for its confirm handlers. */
        fun getSettingConfig(fragment: UserPrivacySettingFragment): SettingConfig? = fragment.settingConfig
    }
}
