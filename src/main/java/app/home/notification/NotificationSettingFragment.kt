/*
 * Shows and edits the account's notification preferences: seven on/off categories, which are saved
 * to the server, and a pop-up style, which is stored only locally. onViewReady first fills the
 * check boxes from the cached AccountManager.settingConfig and the style label from KVPrefs, then
 * installs the click handlers. A tap flips its box at once and passes the box's new state to
 * toggleNotice. toggleNotice sends a one-field SettingConfig through settingViewModel and copies
 * the value into the cached config on success. On failure, revertNotice puts the box back.
 * noticeStyle mirrors the stored style value so the chooser dialog can open with the current
 * choice.
 */
package app.home.notification

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.home.viewmodel.HomeViewModel
import app.home.viewmodel.NotificationViewModel
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.SettingConfig
import com.valtemex.melody.ui.user.widget.SmoothClickCheckBox
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.StringManifest
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationSettingFragment : BaseFragment() {

    /**
     * Created lazily on first access by a ViewModelProvider scoped to this fragment. Only
     * toggleNotice uses it. If building the delegate throws, a delegate that constructs
     * HomeViewModel through reflection is used instead.
     */
    private val settingViewModel by try {
        lazy {
            ViewModelProvider(this).get(HomeViewModel::class.java)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        lazy { HomeViewModel::class.java.newInstance() }
    }

    /**
     * Resolved in the same way as settingViewModel, but for NotificationViewModel.
     */
    private val reminderViewModel by try {
        lazy {
            ViewModelProvider(this).get(NotificationViewModel::class.java)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        lazy { NotificationViewModel::class.java.newInstance() }
    }

    /**
     * Holds 1 or 2, matching the KVPrefs value under KEY_NOTIFICATION_STYLE. It starts at 1 and is
     * overwritten by bindCheckBox and by the dialog actions.
     */
    private var noticeStyle = 1

    private fun onUpdateDone() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_notification_setting
    }

    override fun getPageName(): String {
        return "NotificationSettingFragment"
    }

    /**
     * The saved states are applied before any click listener exists, so setting the initial values
     * cannot start a request.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        bindCheckBox()
        bindClickListener()
    }

    private fun bindCheckBox() {
        // A null cached config leaves every category checked, because each field falls back to
        // true. A null field inside a present config is treated the same way.
        val config = AccountManager.settingConfig
        requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_offical).applyChecked(
            config?.officialNoti ?: true,
            false
        )
        requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_subscribe).applyChecked(
            config?.subscribeNoti ?: true,
            false
        )
        requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_comment).applyChecked(
            config?.commentNoti ?: true,
            false
        )
        requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_leave_msg).applyChecked(
            config?.postNoti ?: true,
            false
        )
        requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_like).applyChecked(
            config?.likeNoti ?: true,
            false
        )
        requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_at).applyChecked(
            config?.atNoti ?: true,
            false
        )
        requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_question).applyChecked(
            config?.questionNoti ?: true,
            false
        )

        // Defaults to 1 when nothing is stored. Only 1 shows the wave label; any other value, such
        // as the 2 written by topPopAction, shows top_pop.
        val style = KVPrefs.getInt("KEY_NOTIFICATION_STYLE", 1)
        noticeStyle = style
        if (style == 1) requireView().findViewById<TextView>(
            ViewIds.tv_style_desc
        ).text = StringManifest.toXmlString(R.string.wave)
        else requireView().findViewById<TextView>(ViewIds.tv_style_desc).text =
            StringManifest.toXmlString(R.string.top_pop)
    }

    private fun bindClickListener() {
        // 官方消息
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_offical).setOnSingleClickListener {
            // The row and the box itself run the same handler body. toggle() changes the box
            // before any request is made, so the UI updates immediately and is undone only if the
            // update fails.
            val newStatus = requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_offical).toggle()
            toggleNotice(0, newStatus)
        }
        requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_offical).setOnClickListener {
            val newStatus = requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_offical).toggle()
            toggleNotice(0, newStatus)
        }

        // 关注通知
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_subscribe).setOnSingleClickListener {
            val newStatus = requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_subscribe).toggle()
            // Code 1 links subscribeNoti in toggleNotice with cb_subscribe in revertNotice. Each
            // pair of handlers must pass the same code for a failed update to reset the correct
            // box.
            toggleNotice(1, newStatus)
        }
        requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_subscribe).setOnClickListener {
            val newStatus = requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_subscribe).toggle()
            toggleNotice(1, newStatus)
        }
        // 评论通知
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_comment).setOnSingleClickListener {
            val newStatus = requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_comment).toggle()
            toggleNotice(2, newStatus)
        }
        requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_comment).setOnClickListener {
            val newStatus = requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_comment).toggle()
            toggleNotice(2, newStatus)
        }
        // 留言
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_leave_msg_notification).setOnSingleClickListener {
            // Code 3 saves postNoti and reverts cb_leave_msg. The row id here is
            // cl_leave_msg_notification, a different name pattern from the other rows.
            val newStatus = requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_leave_msg).toggle()
            toggleNotice(3, newStatus)
        }
        requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_leave_msg).setOnClickListener {
            val newStatus = requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_leave_msg).toggle()
            toggleNotice(3, newStatus)
        }

        // 点赞消息
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_like).setOnSingleClickListener {
            val newStatus = requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_like).toggle()
            toggleNotice(4, newStatus)
        }
        requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_like).setOnClickListener {
            val newStatus = requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_like).toggle()
            toggleNotice(4, newStatus)
        }
        // at我的消息
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_at).setOnSingleClickListener {
            val newStatus = requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_at).toggle()
            toggleNotice(5, newStatus)
        }
        requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_at).setOnClickListener {
            val newStatus = requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_at).toggle()
            toggleNotice(5, newStatus)
        }

        // 问答
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_question).setOnSingleClickListener {
            val newStatus = requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_question).toggle()
            toggleNotice(6, newStatus)
        }
        requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_question).setOnClickListener {
            val newStatus = requireView().findViewById<SmoothClickCheckBox>(ViewIds.cb_question).toggle()
            toggleNotice(6, newStatus)
        }

        // 消息弹出方式
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_style).setOnSingleClickListener {
            // A new dialog is built for each tap, seeded with the current noticeStyle so it can
            // mark the active choice.
            val dialog = NotiStyleChooseDialog()
            dialog.selectedStyle = noticeStyle
            // Each action updates the field, the label and KVPrefs together, then closes the
            // dialog. The style is never sent through settingViewModel.
            dialog.topPopAction = {
                noticeStyle = 2
                requireView().findViewById<TextView>(ViewIds.tv_style_desc).text =
                    StringManifest.toXmlString(R.string.top_pop)
                KVPrefs.putInt("KEY_NOTIFICATION_STYLE", 2)
                dialog.dismissAllowingStateLoss()
            }
            dialog.vibrateAction = {
                noticeStyle = 1
                requireView().findViewById<TextView>(ViewIds.tv_style_desc).text =
                    StringManifest.toXmlString(R.string.wave)
                KVPrefs.putInt("KEY_NOTIFICATION_STYLE", 1)
                dialog.dismissAllowingStateLoss()
            }
            // showNow adds the dialog synchronously to this fragment's child manager, so its
            // lifetime is tied to this fragment.
            dialog.showNow(childFragmentManager, "")
        }
    }

    /**
     * 修改设置
     */
    private fun toggleNotice(type: Int, newStatus: Boolean) {
        // Each request is sent from its own coroutine on the main dispatcher, so it is not tied to
        // this fragment's lifecycle. The type code selects the field: 0 official, 1 subscribe, 2
        // comment, 3 post, 4 like, 5 at, 6 question. Any other code does nothing. A thrown
        // request error reverts the box like a failed result.
        CoroutineScope(Dispatchers.Main).launch(CoroutineExceptionHandler { _, _ -> revertNotice(type, newStatus) }) {
            // Every branch follows the same three steps: build a partial config, check isSuccess,
            // then either write the cache or revert the box. The code passed to revertNotice
            // always equals the branch's own type.
            when (type) {
                0 -> {
                    // Only officialNoti is assigned on a fresh SettingConfig; the cached config is
                    // not copied into the request.
                    val config = SettingConfig()
                    config.officialNoti = newStatus
                    // The cache is written only after a successful result. The cached
                    // settingConfig therefore never receives a value from this screen that the
                    // update did not confirm.
                    val result = settingViewModel.updateSettingConfigSync(config)
                    if (result.isSuccess) {
                        // If no config is cached, the safe call skips this write, but the box
                        // keeps the new state because the update succeeded.
                        AccountManager.settingConfig?.officialNoti = newStatus
                        onUpdateDone()
                    } else revertNotice(0, newStatus)
                }

                1 -> {
                    val config = SettingConfig()
                    config.subscribeNoti = newStatus
                    val result = settingViewModel.updateSettingConfigSync(config)
                    if (result.isSuccess) {
                        AccountManager.settingConfig?.subscribeNoti = newStatus
                        onUpdateDone()
                    } else revertNotice(1, newStatus)
                }

                2 -> {
                    val config = SettingConfig()
                    config.commentNoti = newStatus
                    val result = settingViewModel.updateSettingConfigSync(config)
                    if (result.isSuccess) {
                        AccountManager.settingConfig?.commentNoti = newStatus
                        onUpdateDone()
                    } else revertNotice(2, newStatus)
                }

                3 -> {
                    val config = SettingConfig()
                    config.postNoti = newStatus
                    val result = settingViewModel.updateSettingConfigSync(config)
                    if (result.isSuccess) {
                        // Logs at error level on a successful update of this category; it is the
                        // only branch that logs.
                        Log.e("dodo", "update: 回复4")
                        AccountManager.settingConfig?.postNoti = newStatus
                        onUpdateDone()
                    } else revertNotice(3, newStatus)
                }

                4 -> {
                    val config = SettingConfig()
                    config.likeNoti = newStatus
                    val result = settingViewModel.updateSettingConfigSync(config)
                    if (result.isSuccess) {
                        AccountManager.settingConfig?.likeNoti = newStatus
                        onUpdateDone()
                    } else revertNotice(4, newStatus)
                }

                5 -> {
                    val config = SettingConfig()
                    config.atNoti = newStatus
                    val result = settingViewModel.updateSettingConfigSync(config)
                    if (result.isSuccess) {
                        AccountManager.settingConfig?.atNoti = newStatus
                        onUpdateDone()
                    } else revertNotice(5, newStatus)
                }

                6 -> {
                    val config = SettingConfig()
                    config.questionNoti = newStatus
                    val result = settingViewModel.updateSettingConfigSync(config)
                    if (result.isSuccess) {
                        AccountManager.settingConfig?.questionNoti = newStatus
                        onUpdateDone()
                    } else revertNotice(6, newStatus)
                }

            }

        }
    }

    /**
     * Puts one check box back to the state it had before the tap. It is called both for
     * unsuccessful results and from the coroutine's exception handler.
     */
    private fun revertNotice(type: Int, newStatus: Boolean) {
        // Uses the same 0–6 codes as toggleNotice. For any other code, the function returns
        // without touching the view.
        val id = when (type) {
            0 -> ViewIds.cb_offical
            1 -> ViewIds.cb_subscribe
            2 -> ViewIds.cb_comment
            3 -> ViewIds.cb_leave_msg
            4 -> ViewIds.cb_like
            5 -> ViewIds.cb_at
            6 -> ViewIds.cb_question
            else -> return
        }
        // Sets !newStatus: if a box was switched on (true) and the update fails, it is set back to
        // false. The safe call on view makes this do nothing when the fragment's view is gone,
        // since the coroutine can finish after that point.
        view?.findViewById<SmoothClickCheckBox>(id)?.applyChecked(!newStatus, false)
    }

    /**
     * Only delegates to super. Coroutines started by toggleNotice are not cancelled here, which is
     * why revertNotice reads the view with a safe call.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
