/*
 * Runs the intro sequence: after stv finishes printing the welcome string, the logo fades, the
 * guide fragment is attached, stv animates and the fragment fades in. When the fragment's
 * doneCallback fires, the fragment fades out and the main screen opens 300 ms later. The handler
 * carries only that delayed launch, which onDestroy cancels.
 */
package com.valtemex.melody.ui.splash.guide

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.valtemex.melody.utils.DimenUtil
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.guide.GuideFragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.valtemex.melody.R
import com.valtemex.melody.ui.home.MainActivity
import kotlinx.android.synthetic.main.activity_guide.*

/**
 * Guide screen: prints the welcome text, fades out the logo, shows the guide page
 * and then opens [MainActivity].
 */
@Route(path = "/app/splash/guide")
class GuideActivity : BaseActivity2() {
    lateinit var mGuideFragment: GuideFragment
    private val handler = Handler(Looper.getMainLooper())
    override fun setLayoutId(): Int = R.layout.activity_guide
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate with zero resources so the screen opens without a window
        // transition animation.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        // Reuses a GuideFragment already in the container, as after recreation; the isAdded check
        // below then keeps it from being added twice.
        mGuideFragment = supportFragmentManager.findFragmentById(com.pelroza.space.R.id.fl_fragment_content) as? GuideFragment ?: GuideFragment()
        mGuideFragment.doneCallback = {
            mGuideFragment.fadeOut { scheduleMainLaunch() }
        }
        stv.apply {
            setText(getString(R.string.welcome_spalsh_text))
            startPrint {
                startSplashAnimation()
                val transaction = supportFragmentManager.beginTransaction()
                if (!mGuideFragment.isAdded) transaction.add(com.pelroza.space.R.id.fl_fragment_content, mGuideFragment)
                transaction.commit()
            }
        }
    }

    private fun scheduleMainLaunch() {
        handler.postDelayed(::launchMainActivity, 300)
    }

    private fun startSplashAnimation() {
        val animator = ObjectAnimator.ofFloat(iv_splash_logo, "alpha", 1.0f, 0.0f)
        animator.duration = 500
        // The logo stays opaque for 500 ms, then fades over 500 ms, so onAnimationEnd fires about
        // 1 s after the print callback.
        animator.startDelay = 500
        animator.start()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                stv.animateToCenter(DimenUtil.dp2px(20f), 0.5f) {
                    mGuideFragment.fadeIn()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }

    private fun launchMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra(IntentKeys.enterHomeFrom, IntentKeys.optionTwo)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        // A null token removes every pending callback, so a launch posted by scheduleMainLaunch
        // cannot start MainActivity after this activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
