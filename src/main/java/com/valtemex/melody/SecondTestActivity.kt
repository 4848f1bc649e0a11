/*
 * Full-screen screen showing R.layout.activity_test_2, opened with no transition animation and
 * with its status bar color set to 0 after base initialisation.
 */
package com.valtemex.melody

import android.os.Bundle
import app.ui.base.BaseActivity2
import com.valtemex.melody.utils.StatusBarCompat

class SecondTestActivity : BaseActivity2() {
    override fun setLayoutId(): Int {
        return R.layout.activity_test_2
    }

    override fun setUpSharedElement() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both animations are set to 0 before super.onCreate, which suppresses the enter
        // transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState)
    }

    override fun fullScreen(): Boolean {
        return true
    }

    override fun doInit() {
        super.doInit()
        StatusBarCompat.setStatusBarColor(this, 0);
    }
}
