package app.user.privacy

import app.ui.dialog2.CenterConfirmDialog
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.SettingConfig
import com.valtemex.melody.ui.user.widget.SmoothClickCheckBox

/**
 * Confirm handler for hiding the posts' tags.
 * On confirm the change is sent, the box is set and the page's copy of the settings follows;
 * cancel only closes the dialog.
 */
class ShowTagOffHandler(
    private val fragment: UserPrivacySettingFragment,
    private val dialog: CenterConfirmDialog
) : (Boolean) -> Unit {

    override fun invoke(isConfirm: Boolean) {
        if (isConfirm) {
            UserPrivacySettingFragment.getSettingViewModel(fragment)?.updateSettingConfig(
                SettingConfig().apply {
                    showTag = false
                }
            )
            fragment.view?.findViewById<SmoothClickCheckBox>(ViewIds.cb_show_tag)?.setStateChecked(false)
            UserPrivacySettingFragment.getSettingConfig(fragment)?.showTag = false

        }
        dialog.dismissAllowingStateLoss()
    }
}
