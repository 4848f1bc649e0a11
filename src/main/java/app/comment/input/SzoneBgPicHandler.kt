/*
 * Applies a server cover to EditPzoneFragment: both previews load bgPic, then the fragment gets
 * the cover id as a Long, the URL, a changed flag and a reset local path.
 */
package app.comment.input

import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.SzoneCoverListBean
import app.comment.input.EditPzoneFragment
import com.valtemex.melody.utils.extension.loadImage

class SzoneBgPicHandler(
    private val fragment: EditPzoneFragment
) : (SzoneCoverListBean.SzoneBgPicBean) -> Unit {
    override fun invoke(bgPicBean: SzoneCoverListBean.SzoneBgPicBean) {
        applyBgPic(bgPicBean)
    }

    private fun applyBgPic(bgPicBean: SzoneCoverListBean.SzoneBgPicBean) {
        val bgPic = bgPicBean.bgPic
        val postBg =
            fragment.view?.findViewById<ShapeableImageView>(com.valtemex.melody.R.id.iv_preview)
        // findViewById yields null when the fragment has no view or lacks that id, so each image
        // load is skipped on its own.
        if (postBg != null) {
            postBg.loadImage(bgPic, R.drawable.shape_cover_placeholder)
        }
        val postBgSmall =
            fragment.view?.findViewById<ShapeableImageView>(com.valtemex.melody.R.id.iv_preview_small)
        if (postBgSmall != null) {
            postBgSmall.loadImage(bgPic, R.drawable.shape_cover_placeholder)
        }

        fragment.setSelectedPostBgId(bgPicBean.id.toLong())
        fragment.postBgUrl = bgPic
        fragment.setCoverChanged(true)
        // Because this is set after the id and URL, it replaces any path stored earlier by
        // CoverPathHandler.
        fragment.setLocalPostBgPath("")
    }
}
