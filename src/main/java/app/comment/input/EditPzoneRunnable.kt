/*
 * Runnable that asks EditPzoneFragment to show its feedback dialog whenever it is run.
 */
package app.comment.input

import app.comment.input.EditPzoneFragment

class EditPzoneRunnable(
    private val fragment : EditPzoneFragment
) : Runnable {
    override fun run() {
        fragment.showFeedbackDialog()
    }
}
