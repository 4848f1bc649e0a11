package app.base.viewmodel

import d.s.k0

/**
 * Shared parent for the app's view models; it adds nothing beyond k0.
 */
open class MelodyBaseViewModel : k0() {

}
