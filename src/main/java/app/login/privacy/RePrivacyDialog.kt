/*
 * Shows a dialog that the user cannot dismiss by back press or outside tap, and whose two buttons
 * do nothing but invoke the confirm and cancel callbacks passed to the constructor. It keeps no
 * state and leaves any follow-up to those callbacks.
 */
package app.login.privacy

import android.annotation.SuppressLint
import android.os.Bundle
import app.ui.base.BaseDialogFragment
import com.pelroza.space.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import kotlinx.android.synthetic.main.fragment_re_privacy.*

//隐私政策二次确认弹窗
class RePrivacyDialog(

    var onConfirmClick: () -> Unit = {},
    var onCancelClick: () -> Unit = {}

) : BaseDialogFragment() {
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onPreCreateView() {
        super.onPreCreateView()
        dialog?.window?.apply {
            setBackgroundDrawable(resources.getDrawable(R.drawable.shape_center_dialog))
        }
        // Back press and outside taps do not close it, so the user has to pick one of the two
        // buttons.
        isCancelable = false
    }

    override fun onViewReady(savedInstanceState: Bundle?) {


        tv_confirm.setOnSingleClickListener {
            onConfirmClick.invoke()
        }

        tv_cancel.setOnSingleClickListener {

            onCancelClick.invoke()
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId() = R.layout.fragment_re_privacy
}
