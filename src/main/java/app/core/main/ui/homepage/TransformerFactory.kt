package app.core.main.ui.homepage

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Page transformer of the home pager: the pages turn like the faces of a cube around their shared
 * edge. The screen width sets the camera distance, so the turn keeps the same depth on every
 * screen.
 */
class TransformerFactory(private val screenWidth: Int) : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        page.cameraDistance = screenWidth * CAMERA_DISTANCE_FACTOR
        when {
            position <= -1f || position >= 1f -> {
                // Off screen: flat again, so a page comes back unturned.
                page.rotationY = 0f
                page.pivotX = page.width / 2f
            }
            position < 0f -> {
                // The page leaving to the left turns around its right edge.
                page.pivotX = page.width.toFloat()
                page.pivotY = page.height / 2f
                page.rotationY = MAX_ANGLE * position
            }
            else -> {
                // The page coming from the right turns around its left edge.
                page.pivotX = 0f
                page.pivotY = page.height / 2f
                page.rotationY = MAX_ANGLE * position
            }
        }
    }

    companion object {
        private const val MAX_ANGLE = 45f
        private const val CAMERA_DISTANCE_FACTOR = 8f
    }
}
