/*
 * Full-screen screen showing R.layout.activity_test; it exposes one EditPreviewFragment through
 * getHelper and logs ids delivered through the AppIdsUpdater callback.
 */
package com.valtemex.melody

import android.util.Log
import app.ui.base.BaseActivity2
import app.edit.preview.EditPreviewFragment
import com.valtemex.melody.utils.DemoHelper

class TestActivity : BaseActivity2(), DemoHelper.AppIdsUpdater {
    override fun setLayoutId(): Int {
        return R.layout.activity_test
    }

    /**
     * Built when the activity object is constructed, so every getHelper call returns this same
     * instance.
     */
    private val helper = EditPreviewFragment()
    fun getHelper(): EditPreviewFragment {
        return helper
    }

    override fun doInit() {
        super.doInit()
    }

    override fun fullScreen(): Boolean {
        return true
    }

    override fun onIdsValid(ids: String?) {
        Log.e("keke", "onIdsValid: $ids")
    }
}
