package app.comment.input

import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.ClickEffectBean
import app.jalmerio.JalmeRioDialog
import com.valtemex.melody.utils.extension.showToast

class EffectSelectHandler(
    private val fragment: DorsaRenInputDialog,
    private val styleDialog: JalmeRioDialog
) {
    fun onEffectSelected(effect: ClickEffectBean.EffectBean) {
        // Unowned VIP effects must be caught here before the plain ownership check, or they would
        // get the generic toast instead of the VIP prompt.
        if (effect.vipLevel > 0 && !effect.owned) {
            val desc = styleDialog.getString(R.string.click_anim_only_for_vip)
            fragment.showClickAnimFor(desc, 9)
        }
        else if (!effect.owned) {
            val toast = styleDialog.getString(R.string.don_t_have_click_go_to_see)
            styleDialog.showToast(toast)
        }
        else {
            // Only an owned effect is applied, and the style dialog closes only in this case.
            fragment.setEffect(effect.id)
            fragment.showEffectInfo(effect)
            styleDialog.dismissAllowingStateLoss()
        }
    }
}
