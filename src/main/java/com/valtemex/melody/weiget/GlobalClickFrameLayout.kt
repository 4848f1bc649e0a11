/*
 * Plays a Lottie click animation centred on each touch-down while the "KEY_PERFORM_CLICK"
 * preference is true, which is also its default. The animation view is built in init and attached
 * in a posted step after construction. It stays hidden by alpha 0 except from a press until its
 * animation ends. Its source is chosen by id from bundled assets or loaded from a URL. Before the
 * first URL load, a failure listener is set once through reflection.
 */
package com.valtemex.melody.weiget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.airbnb.lottie.LottieAnimationView
import com.valtemex.melody.utils.KVPrefs

import com.airbnb.lottie.LottieListener
import com.valtemex.melody.utils.DimenUtil

import java.lang.reflect.Field

class GlobalClickFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var mAnimationView: LottieAnimationView

    init {
        mAnimationView = LottieAnimationView(context)
        mAnimationView.layoutParams = LayoutParams(
            DimenUtil.dpToPx(100),
            DimenUtil.dpToPx(100)
        )
        mAnimationView.imageAssetsFolder = "images/"
        mAnimationView.setAnimation(animationFileFor(0))
        // Posted, so the animation view is added only on a later message-loop pass after
        // construction.
        post {
            addAnimationView(this)
        }

        mAnimationView.alpha = 0f
        mAnimationView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mAnimationView.alpha = 0f
            }
        })
    }

    /**
     * Id 1 selects "click_anim_2.json"; any other id selects "click_anim.json".
     */
    private fun animationFileFor(clickId: Int): String {
        return when(clickId){
            1 -> "click_anim_2.json"
            else -> "click_anim.json"
        }
    }

    private fun addAnimationView(group: GlobalClickFrameLayout) {
        group.addView(mAnimationView)
    }

    fun hideAnimation() {
        mAnimationView.alpha = 0f
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Intercept sees each ACTION_DOWN before the children, and returning super's result leaves
        // the touch to them.
        if (ev.action == MotionEvent.ACTION_DOWN && KVPrefs.getBoolean("KEY_PERFORM_CLICK",true)) {
            mAnimationView.alpha = 1f
            // 将动画居中放在按下的位置
            mAnimationView.x = ev.x - mAnimationView.width / 2
            mAnimationView.y = ev.y - mAnimationView.height / 2
            mAnimationView.playAnimation()
        }
        return super.onInterceptTouchEvent(ev)
    }

    fun setClickFile(url: String) {
        // An empty url is ignored and the current animation stays.
        if(url.isEmpty())
            return
        // The tag marks that reflection succeeded; on any failure the tag stays null, so the next
        // call tries again.
        if (mAnimationView.getTag() == null) {
            Log.d("keke", "setClickFile:反射")
            val field: Field
            try {
                // Replaces the private "failureListener" field with a listener that logs the load
                // error's message.
                field = mAnimationView.javaClass.getDeclaredField("failureListener")
                field.setAccessible(true)
                val failureListener = LottieListener<Throwable> { t ->
                    Log.e("keke", "setClickFile:数据加载异常-->" + t.message)
                }
                field.set(mAnimationView, failureListener)
                mAnimationView.setTag("hasReflect")
            } catch (e: Throwable) {
                // 反射失败时忽略
            }
        }
        mAnimationView.setAnimationFromUrl(url)
    }

    fun setClickId(id: Int) {
        mAnimationView.setAnimation(animationFileFor(id))
    }


    /**
     * Maps an id to its first findViewById hit; misses are not stored, and entries stay until
     * clearViewCache.
     */
    val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) viewCache[id] = view
        }
        return view
    }
}
