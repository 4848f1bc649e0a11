/*
 * Hosts a StatisticsFragment full screen over a top-to-bottom gradient built from
 * home_color_694bff and a fixed parsed color. Back presses go to that fragment.
 */
package com.valtemex.melody.ui.statistics

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import app.ui.base.BaseActivity2
import app.statistics.StatisticsFragment
import com.valtemex.melody.R
import kotlinx.android.synthetic.main.activity_statistics.*

class StatisticsActivity : BaseActivity2() {
    var statisticsFragment = StatisticsFragment()
    override fun setLayoutId(): Int = R.layout.activity_statistics
    override fun fullScreen(): Boolean = true

    override fun doInit() {
        super.doInit()
        val root = cl_statistics_root
        val drawable = GradientDrawable()//创建drawable
        drawable.colors = intArrayOf(
            resources.getColor(R.color.home_color_694bff),
            Color.parseColor("#d5cdff")
        )
        drawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
        root.background = drawable
        // replace, not add, so any fragment already in fl_content is swapped out rather than
        // stacked.
        supportFragmentManager.beginTransaction().replace(com.pelroza.space.R.id.fl_content, statisticsFragment).commit()
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so whether the screen closes is left to the
        // fragment's onBackPressed.
        statisticsFragment.onBackPressed()
    }
}
