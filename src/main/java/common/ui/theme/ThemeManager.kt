package common.ui.theme

import androidx.appcompat.app.AppCompatDelegate

/**
 * Applies the app's light / dark setting: -1 follows the system, 1 is light, 2 is dark (the
 * AppCompatDelegate night modes). Pages pick it up when they are recreated.
 */
object ThemeManager {

    fun setNightMode(mode: Int) {
        AppCompatDelegate.setDefaultNightMode(mode)
    }
}
