/*
 * Shows a bottom-sheet dialog with five type rows that map to indices 0–4, highlights the current
 * index, reports a tapped row's index and then closes. Callers set selectedType and onTypeSelected
 * before showing it. In onViewReady, highlightSelectedType colours the rows from selectedType,
 * then each row gets a click handler. The same index-to-row mapping (image 0, video 1, audio 2,
 * tag 3, state 4) must be kept in both places.
 */
package app.statistics.detail

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class TypeChooseDialog(
) : BaseBottomDialog() {




    /**
     * Receives the tapped row's index just before the dialog dismisses itself. The default does
     * nothing, so an unset callback makes a tap only close the dialog.
     */
    var onTypeSelected: (Int) -> Unit = {

    }

    /**
     * Read once when the view is ready. A value outside 0–4 matches no branch and leaves every row
     * unselected. Taps report through onTypeSelected and do not change this field.
     */
    var selectedType: Int = 0

    private fun highlightSelectedType() {

        // Resolves both colours per call, then resets all five rows to the unselected colour so
        // that only the matching row ends up with the selected colour.
        val selectedColor = resources.getColor(R.color.home_color_694bff)
        val unSelectedColor = resources.getColor(R.color.text_color_221f30)

        view?.findViewById<TextView>(MelodyR.id.tv_image)?.setTextColor(unSelectedColor)
        view?.findViewById<TextView>(MelodyR.id.tv_video)?.setTextColor(unSelectedColor)
        view?.findViewById<TextView>(MelodyR.id.tv_tag)?.setTextColor(unSelectedColor)
        view?.findViewById<TextView>(MelodyR.id.tv_state)?.setTextColor(unSelectedColor)
        view?.findViewById<TextView>(MelodyR.id.tv_audio)?.setTextColor(unSelectedColor)

        when (selectedType) {
            0 -> {
                view?.findViewById<TextView>(MelodyR.id.tv_image)?.setTextColor(selectedColor)
            }
            1 -> {
                view?.findViewById<TextView>(MelodyR.id.tv_video)?.setTextColor(selectedColor)
            }
            2 -> {
                view?.findViewById<TextView>(MelodyR.id.tv_audio)?.setTextColor(selectedColor)
            }
            3 -> {
                view?.findViewById<TextView>(MelodyR.id.tv_tag)?.setTextColor(selectedColor)
            }
            4 -> {
                view?.findViewById<TextView>(MelodyR.id.tv_state)?.setTextColor(selectedColor)
            }

        }

    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_statistics_type_choose
    }

    /**
     * The highlight is applied before the listeners are attached. Each listener passes its fixed
     * index, then calls dismissAllowingStateLoss, so dismissal still proceeds if the host's state
     * has already been saved.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        highlightSelectedType()
        view?.findViewById<TextView>(MelodyR.id.tv_image)?.setOnSingleClickListener {
            onTypeSelected(0)
            dismissAllowingStateLoss()
        }
        view?.findViewById<TextView>(MelodyR.id.tv_video)?.setOnSingleClickListener {
            onTypeSelected(1)
            dismissAllowingStateLoss()
        }
        view?.findViewById<TextView>(MelodyR.id.tv_audio)?.setOnSingleClickListener {
            onTypeSelected(2)
            dismissAllowingStateLoss()
        }
        view?.findViewById<TextView>(MelodyR.id.tv_tag)?.setOnSingleClickListener {
            onTypeSelected(3)
            dismissAllowingStateLoss()
        }
        view?.findViewById<TextView>(MelodyR.id.tv_state)?.setOnSingleClickListener{
            onTypeSelected(4)
            dismissAllowingStateLoss()
        }
    }

    /**
     * The sheet sizes to its rows rather than to a fixed height.
     */
    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

}
