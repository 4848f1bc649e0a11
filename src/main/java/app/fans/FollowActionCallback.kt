/*
 * Callback a FollowButton invokes for the relation actions chosen on it.
 */
package app.fans

interface FollowActionCallback {

    fun onFollow()

    fun onChoose(position: Int)

    fun onCancel()

    fun onUnfollow()

    fun onRemove()
}
