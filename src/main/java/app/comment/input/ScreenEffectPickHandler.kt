/*
 * Handles a screen effect picked in JalmeRioDialog2: VIP-only effects the user lacks open the
 * privilege dialog, and other unowned effects show a toast on the dialog. An owned effect's id is
 * passed to setScreenAnim before the effect is shown on EditPzoneFragment and the dialog closes.
 */
package app.comment.input

import com.valtemex.melody.api.restapi.model.ScreenEffectBean
import app.comment.input.EditPzoneFragment
import com.valtemex.melody.utils.extension.showToast
import app.jalmerio.JalmeRioDialog2
import com.pelroza.space.R

class ScreenEffectPickHandler(
    private val fragment: EditPzoneFragment,
    private val dialog: JalmeRioDialog2
) : (ScreenEffectBean.EffectBean) -> Unit {
    override fun invoke(effect: ScreenEffectBean.EffectBean) {
        onScreenEffectPicked(effect)
    }

    private fun onScreenEffectPicked(effect: ScreenEffectBean.EffectBean) {
        if (effect.vipLevel > 0 && !effect.owned) {
            fragment.showPrivilegeDialogFor(dialog.getString(R.string.screen_anim_only_for_vip), 10)
        } else if (!effect.owned) {
            dialog.showToast(dialog.getString(R.string.don_t_have_click_go_to_see))
        } else {
            fragment.setScreenAnim(effect.id)
            fragment.showScreenAnimFor(effect)
            dialog.dismissAllowingStateLoss()
        }
    }
}
