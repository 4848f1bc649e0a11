/*
 * A custom button view shows a rounded purple background with a slowly spinning vortex image on
 * top. A tap speeds the spin up, fades the vortex out and calls onReadyJump after 1.5 s. The
 * running flag gates that sequence, rotationAnimator holds the idle spin and jumpJob holds the
 * delayed callback. Attaching to the window starts the idle spin and detaching cancels both, while
 * reset returns the view to idle and re-arms the click.
 */
package com.valtemex.melody.weiget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.DimenUtil
import kotlinx.android.synthetic.main.layout_home_create_button.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeCreateButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  /**
   * Set by playLoadingAnimation and cleared only by reset, so further calls do nothing until
   * reset.
   */
  private var running = false
  private var rotationAnimator: ObjectAnimator? = null
  /**
   * Cancelled on detach so onReadyJump does not fire after the view leaves the window.
   */
  private var jumpJob: Job? = null
  private val purpleColor = resources.getColor(R.color.purple_99a7ff)

  init {
    addView(inflate(context, R.layout.layout_home_create_button, null))

    // Both images share center-crop plus 22dp rounded corners, so the vortex is clipped to the
    // background's shape.
    val options = RequestOptions()
      .transform(CenterCrop(), RoundedCorners(DimenUtil.dpToPx(22)) )
    Glide.with(iv_bg)
      .load(resources.getDrawable(R.color.main_color_purple_694bff))
      .apply(options)
      .into(iv_bg)

    Glide.with(iv_bg)
      .load(resources.getDrawable(R.mipmap.ic_vortex))
      .apply(options)
      .into(iv_volution)

    // The first tap starts loading, then an empty listener is swapped in so later taps are ignored
    // until reset installs a new one.
    setOnSingleClickListener {
      playLoadingAnimation()
      setOnSingleClickListener {  }
    }
  }

  //启动旋转动画
  private fun startRotation() {
    // Cancelling before replacing keeps repeated attaches or resets from leaving two animators on
    // the same rotation.
    rotationAnimator?.cancel()
    rotationAnimator = ObjectAnimator.ofFloat(iv_volution, "rotation", 0f, 360f)
    rotationAnimator?.apply {
      interpolator = LinearInterpolator()
      // One full turn every 30 s at constant speed, repeating forever.
      duration = 30000
      repeatCount = ObjectAnimator.INFINITE
      start()
    }
  }

  /**
   * Clears running, makes the faded vortex visible again, restarts the idle spin and re-arms the
   * click.
   */
  fun reset() {
    running = false;
    iv_volution.alpha = 1f //恢复透明度
    startRotation()
    setOnSingleClickListener {
      playLoadingAnimation()
    }
  }

  /**
   * Runs on the main thread about 1.5 s after the loading animation starts.
   */
  var onReadyJump: () -> Unit = {}

  fun playLoadingAnimation() {
    if (running){
      return;
    }
    running = true;
    rotationAnimator?.cancel() //取消之前为默认旋转动画
    // Starting from the current angle avoids a visible jump, then it accelerates to 12000°, about
    // 33 turns, within 1 s.
    val rotationAnimator = ObjectAnimator.ofFloat(iv_volution, "rotation", iv_volution.rotation, 12000f)
    rotationAnimator.apply {
      duration = 1000
      this@HomeCreateButton.rotationAnimator?.repeatCount = ObjectAnimator.INFINITE
      interpolator = AccelerateInterpolator()
      start()
    }


    val fadingOut = ObjectAnimator.ofFloat(iv_volution, "alpha", 1f, 0f)
    fadingOut.duration = 1000
    fadingOut.startDelay = 500
    fadingOut.start()


    // The 1500 ms delay matches the fade's 500 ms start delay plus its 1000 ms duration.
    jumpJob = CoroutineScope(Dispatchers.Main).launch {
      delay(1500)
      onReadyJump()
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    startRotation()
  }

  override fun onDetachedFromWindow() {
    jumpJob?.cancel()
    jumpJob = null
    rotationAnimator?.cancel()
    super.onDetachedFromWindow()
  }
}
