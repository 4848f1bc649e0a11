/*
 * Forwards progress to the sheet and a fraction to onProgress.
 */
package app.comment.input

import kotlin.jvm.internal.Ref

/**
 * 进度回调 Lambda
 * 用于处理进度更新
 */
class ProgressCallback(
    private val size: Ref.LongRef,
    private val fragment: BaseSzoneBottomSheet,
    private val onProgress: (Float) -> Unit
) : (Long, Long) -> Unit {

    override fun invoke(curr: Long, total: Long) {
        // Latches the first non-zero total and keeps it; until then no fraction is sent. For
        // example, total 2000 and curr 500 give 0.25.
        if (size.element == 0L && total != 0L) {
            size.element = total
        }
        fragment.updateProgress(curr, total)
        if (size.element != 0L) {
            onProgress(curr.toFloat() / size.element)
        }
    }
}
