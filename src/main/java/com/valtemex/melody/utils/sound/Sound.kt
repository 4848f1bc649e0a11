/*
 * Holds a sound's id, whether it has loaded, and a pending play request.
 */
package com.valtemex.melody.utils.sound

data class Sound(var id: Int, var ready: Boolean = false) {
    var shouldPlayWhenLoad = false
}
