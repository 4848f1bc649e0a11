package app.base.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Shared parent for the app's view models; it adds nothing beyond ViewModel.
 */
open class MelodyBaseViewModel : ViewModel() {

}
