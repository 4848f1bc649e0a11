package app.comment.input

/**
 * Fragment 相关操作 Lambda
 * 用于刷新页面
 */
class RefreshPageAction (private val fragment: BaseSzoneBottomSheet) : () -> Unit {

    /**
     * Only refreshes the page; nothing is dismissed or reset here.
     */
    override fun invoke() {
        fragment.refreshPage()
    }
}
