package app.ui.widget

import android.view.View
import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager
import kotlin.math.abs

/**
 * Gallery item look: the centred item at full size, its neighbours shrunk (down to 80%) and faded
 * (down to 60%) the farther they are from the centre.
 */
class GalleryScaleListener : GalleryLayoutManager.ItemTransformer {

    override fun transformItem(layoutManager: GalleryLayoutManager, item: View, fraction: Float) {
        item.pivotX = item.width / 2f
        item.pivotY = item.height / 2f
        val distance = abs(fraction).coerceAtMost(1f)
        val scale = 1f - 0.2f * distance
        item.scaleX = scale
        item.scaleY = scale
        item.alpha = 1f - 0.4f * distance
    }
}
