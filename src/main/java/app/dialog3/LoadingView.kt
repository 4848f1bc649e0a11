package app.dialog3

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import com.valtemex.melody.R

/**
 * The full-screen waiting dialog: a spinner over the dimmed page. LoadingDialogManager shows one at a
 * time for the current activity; pages such as the video viewer keep their own.
 */
class LoadingView(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_loading_view)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /** How dark the page behind gets: 0 leaves it as it is, 1 makes it black. */
    fun setDimAmount(amount: Float) {
        window?.setDimAmount(amount)
    }
}
