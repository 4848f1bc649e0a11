/*
 * Mutable offsets, scale and a phase folded toward 0–1.
 */
package app.marquee.state

class TransformState {
    var offsetX = 0f
    var offsetY = 0f
    var scale = 0f
    var phase = 0f // 超出 0.0 ~ 1.0 时回绕一次
        set(value) {
            // Bounds flip: 0 stores 1, 1 stores 0.
            var p = value
            if (p >= 1f) {
                p -= 1f
            } else if (p <= 0f) {
                p += 1f
            }
            field = p
        }
}
