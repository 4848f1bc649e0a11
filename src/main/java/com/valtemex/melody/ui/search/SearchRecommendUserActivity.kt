package com.valtemex.melody.ui.search

import android.os.Bundle
import android.view.View
import app.ui.base.BaseActivity2
import app.search.ui.RecommendUserFragment
import com.valtemex.melody.R

/**
 * The list of users recommended to follow (RecommendUserFragment).
 */
class SearchRecommendUserActivity : BaseActivity2() {

    override fun setLayoutId(): Int {
        return R.layout.activity_common
    }

    override fun doInit() {
        super.doInit()
        // The page draws its own title bar.
        findViewById<View>(R.id.title_bar).visibility = View.GONE
        val fragment = RecommendUserFragment().apply {
            // The page gets a copy of the extras the activity was started with.
            arguments = intent.extras?.let { Bundle(it) }
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, fragment)
            .commitAllowingStateLoss()
    }
}
