/*
 * Bottom dialog offering camera or album. Each option calls chooseCallback with its code, 1 for
 * camera and 2 for album, then closes the dialog. The default callback does nothing, so without
 * one the dialog just closes.
 */
package app.photochoose

import android.os.Bundle
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import kotlinx.android.synthetic.main.dialog_photo_choose.*

class PhotoChooseDialog(
    val chooseCallback: (Int) -> Unit = {},
) : BaseBottomDialog() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_photo_choose
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        setupChooseOptions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupChooseOptions() {
        tv_camera.setOnSingleClickListener {
            chooseCallback.invoke(1)
            // The callback runs before the dismiss, and the dismiss still works after the host's
            // state has been saved.
            dismissAllowingStateLoss()
        }
        tv_album.setOnSingleClickListener {
            chooseCallback.invoke(2)
            dismissAllowingStateLoss()
        }
    }
}
