package app.anim

/**
 * The curves EasingInterpolator can follow.
 */
enum class EasingType {
    /** Out and back: from the start value to the end value at half time, then back to the start. */
    BOOMERANG
}
