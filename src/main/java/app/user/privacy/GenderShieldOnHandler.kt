package app.user.privacy

import android.os.Handler
import android.os.Looper
import app.ui.dialog2.CenterConfirmDialog
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.SettingConfig
import com.valtemex.melody.ui.user.widget.SmoothClickCheckBox
import com.valtemex.melody.utils.liveeventbus.LiveEventBus

/**
 * Confirm handler for turning the gender shield on.
 * On confirm the change is sent, the box is set and the page's copy of the settings follows;
 * cancel only closes the dialog.
 */
class GenderShieldOnHandler(
    private val fragment: UserPrivacySettingFragment,
    private val dialog: CenterConfirmDialog
) : (Boolean) -> Unit {

    override fun invoke(isConfirm: Boolean) {
        if (isConfirm) {
            UserPrivacySettingFragment.getSettingViewModel(fragment)?.updateSettingConfig(
                SettingConfig().apply {
                    genderShielding = true
                }
            )
            fragment.view?.findViewById<SmoothClickCheckBox>(ViewIds.cb_cover_sex)?.setStateChecked(true)
            UserPrivacySettingFragment.getSettingConfig(fragment)?.genderShielding = true
            // Lists showing this content reload once the change has had time to reach the server.
            Handler(Looper.getMainLooper()).postDelayed({
                LiveEventBus.get().with("ON_SEX_SHIELD").post()
            }, 1000)
        }
        dialog.dismissAllowingStateLoss()
    }
}
