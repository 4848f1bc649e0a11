package app.user.privacy

import app.ui.dialog2.CenterConfirmDialog
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.SettingConfig
import com.valtemex.melody.ui.user.widget.SmoothClickCheckBox

/**
 * Confirm handler for no longer letting others like the space's posts.
 * On confirm the change is sent, the box is set and the page's copy of the settings follows;
 * cancel only closes the dialog.
 */
class LikableOffHandler(
    private val fragment: UserPrivacySettingFragment,
    private val dialog: CenterConfirmDialog
) : (Boolean) -> Unit {

    override fun invoke(isConfirm: Boolean) {
        if (isConfirm) {
            UserPrivacySettingFragment.getSettingViewModel(fragment)?.updateSettingConfig(
                SettingConfig().apply {
                    spaceLikable = false
                }
            )
            fragment.view?.findViewById<SmoothClickCheckBox>(ViewIds.cb_agree_like)?.setStateChecked(false)
            UserPrivacySettingFragment.getSettingConfig(fragment)?.spaceLikable = false

        }
        dialog.dismissAllowingStateLoss()
    }
}
