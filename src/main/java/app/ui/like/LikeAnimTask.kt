package app.ui.like

/**
 * One burst of flying hearts: where it starts, its hearts, and how far the animation is (0 at the
 * start; LikeView runs it to 1.5 so the last, delayed heart also lands).
 */
class LikeAnimTask {
    var startX = 0f
    var startY = 0f
    var particles: List<FlowerParticle> = emptyList()
    var progress = 0f
}
