/*
 * Callbacks for a follow control's loading, follow and unfollow clicks, and status changes.
 */
package app.follow.state

interface FollowListener {
    fun onLoadStart()
    fun onLoadFailed()

    fun onFollowClick()
    fun onUnfollowClick()

    fun onStatusUpdate(status: Int)
}
