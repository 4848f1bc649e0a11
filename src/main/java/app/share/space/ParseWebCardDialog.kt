/*
 * Shows a URL passed in its arguments and hands taps on the collect button to collectAction, a
 * no-op by default that closes nothing itself.
 */
package app.share.space

import android.os.Bundle
import android.widget.TextView
import app.api.IntentKeys
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.ShadowFrameLayout

class ParseWebCardDialog : BaseFragment() {
    
    var collectAction:()->Unit = {}

    override fun getLayoutId() = R.layout.dialog_parse_web_card

    override fun getPageName() = "ParseWebCardDialog"

    override fun onViewReady(savedInstanceState: Bundle?) {
        // The let block runs even when arguments or the key is missing, so the text view then
        // receives null.
        arguments?.getString(IntentKeys.urlKey).let {
            requireView().findViewById<TextView>(ViewIds.tv_url).text = it
        }

        requireView().findViewById<ShadowFrameLayout>(ViewIds.sb_collect).setOnSingleClickListener {
            collectAction.invoke()
        }
    }

}
