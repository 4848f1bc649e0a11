/*
 * One entry for the rotating switcher: an avatar source and its text.
 */
package app.switcher

data class SwitcherItem(
    val avatar: String?,
    val content: String?
)
