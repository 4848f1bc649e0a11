/*
 * Bottom dialog that shows the cast ticket question layout and wires no views or listeners once
 * ready.
 */
package app.cast.ticket

import android.os.Bundle
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R

class CastTicketQuestionDialog : BaseBottomDialog() {
    override fun getLayoutId(): Int = R.layout.dialog_cast_ticket_question

    override fun onViewReady(savedInstanceState: Bundle?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
