/*
 * Shows a long toast for a finished ad, using the application instance so no fragment is needed.
 */
package app.comment.input

import android.widget.Toast
import com.pelroza.space.R
import com.valtemex.melody.MainApplication

/**
 * 完成广告后提示
 */
object FinishAdToastLambda : () -> Unit {

    override fun invoke() {
        val mia = MainApplication.requireInstance()
        Toast.makeText(mia, mia.getString(R.string.finish_ad), Toast.LENGTH_LONG).show()
    }

}
