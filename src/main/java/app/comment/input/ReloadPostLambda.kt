/*
 * Wraps reloadPost for the given sheet as a no-argument callback.
 */
package app.comment.input

/**
 * 重新加载帖子
 */
class ReloadPostLambda(private val fragment: BaseSzoneBottomSheet) : () -> Unit {

    override fun invoke() {
        reloadPost(fragment)
    }

}
