/*
 * Re-enabling resets level to 1; disabling leaves level unchanged.
 */
package app.common

class VolumeState {
    var enable: Boolean = true
        set(value) {
            if (value) {
                level = 1
            }
            field = value
        }
    var level = 1
}
