/*
 * Reacts to a frame tapped in AvatarFrameDialog as a plain (AvatarFrameBean) -> Unit callback;
 * only an owned frame reaches EditPzoneFragment and closes the dialog.
 */
package app.comment.input

import com.valtemex.melody.api.restapi.model.AvatarFrameBean
import app.comment.input.EditPzoneFragment
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import app.jalmerio.AvatarFrameDialog
import com.pelroza.space.R

class AvatarFramePickHandler(
    private val fragment: EditPzoneFragment,
    private val dialog: AvatarFrameDialog
) : (AvatarFrameBean) -> Unit {
    override fun invoke(frame: AvatarFrameBean) {
        onAvatarFramePicked(frame)
    }

    private fun onAvatarFramePicked(frame: AvatarFrameBean) {
        // This check runs first, so an unowned frame with vipLevel 0 falls through to the toast,
        // while one with vipLevel 1 opens the privilege dialog instead.
        if (frame.vipLevel > 0 && !frame.owned) {
            fragment.showPrivilegeDialogFor(StringManifest.toXmlString(R.string.bg_avatar_frame_only_for_vip), 11)
        } else if (!frame.owned) {
            dialog.showToast(StringManifest.toXmlString(R.string.don_t_have_avatar_frame_to_see))
        } else {
            fragment.showAvatarFrameFor(frame)
            dialog.dismissAllowingStateLoss()
        }
    }
}
