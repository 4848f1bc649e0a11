package app.comment.input

import android.view.View
import app.share.space.PrivacyScopeDialog
import com.valtemex.melody.api.restapi.MutableRequestResultBuilder
import com.valtemex.melody.api.restapi.model.BannerListBean

class SzoneMeFragment : SzoneFragment() {
    object EmptyViewListener : (View) -> Unit {
        override fun invoke(view: View) {}
    }
    object EmptyCallback : () -> Unit { override fun invoke() {} }
    object EmptyVoidCallback : () -> Unit { override fun invoke() {} }

    class BannerLoadCallback(
        private val builder: MutableRequestResultBuilder<BannerListBean>,
        private val fragment: SzoneMeFragment,
    ) : (BannerListBean) -> Unit {
        fun onBannerLoaded(it: BannerListBean) {
            // Only the first banner is used. A null or empty list leaves the button unchanged, and
            // runCatching swallows any failure while setting it.
            runCatching {
                if ((it.list?.size ?: 0) > 0) {
                    (fragment.header as? SzoneMeHeader)?.setHomeActivityButton(it.list[0])
                }
            }
        }
        override fun invoke(p1: BannerListBean) = onBannerLoaded(p1)
    }

    class DialogSelectionHandler(
        private val dialog: PrivacyScopeDialog,
        private val fragment: SzoneMeFragment,
    ) : (Int) -> Unit {
        /**
         * The selected value is stored in requestCode before the button is updated and the
         * fragment is dismissed.
         */
        override fun invoke(it: Int) {
            dialog.dismissAllowingStateLoss()
            fragment.requestCode = it

            fragment.updatePrivacyButton(it)

            fragment.dismissWithDefault()
        }
    }
}
