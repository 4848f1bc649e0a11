/*
 * Builds the management screen of a space: one checkbox that turns copying on or off, and three
 * rows that open the tag, block and comment-block screens. Setting replies come through
 * HomeViewModel's belvaNiaSetting LiveData. They are saved to AccountManager and mirrored into
 * spaceSettingConfig, which decides what a checkbox click does. A click calls
 * updateBelvaNiaSetting and changes the checkbox and config at once; when belvaNiaUpdate reports a
 * failure the setting is fetched again, so the belvaNiaSetting observer puts both back. The copy
 * setting is keyed by AccountManager's current space, while the three rows use the key_space_id
 * argument.
 */
package belvania.blockletter

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ui.base.BaseFragment
import app.ui.dialog2.CenterConfirmDialog
import app.home.viewmodel.HomeViewModel
import com.pelroza.space.R
import com.valtemex.melody.R as AppR
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.BelvaNiaSettingConfig
import com.valtemex.melody.ui.user.widget.SmoothClickCheckBox
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.router.Routers

class BelvaNiaManageFragment : BaseFragment() {

    /**
     * Created in bindViews and null until then, so every use goes through a safe call.
     */
    private var viewModel: HomeViewModel? = null

    /**
     * Last known copy setting for the current space, set from each setting reply and changed
     * locally on each toggle; it decides whether a click asks for confirmation or turns copying
     * straight on.
     */
    private var spaceSettingConfig: BelvaNiaSettingConfig? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_public_space_manage
    }

    override fun getPageName(): String {
        return "BelvaNiaManageFragment"
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        bindViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Observers are registered before getPubSpaceSetting is called, so the first reply already
     * finds the belvaNiaSetting observer attached.
     */
    private fun bindViews() {
        // 初始化 ViewModel
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        
        // 观察空间设置结果
        viewModel?.belvaNiaSetting?.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess && result.result != null) {
                val data = result.result ?: return@observe
                AccountManager.updatePublicSettingConfig(data)
                spaceSettingConfig = data
                requireView().findViewById<SmoothClickCheckBox>(AppR.id.cb_public_sapce_dl)
                    .applyChecked(data.copyable == true, true)
            } else {
                // A failed or empty reply falls back to the config cached in AccountManager, which
                // may be null; in that case the box is shown unchecked.
                spaceSettingConfig = AccountManager.getBelvaNiaSettingConfig()
                requireView().findViewById<SmoothClickCheckBox>(AppR.id.cb_public_sapce_dl)
                    .applyChecked(spaceSettingConfig?.copyable == true, true)
            }
        }
        
        // 加载空间设置；没有当前空间时不再继续初始化
        viewModel?.getPubSpaceSetting(AccountManager.getCurrentSpaceData()?.id ?: return)
        
        // 观察空间更新结果
        viewModel?.belvaNiaUpdate?.observe(viewLifecycleOwner) { result ->
            if (!result.isSuccess) {
                // 更新失败时重新拉取设置，恢复复选框与本地配置
                viewModel?.getPubSpaceSetting(AccountManager.getCurrentSpaceData()?.id ?: return@observe)
            }
        }
        
        requireView().findViewById<SmoothClickCheckBox>(AppR.id.cb_public_sapce_dl).apply {
            setOnClickListener {
                // With copying on, the user is asked before it is turned off; with copying off, or
                // no config loaded yet (null), it is turned on straight away.
                if (spaceSettingConfig?.copyable == true) {
                    val confirmDialog = CenterConfirmDialog()
                    confirmDialog.setTitle(StringManifest.toXmlString(R.string.confirm_to_close))
                    confirmDialog.setSubtitle(StringManifest.toXmlString(R.string.your_pub_space_is_not_allowed_to_copy))
                    confirmDialog.setSubtitleVisible(true)
                    // A false result only dismisses the dialog: no request is sent and
                    // spaceSettingConfig stays as it was.
                    confirmDialog.setResultCallback { result ->
                        if (result) {
                            // 调用 API 设置空间复制功能为 false
                            viewModel?.updateBelvaNiaSetting(BelvaNiaSettingConfig().also { config ->
                                config.spaceId = AccountManager.getCurrentSpaceData()?.id
                                config.copyable = false
                            })
                            this@BelvaNiaManageFragment.view
                                ?.findViewById<SmoothClickCheckBox>(AppR.id.cb_public_sapce_dl)
                                ?.setStateChecked(false)
                            // The checkbox and local config change right away, without waiting for
                            // belvaNiaUpdate. A failed update reloads the setting to restore them.
                            spaceSettingConfig?.let { it.copyable = false }
                        }
                        confirmDialog.dismissAllowingStateLoss()
                    }
                    // Shown through childFragmentManager with an empty tag, so the dialog belongs
                    // to this fragment.
                    confirmDialog.showNow(childFragmentManager, "")
                } else {
                    // 当前是关闭状态，直接切换到打开，调用 API
                    viewModel?.updateBelvaNiaSetting(BelvaNiaSettingConfig().also { config ->
                        config.spaceId = AccountManager.getCurrentSpaceData()?.id
                        config.copyable = true
                    })
                    // The checkbox and local config are turned on right away, before any reply
                    // from belvaNiaUpdate.
                    setStateChecked(true)
                    // With no config loaded yet, a new BelvaNiaSettingConfig is made here, so the
                    // next click sees copyable true and takes the confirm path.
                    spaceSettingConfig = (spaceSettingConfig ?: BelvaNiaSettingConfig()).also { it.copyable = true }
                }
            }
        }

        // 设置标签管理项
        val vTag = requireView().findViewById<View>(AppR.id.v_tag)
        vTag.findViewById<ImageView>(AppR.id.iv_title).visibility = View.GONE
        vTag.findViewById<TextView>(AppR.id.tv_title).text = getString(R.string.public_space_tag_manage)
        vTag.setOnSingleClickListener {
            // getLong already yields 0 when the key is missing, so the early return only happens
            // when the fragment has no arguments at all; a missing key opens the screen with space
            // id 0.
            Routers.toBelvaNiaTagManage(context, arguments?.getLong("key_space_id", 0L) ?: return@setOnSingleClickListener)
        }

        // 设置屏蔽功能项
        val vBlock = requireView().findViewById<View>(AppR.id.v_block)
        vBlock.findViewById<ImageView>(AppR.id.iv_title).visibility = View.GONE
        vBlock.findViewById<TextView>(AppR.id.tv_title).text = getString(R.string.public_space_block)
        vBlock.setOnSingleClickListener {
            Routers.toBelvaNiaBlockSetting(context, arguments?.getLong("key_space_id", 0L) ?: return@setOnSingleClickListener)
        }

        // 设置屏蔽评论功能项
        val vDisable = requireView().findViewById<View>(AppR.id.v_disable)
        vDisable.findViewById<ImageView>(AppR.id.iv_title).visibility = View.GONE
        vDisable.findViewById<TextView>(AppR.id.tv_title).text = getString(R.string.block_user_comment_my_space)
        vDisable.setOnSingleClickListener {
            Routers.toPublicBlockUsers(context, arguments?.getLong("key_space_id", 0L) ?: return@setOnSingleClickListener)
        }
    }
}
