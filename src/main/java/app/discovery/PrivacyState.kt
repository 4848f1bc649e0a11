package app.discovery

/**
 * Whether the user has agreed to the current privacy policy in this run of the app (set when the
 * privacy-update dialog is confirmed).
 */
object PrivacyState {
    @Volatile
    var privacyAgreed: Boolean = false
}
