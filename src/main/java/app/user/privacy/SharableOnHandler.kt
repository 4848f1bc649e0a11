package app.user.privacy

import app.ui.dialog2.CenterConfirmDialog
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.SettingConfig
import com.valtemex.melody.ui.user.widget.SmoothClickCheckBox

/**
 * Confirm handler for letting others share the space.
 * On confirm the change is sent, the box is set and the page's copy of the settings follows;
 * cancel only closes the dialog.
 */
class SharableOnHandler(
    private val fragment: UserPrivacySettingFragment,
    private val dialog: CenterConfirmDialog
) : (Boolean) -> Unit {

    override fun invoke(isConfirm: Boolean) {
        if (isConfirm) {
            UserPrivacySettingFragment.getSettingViewModel(fragment)?.updateSettingConfig(
                SettingConfig().apply {
                    spaceSharable = true
                }
            )
            fragment.view?.findViewById<SmoothClickCheckBox>(ViewIds.cb_share_pv)?.setStateChecked(true)
            UserPrivacySettingFragment.getSettingConfig(fragment)?.spaceSharable = true

        }
        dialog.dismissAllowingStateLoss()
    }
}
