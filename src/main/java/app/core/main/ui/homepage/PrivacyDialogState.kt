package app.core.main.ui.homepage

/**
 * Whether the privacy-update dialog is on screen. MainActivity reads it when saving its state,
 * to take the dialog down first.
 */
object PrivacyDialogState {
    @Volatile
    var isShowing: Boolean = false
}
