/*
 * Shows a SpaceChooseFragment full-screen beneath a custom title bar, with an optional
 * shared-element container-transform entry. onCreate registers the transform callback before
 * super.onCreate when the intent's chooseSpaceAnim flag is set, then postpones the enter
 * transition. doInit moves the title bar below the status bar and points its settings button to
 * the account-safety screen. It then attaches the fragment at once, passing it every intent extra
 * as its arguments.
 */
package com.valtemex.melody.ui.home.spaces

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.space.choose.SpaceChooseFragment
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.router.Routers
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.statusBarHeight
import kotlinx.android.synthetic.main.activity_common.*

class SpaceChooseActivity : BaseActivity2() {

    override fun setLayoutId(): Int {
        return R.layout.activity_common
    }

    override fun fullScreen(): Boolean {
        return true
    }

    inner class SnapshotCallback: MaterialContainerTransformSharedElementCallback() {
        override fun onCreateSnapshotView(context: Context, snapshot: Parcelable?): View? {
            return super.onCreateSnapshotView(context, snapshot)
        }
    }

    // Set to true once finishAfterTransition is requested, which marks an exit that plays the
    // reverse transition.
    var transitionFinished = false

    override fun finishAfterTransition() {
        transitionFinished = true
        super.finishAfterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter callback has to be registered before super.onCreate so it is in place when the
        // window sets up the shared-element transition. runCatching keeps a failure here from
        // stopping the screen opening.
        val fromAnim = intent.getBooleanExtra(IntentKeys.chooseSpaceAnim, false)
        if (fromAnim) {
            runCatching {
                setEnterSharedElementCallback(SnapshotCallback())
            }
        }
        super.onCreate(savedInstanceState)

        // The enter transition stays paused until startPostponedEnterTransition is called for this
        // activity.
        postponeEnterTransition()
        setFitSystemForTheme(false)
    }

    override fun doInit() {
        super.doInit()
        fitNightMode()
        ImmersionBar.with(this).apply {
            // push the title bar below the status bar
            (title_bar.layoutParams as ViewGroup.MarginLayoutParams).topMargin = this@SpaceChooseActivity.statusBarHeight
        }.init()
        title_bar.setTitle(R.string.user_center)
        title_bar.setRightBtn2Res(R.mipmap.ic_space_settings)
        title_bar.findViewById<ImageView>(R.id.iv_right_btn_2).setOnSingleClickListener {
            Routers.toAccountSafeActivity(this)
        }

        supportFragmentManager.beginTransaction().run {
            var fragment = SpaceChooseFragment()
            // Copies all intent extras, the chooseSpaceAnim flag included, into the fragment's
            // arguments. With no extras the bundle stays empty.
            fragment.arguments = Bundle().apply {
                intent.extras?.let {
                    putAll(it)
                }
            }
            replace(R.id.content, fragment)
            // commitNow runs the replace synchronously, so the fragment is attached before doInit
            // returns.
            commitNow()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
