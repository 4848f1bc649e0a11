/*
 * Single-method callback receiving a new integer status; FollowRegistry.StatusCallback implements
 * it.
 */
package app.follow.state

interface StatusListener {
    fun onStatusChanged(status: Int)
}
