package app.user.privacy

import app.ui.dialog2.CenterConfirmDialog
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.SettingConfig
import com.valtemex.melody.ui.user.widget.SmoothClickCheckBox

/**
 * Confirm handler for turning the interaction shield against unfriendly users off.
 * On confirm the change is sent, the box is set and the page's copy of the settings follows;
 * cancel only closes the dialog.
 */
class UnfriendlyGenderInteractShieldOffHandler(
    private val fragment: UserPrivacySettingFragment,
    private val dialog: CenterConfirmDialog
) : (Boolean) -> Unit {

    override fun invoke(isConfirm: Boolean) {
        if (isConfirm) {
            UserPrivacySettingFragment.getSettingViewModel(fragment)?.updateSettingConfig(
                SettingConfig().apply {
                    unfriendlyGenderInteractShielding = false
                }
            )
            fragment.view?.findViewById<SmoothClickCheckBox>(ViewIds.cb_gender_interact_shield)?.setStateChecked(false)
            UserPrivacySettingFragment.getSettingConfig(fragment)?.unfriendlyGenderInteractShielding = false

        }
        dialog.dismissAllowingStateLoss()
    }
}
