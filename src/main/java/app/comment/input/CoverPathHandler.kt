/*
 * Shows a newly chosen cover on EditPzoneFragment: both previews load a URL built from the path,
 * then the fragment stores the path, its background URL and the type.
 */
package app.comment.input

import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import app.comment.input.EditPzoneFragment
import com.valtemex.melody.utils.extension.loadImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CoverPathHandler(
    private val fragment: EditPzoneFragment
) : (String, Int) -> Unit {
    override fun invoke(path: String, type: Int) {
        uploadCover(path, type)
    }

    private fun uploadCover(path: String, type: Int) {
        // Dispatchers.Main keeps the view updates on the UI thread; a fragment with no view skips
        // both image loads but still has its fields set.
        CoroutineScope(Dispatchers.Main).launch {
            val ossUrl = "https://media-storage.example/$path"
            fragment.view?.findViewById<ShapeableImageView>(com.valtemex.melody.R.id.iv_preview)
                ?.loadImage(ossUrl, R.drawable.shape_cover_placeholder)
            fragment.view?.findViewById<ShapeableImageView>(com.valtemex.melody.R.id.iv_preview_small)
                ?.loadImage(ossUrl, R.drawable.shape_cover_placeholder)
            fragment.setLocalPostBgPath(path)
            fragment.postBgUrl = fragment.getLocalPostBgPath()
            fragment.setPostBgType(type)
        }
    }
}
