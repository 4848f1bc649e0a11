/*
 * Hosts a full-screen CreateSpaceFragment that is given this activity's intent extras. It closes
 * itself on the first resume after a SHOW_CREATE_TRANSITION event has been observed.
 */
package com.valtemex.melody.ui.dorsaren.create

import android.graphics.Color
import android.os.Bundle
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.space.create.CreateSpaceFragment
import com.valtemex.melody.R
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.liveeventbus.LiveEventBus

class FirstCreatePzoneActivity : BaseActivity2() {
    /**
     * Set from the intent in onCreate; while it is false, back presses are ignored entirely.
     */
    private var allowBack = false
    private var shouldFinish = false

    override fun setLayoutId(): Int {
        return R.layout.activity_first_create_p_zone
    }

    override fun doInit() {
        super.doInit()
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fl,
                CreateSpaceFragment().apply {
                    // The fragment receives the same extras bundle this activity was started with.
                    arguments = intent.extras
                }
            ).commit()
        // The observer only records the event; the activity actually finishes later, in onResume.
        LiveEventBus.get()
            .with("SHOW_CREATE_TRANSITION")
            .observe(this) { shouldFinish = true }
    }

    override fun onBackPressed() {
        if (allowBack) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        setFitSystemForTheme(false)
        // Defaults to false when the extra is missing, which blocks back navigation.
        allowBack = intent.getBooleanExtra(IntentKeys.createBelvaNiaKey, false)
    }

    override fun onResume() {
        super.onResume()
        if (shouldFinish) {
            overridePendingTransition(0, 0)
            finish()
        }
    }

    override fun setUpSharedElement() {
    }

    override fun fullScreen(): Boolean {
        return true
    }
}
