/*
 * Fades, shrinks and lowers ViewPager pages as they move off centre. Pages more than one width
 * away get 0.5 alpha and 0.8 scale. Within range, with t = 1 - |position|, scale is 0.8 + 0.2t.
 * Alpha always equals scale, because 0.8 + 0.2t is never below 0.5 + 0.5t; position 0.5 gives 0.9.
 */
package app.invite.ui

import android.view.View
import androidx.viewpager.widget.ViewPager

class DepthPageTransformer : ViewPager.PageTransformer {
    private val minScale = 0.8f
    private val minAlpha = 0.5f
    private val depth = 0.5f

    override fun transformPage(page: View, position: Float) {
        if (position < -1 || position > 1) {
            page.alpha = minAlpha
            page.scaleX = minScale
            page.scaleY = minScale
        } else {
            val scale = Math.max((1 - Math.abs(position)) * (1 - minScale) + minScale, minScale)
            val alpha = Math.max(scale, (1 - Math.abs(position)) * (1 - minAlpha) + minAlpha)

            page.alpha = alpha
            page.scaleX = scale
            page.scaleY = scale
            // translationZ runs from 1 at the centre to 0.5 at either edge.
            val depthZ = (1 - Math.abs(position)) * (1 - minAlpha) + minAlpha
            Math.max(depthZ, minAlpha)
            page.translationZ = depthZ
        }
    }
}
