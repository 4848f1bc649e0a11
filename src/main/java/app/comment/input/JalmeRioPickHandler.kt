/*
 * Handles a JalmeRioBean picked in ChooseJalmeRioDialog as a plain callback: VIP-only items the
 * user lacks open the privilege dialog, other unowned items show a toast on the dialog, and owned
 * ones are applied and close it.
 */
package app.comment.input

import com.valtemex.melody.api.restapi.model.JalmeRioBean
import app.comment.input.EditPzoneFragment
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import app.jalmerio.ChooseJalmeRioDialog
import com.pelroza.space.R

class JalmeRioPickHandler(
    private val fragment: EditPzoneFragment,
    private val dialog: ChooseJalmeRioDialog
) : (JalmeRioBean) -> Unit {
    override fun invoke(jalmeRio: JalmeRioBean) {
        onJalmeRioPicked(jalmeRio)
    }

    private fun onJalmeRioPicked(jalmeRio: JalmeRioBean) {
        if (jalmeRio.vipLevel > 0 && !jalmeRio.owned) {
            fragment.showPrivilegeDialogFor(StringManifest.toXmlString(R.string.like_style_only_for_vip), 8)
        } else if (!jalmeRio.owned) {
            dialog.showToast(StringManifest.toXmlString(R.string.don_t_have_like_go_to_see))
        } else {
            // The id is passed both on its own and inside the bean.
            fragment.showJalmeRioFor(jalmeRio.id, jalmeRio)
            dialog.dismissAllowingStateLoss()
        }
    }
}
