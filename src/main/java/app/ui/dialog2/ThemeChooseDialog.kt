/*
 * Bottom sheet for choosing a follow-system, light or dark theme. It highlights the current choice
 * from the KEY_THEME argument. Each option passes its mode value to onThemeChosen and then
 * dismisses allowing state loss. Applying the mode is left to the callback.
 */
package app.ui.dialog2

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class ThemeChooseDialog : BaseBottomDialog() {
    var onThemeChosen: (Int) -> Unit = {}

    override fun getLayoutId(): Int {
        return R.layout.dialog_choose_theme
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // With no arguments the value is null and no option is highlighted. A missing key gives 0,
        // which highlights follow-system. Values other than 0, MODE_NIGHT_NO (1) and
        // MODE_NIGHT_YES (2) highlight nothing.
        when (arguments?.getInt("KEY_THEME", 0)) {
            0 -> {
                requireView().findViewById<TextView>(ViewIds.tv_with_system)
                    .setTextColor(resources.getColor(R.color.home_color_694bff))
            }
            AppCompatDelegate.MODE_NIGHT_NO -> {
                requireView().findViewById<TextView>(ViewIds.tv_light)
                    .setTextColor(resources.getColor(R.color.home_color_694bff))
            }
            AppCompatDelegate.MODE_NIGHT_YES -> {
                requireView().findViewById<TextView>(ViewIds.tv_dark)
                    .setTextColor(resources.getColor(R.color.home_color_694bff))
            }
        }

        // Follow-system is sent as 0, the same value the highlight branch above maps to
        // tv_with_system.
        requireView().findViewById<TextView>(ViewIds.tv_with_system).setOnSingleClickListener {
            //跟随系统
            onThemeChosen(0)
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(ViewIds.tv_light).setOnSingleClickListener {
            //浅色
            onThemeChosen(AppCompatDelegate.MODE_NIGHT_NO)
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(ViewIds.tv_dark).setOnSingleClickListener {
            //深色
            onThemeChosen(AppCompatDelegate.MODE_NIGHT_YES)
            dismissAllowingStateLoss()
        }
    }
}
