/*
 * Handles a post background card chosen in ChoosePostBackgroundDialog as a (PostBgCardBean) ->
 * Unit callback, sorting cards by VIP level and ownership before anything is applied.
 */
package app.comment.input

import com.valtemex.melody.api.restapi.model.PostBgCardBean
import app.comment.input.EditPzoneFragment
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import app.jalmerio.ChoosePostBackgroundDialog
import com.pelroza.space.R

class BgCardPickHandler(
    private val fragment: EditPzoneFragment,
    private val dialog: ChoosePostBackgroundDialog
) : (PostBgCardBean) -> Unit {
    override fun invoke(card: PostBgCardBean) {
        onBgCardPicked(card)
    }

    private fun onBgCardPicked(card: PostBgCardBean) {
        if (card.vipLevel > 0 && !card.owned) {
            fragment.showPrivilegeDialogFor(StringManifest.toXmlString(R.string.bg_style_only_for_vip), 7)
        } else if (!card.owned) {
            dialog.showToast(StringManifest.toXmlString(R.string.don_t_have_bg_go_to_see))
        } else {
            // Only owned cards get here; the fragment receives both the card's image and id, and
            // dismissAllowingStateLoss lets the dialog close even after the host has saved its
            // state.
            fragment.updatePostBg(card.image, card.id)
            dialog.dismissAllowingStateLoss()
        }
    }
}
