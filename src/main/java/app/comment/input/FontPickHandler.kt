/*
 * Handles a font tapped in FontChooseDialog, gating it by VIP level and ownership; unlike the
 * other pick handlers here, an owned font is stored and applied on EditPzoneFragment but the
 * dialog stays open.
 */
package app.comment.input

import com.valtemex.melody.api.restapi.model.FontListBean
import app.comment.input.EditPzoneFragment
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import app.ui.dialog2.FontChooseDialog
import com.pelroza.space.R

class FontPickHandler(
    private val fragment: EditPzoneFragment,
    private val dialog: FontChooseDialog
) : (FontListBean.FontBean) -> Unit {
    override fun invoke(font: FontListBean.FontBean) {
        onFontPicked(font)
    }

    private fun onFontPicked(font: FontListBean.FontBean) {
        if (font.vipLevel > 0 && !font.owned) {
            fragment.showPrivilegeDialogFor(StringManifest.toXmlString(R.string.font_style_only_for_vip), 6)
        } else if (!font.owned) {
            // The message comes from the dialog's own resources through getString, not from
            // StringManifest.
            dialog.showToast(dialog.getString(R.string.don_t_have_font_go_to_see))
        } else {
            fragment.setFont(font)
            fragment.updateFontStyle(font)
        }
    }
}
