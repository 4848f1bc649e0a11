/*
 * Mutable holder for one text segment's position, width, timing and animation state.
 */
package app.ui.anim

data class AnimText(
    var text: String,
    var width: Float,
    var startXPos: Float,
    var index: Int,
    var duration: Int,
){
    var progress = 0f
    var highlighted = false
    var lineCount = 0
    var alpha = 0f
}
