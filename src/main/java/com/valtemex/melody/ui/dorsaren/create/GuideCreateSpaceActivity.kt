/*
 * Shows an onboarding screen with the user's avatar and name, a five-image banner and a button
 * that leads to space creation. The avatar and name come from AccountManager when a chosen avatar
 * exists; otherwise they are filled in by a main-thread coroutine, once the profile request
 * succeeds. Pressing the button fades it out, fades in a cover and starts the hcb loading
 * animation. When hcb fires onReadyJump, hcb grows to fill the screen and FirstCreatePzoneActivity
 * is started.
 */
package com.valtemex.melody.ui.dorsaren.create

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.animation.AccelerateInterpolator
import androidx.core.animation.addListener
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.ui.booking.ImageResourceAdapter
import app.profile.viewmodel.UserProfileViewModel
import com.valtemex.melody.utils.DimenUtil
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.ImageUtils
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.activity_guide_create_space.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GuideCreateSpaceActivity : BaseActivity2() {

    override fun setLayoutId(): Int {
        return R.layout.activity_guide_create_space
    }

    private var hasStarted = false

    private fun initViews() {
        val choosedAvatar = AccountManager.getChoosedAvatar()
        val choosedName = AccountManager.getChoosedName()
        // The chosen name is shown only when the chosen avatar is non-empty.
        if (choosedAvatar.isNotEmpty()) {
            ImageUtils.loadAvatarWithBorder(
                choosedAvatar,
                iv_avatar,
                DimenUtil.dp2px(2f),
                resources.getColor(R.color.main_color_purple_694bff)
            )
            tv_name.run {
                text = choosedName
            }
        } else {
            // no chosen avatar yet: load the profile and show its avatar and nickname
            val coroutineScope = CoroutineScope(Dispatchers.Main)
            coroutineScope.launch {
                // Any exception from the request becomes null. A failed or unsuccessful fetch
                // therefore leaves the avatar and name views unchanged.
                val result = runCatching {
                    UserProfileViewModel().requestUserProfileSync(null)
                }.getOrNull()
                if (result?.isSuccess == true && result.result != null) {
                    ImageUtils.loadAvatarWithBorder(
                        result.result!!.avatar,
                        iv_avatar,
                        DimenUtil.dp2px(2f),
                        this@GuideCreateSpaceActivity.resources.getColor(R.color.main_color_purple_694bff)
                    )
                    tv_name.run {
                        text = result.result!!.nickname
                    }
                }
            }
        }
        tv_fake_button.run {
            setOnSingleClickListener {
                playExitAnimation()
            }
        }
        (vp as? Banner<Int, ImageResourceAdapter>)?.apply {
            setAdapter(ImageResourceAdapter(this@GuideCreateSpaceActivity)).setBannerGalleryEffect(0, 0, 8)
            val indicator = CircleIndicator(this@GuideCreateSpaceActivity)
            val indicatorConfig = indicator.indicatorConfig
            // Indicator dots are 5 dp wide with 5 dp spacing, and the selected dot is stretched to
            // 30 dp.
            indicatorConfig.setIndicatorSpace(DimenUtil.dp2px(5))
            indicatorConfig.setNormalWidth(DimenUtil.dp2px(5))
            indicatorConfig.setSelectedWidth(DimenUtil.dp2px(30))
            setIndicator(indicator)
            adapter.setDatas(
                arrayListOf(
                    R.mipmap.guide_image_v1,
                    R.mipmap.guide_image_v2,
                    R.mipmap.guide_image_v3,
                    R.mipmap.guide_image_v4,
                    R.mipmap.guide_image_v5
                )
            )
            // Posted, so the jump to page 0 and the indicator sync run after the current work on
            // the main thread, once the data is set.
            post { startBanner(this) }
        }?.let {
            // Runs only when vp is a Banner. In that case apply returns the banner; otherwise the
            // safe cast gives null and this fade-in over 300 ms is skipped.
            ObjectAnimator.ofFloat(
                vp,
                "alpha",
                0F,
                1F
            ).apply {
                duration = 300
            }.start()
        }
    }

    private fun startBanner(banner: Banner<*, *>) {
        banner.setCurrentItem(0, false)
        banner.setIndicatorPageChange()
    }

    override fun doInit() {
        super.doInit()
    }

    override fun fullScreen(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Zero arguments remove the window enter animation.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        setFitSystemForTheme(false)
        initViews()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Empty override: back presses are swallowed, so back never closes this screen.
     */
    override fun onBackPressed() {
    }

    override fun setUpSharedElement() {
    }

    private fun playExitAnimation() {
        // This blocks repeat taps while the exit sequence runs; nothing in this class makes the
        // button clickable again.
        tv_fake_button.isClickable = false
        ObjectAnimator.ofFloat(
            tv_fake_button,
            "alpha",
            1F,
            0F
        ).apply {
            duration = 500
        }.start()
        // The cover fades in over the same 500 ms in which the button fades out.
        ObjectAnimator.ofFloat(
            fl_cover,
            "alpha",
            0F,
            1F
        ).apply {
            duration = 500
        }.start()
        hcb.run {
            playLoadingAnimation()
            // The end scale is twice the screen height divided by 44 dp in pixels. For example, a
            // 2000 px screen at 3x density gives 4000 / 132 ≈ 30.3, reached from 1.3636 within 500
            // ms.
            onReadyJump = {
                // grow the button until it covers the screen, then open the create page
                ValueAnimator.ofFloat(
                    1.3636F,
                    DisplayUtil.getScreenHeight(this@GuideCreateSpaceActivity) * 2F / DimenUtil.dp2px(44)
                ).apply {
                    duration = 500
                    // The growth starts slowly and speeds up toward full scale.
                    interpolator = AccelerateInterpolator()
                    addUpdateListener {
                        hcb.apply {
                            scaleX = it.animatedValue as Float
                            scaleY = it.animatedValue as Float
                        }
                    }
                    addListener(
                        onEnd = {
                            hcb.postDelayed({
                                // hcb goes back to its starting scale and is reset 300 ms after
                                // the animation ends, while the next activity is already opening.
                                // This leaves it in its initial state if this screen is shown
                                // again.
                                hcb.apply {
                                    scaleX = 1.3636F
                                    scaleY = 1.3636F
                                    reset()
                                }
                            }, 300L)
                            startActivity(
                                Intent(
                                    this@GuideCreateSpaceActivity,
                                    FirstCreatePzoneActivity::class.java
                                ).apply {
                                    // Only enterFrom is set here and not createBelvaNiaKey, so
                                    // back presses stay blocked in FirstCreatePzoneActivity.
                                    putExtra(IntentKeys.enterFrom, "1")
                                }
                            )
                        }
                    )
                }.start()
            }
        }
    }

}
