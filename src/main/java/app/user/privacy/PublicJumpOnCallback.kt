/*
 * Handles the answer from a CenterConfirmDialog. On confirm it asks the fragment's settings view
 * model to update with a new SettingConfig whose inaccessibleFromBelvaNia is true. It then checks
 * cb_public_jump and writes true into the config returned by getSettingConfig.
 */
package app.user.privacy

import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.SettingConfig
import com.valtemex.melody.ui.user.widget.SmoothClickCheckBox
import app.ui.dialog2.CenterConfirmDialog

class PublicJumpOnCallback(fragment: UserPrivacySettingFragment, dialog: CenterConfirmDialog) : (Boolean) -> Unit {
    private val fragment = fragment
    private val dialog = dialog

    override fun invoke(isConfirm: Boolean) {
        if (isConfirm) {
            UserPrivacySettingFragment.getSettingViewModel(fragment)?.updateSettingConfig(
                SettingConfig().apply {
                    this.inaccessibleFromBelvaNia = true
                }
            )
            // Each update is null-checked on its own, so without a view only the request and the
            // stored config change.
            fragment.view?.findViewById<SmoothClickCheckBox>(ViewIds.cb_public_jump)?.setStateChecked(true)
            UserPrivacySettingFragment.getSettingConfig(fragment)?.inaccessibleFromBelvaNia = true
        }
        // Runs for both answers, so declining also closes the dialog.
        dialog.dismissAllowingStateLoss()
    }
}
