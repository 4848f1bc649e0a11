/*
 * Click handler for the subscribe button of a FollowDialog: it runs the callback, then shows
 * tv_btn as subscribed with dark text and the selected state. The dialog stays open until it is
 * closed or its countdown ends.
 */
package app.ui.effect.span

import android.view.View
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds

internal class SubscribeClickListener(
    private val callback: () -> Unit,
    private val dialog: FollowDialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        callback()
        dialog.apply {
            findViewById<TextView>(ViewIds.tv_btn).setText(context.getString(R.string.subscribed))
            findViewById<TextView>(ViewIds.tv_btn).setTextColor(
                context.resources.getColor(
                    R.color.text_color_black_1E1F20
                )
            )
            findViewById<TextView>(ViewIds.tv_btn).setSelected(true)
        }
    }
}
