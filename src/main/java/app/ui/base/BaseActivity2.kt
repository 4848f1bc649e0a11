/*
 * Base activity that wraps each subclass layout in a shared container layout and, during onCreate,
 * applies status-bar styling, an enter transition, subclass initialisation, a theme-change
 * observer and a global click effect. Subclasses steer this through hooks such as setLayoutId,
 * fullScreen, getMarginHeight, openClipboardDetect and shouldGoHomeWhenFinish. Touch events go to
 * the registered listeners before normal dispatch. Finishing any screen except the splash screen
 * may route to home when no MainActivity is left on the stack. Progress and loading helpers wrap a
 * lazily created ProgressDialog fragment and a global loading dialog manager.
 */
package app.ui.base

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.api.AppState
import app.dialog3.LoadingDialogManager
import app.dialog3.LoadingView
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.ui.splash.SplashActivity
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.SlidePropagation
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.ui.clipboard.ClipboardActionUtil
import com.valtemex.melody.utils.ui.detail.ClipboardUtil
import com.valtemex.melody.weiget.GlobalClickFrameLayout
import com.valtemex.melody.weiget.TitleBar
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.reflect.Field

abstract class BaseActivity2 : AppCompatActivity() {

    /**
     * Created by showProgress on first use and reused after that; getProgress reports 0 while it
     * is null.
     */
    var mProgressDialog: ProgressDialog? = null

    var chyLoadingView: LoadingView? = null

    /**
     * Listeners run in registration order on every dispatched touch. Removal matches by equality,
     * so the same lambda instance must be passed to unregister.
     */
    private val dispatchTouchListeners = ArrayList<(MotionEvent) -> Unit>()

    // 延迟读取剪贴板，有内容时交给 ClipboardActionUtil 处理
    private fun checkClipboardAction() {
        // Skipped unless the subclass opts in and the stored isLogin flag is true.
        if (!openClipboardDetect()) return
        if (!KVPrefs.getBoolean("isLogin", false)) return
        // A new scope not tied to the activity lifecycle is created here, so the isDestroyed check
        // after the one-second delay is what stops work for a screen that has already closed.
        CoroutineScope(Dispatchers.Main).launch {
            delay(1000)
            if (isDestroyed) return@launch
            val clipboardContent = ClipboardUtil.getClipboardContent()

            if (clipboardContent.isEmpty()) return@launch
            ClipboardActionUtil.onPageEnterClipboardHasContent(clipboardContent)
        }
    }

    // 关闭最后一个页面时按需回到首页
    private fun checkHasHome() {
        // Returns without acting if the stack manager has no stack; an empty stack also skips the
        // loop entirely.
        val activities = ActivityStackManager.getActivityStack() ?: return
        var hasHome = false
        // hasHome becomes true once a MainActivity is seen, or on any other entry when the user is
        // neither logged in nor in review login, or when this screen's shouldGoHomeWhenFinish is
        // false. The count check runs inside the loop. Example: stack [A], user logged in, hook
        // true gives hasHome false and a count of 1, so toHome is called.
        for (a in activities) {
            if (a is MainActivity) {
                hasHome = true
            } else if ((!AccountManager.isLogin && !AccountManager.isReviewLogin) || !this.shouldGoHomeWhenFinish()) {
                hasHome = true
            }
            if (!hasHome && ActivityStackManager.getActivityNums() <= 1) {
                Routers.toHome(MainApplication.getApplicationInstance())
            }
        }
    }

    // 通过反射把 screenOrientation 重置为未指定
    private fun fixOrientation(): Boolean {
        return try {
            // Reads the private mActivityInfo field declared on Activity; any reflection failure
            // is printed and reported as false.
            val field: Field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val activityInfo: ActivityInfo = field.get(this) as ActivityInfo
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // 设置全局点击动效
    private fun initClickEffect() {
        // Levels 0 and 1 are passed directly as the resource id to setClickAnimId; any other level
        // loads the animation named by the tag string.
        val level = AppState.getLevel()
        if (level != 0 && level != 1) { // 动态效果
            setClickAnimByFile(AppState.getTag())
        } else { // 资源效果
            setClickAnimId(level)
        }
    }

    /**
     * Reads the platform's internal Window styleable attributes from the current theme and passes
     * them to ActivityInfo.isTranslucentOrFloating through reflection. Any failure yields false,
     * and the TypedArray is recycled in finally in every case.
     */
    private fun isTranslucentOrFloating(): Boolean {
        var result = false
        var ta: TypedArray? = null
        try {
            val styleableClass = Class.forName("com.android.internal.R\$styleable")
            val windowField = styleableClass.getField("Window")
            val styleableRes =
                windowField[null] as IntArray
            ta = obtainStyledAttributes(styleableRes)
            // 这里通过反射调用ActivityInfo的方法
            val isTranslucentOrFloating = ActivityInfo::class.java.getMethod(
                "isTranslucentOrFloating", *arrayOf<Class<*>>(
                    TypedArray::class.java
                )
            )
            isTranslucentOrFloating.isAccessible = true
            // The target method is static, so it is invoked with a null receiver.
            result = isTranslucentOrFloating.invoke(null, ta) as Boolean
            isTranslucentOrFloating.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            ta?.recycle()
        }
        return result
    }

    /**
     * Full-screen path: the subclass layout is added to the root FrameLayout of activity_base with
     * no top margin.
     */
    private fun setContentLayoutId() {
        val view = LayoutInflater.from(this).inflate(R.layout.activity_base, null, false)
        val bodyView = LayoutInflater.from(this).inflate(setLayoutId(), null, false)
        val root = view.findViewById<FrameLayout>(com.valtemex.melody.R.id.root)
        root.addView(bodyView)
        setContentView(view)
    }

    /**
     * Uses the same wrapping as setContentLayoutId but pushes the root container down by
     * marginHeight, which is the status-bar height by default. This keeps content below the
     * transparent status bar.
     */
    private fun setContentLayoutIdWithMargin(@LayoutRes id: Int, marginHeight: Int) {
        val view = LayoutInflater.from(this).inflate(R.layout.activity_base, null, false)
        val bodyView = LayoutInflater.from(this).inflate(id, null, false)
        val root = view.findViewById<FrameLayout>(com.valtemex.melody.R.id.root)
        root.addView(bodyView)
        val rlp = root.layoutParams as ViewGroup.MarginLayoutParams
        // The margin is set before setContentView attaches the tree, so the first layout pass
        // already uses it.
        rlp.topMargin = marginHeight
        setContentView(view)
    }

    /**
     * Every listener sees the event before normal dispatch; listeners cannot consume it or change
     * the returned value.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        for (item in dispatchTouchListeners) {
            item.invoke(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Splash screens are excluded from the home check.
     */
    override fun finish() {
        super.finish()
        if (this !is SplashActivity) {
            checkHasHome()
        }
    }

    override fun finishAfterTransition() {
        super.finishAfterTransition()
        if (this !is SplashActivity) {
            checkHasHome()
        }
    }

    /**
     * Sets both system bars to the same gray resource, uses a dark status-bar font outside night
     * mode, and clears the background of a TitleBar with id title_bar if the layout has one.
     */
    fun fitNightMode() {
        val bar = ImmersionBar.with(this)
        bar.statusBarColor(R.color.background_gray_f6f7f9)
        bar.navigationBarColor(R.color.background_gray_f6f7f9)
        bar.statusBarDarkFont(!CommonUtil.isNightMode())
        bar.init()
        (findViewById<View>(R.id.title_bar) as? TitleBar)?.setBackGroundColor(0)
    }

    /**
     * Top margin used in non-full-screen mode. Override it to change how far content is pushed
     * down.
     */
    open fun getMarginHeight(): Int {
        return StatusBarCompat.getStatusBarHeight(this)
    }

    fun getProgress(): Int {
        return mProgressDialog?.getCurrentProgress() ?: 0
    }

    /**
     * Used in the enter log line; defaults to the class's simple name.
     */
    open fun getTitleText(): String {
        return this.javaClass.simpleName
    }

    // 关闭全局加载框，可在任意线程调用
    fun cancelLoading() {
        runOnUiThread { LoadingDialogManager.dismissDialog() }
    }

    fun hideProgress() {
        mProgressDialog?.dismissAllowingStateLoss()
    }

    /**
     * If the window's soft input mode is SOFT_INPUT_STATE_HIDDEN, the keyboard is left alone.
     * Otherwise the keyboard is hidden for the focused view, if there is one. Every path ends in
     * exactly one super.onBackPressed call.
     */
    override fun onBackPressed() {
        val im = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val softInputMode = window.attributes.softInputMode
        // This is an exact equality test, so a mode that also carries adjust flags takes the other
        // path.
        if (softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            super.onBackPressed()
            return
        }
        // 隐藏软键盘
        val v: View? = currentFocus
        if (v != null) {
            im.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            super.onBackPressed()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // On API 26 only, a translucent or floating window has its orientation reset, and this
        // happens before super.onCreate runs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation()
        }
        super.onCreate(savedInstanceState)
        // Full-screen layouts get no top margin and keep the default status bar. Other layouts are
        // offset, get a transparent status bar and have setStatusBarTextColor(false) applied.
        if (fullScreen()) {
            setContentLayoutId()
        } else {
            setContentLayoutIdWithMargin(setLayoutId(), getMarginHeight())
            StatusBarCompat.setStatusBarColor(
                this,
                resources.getColor(android.R.color.transparent)
            )
            setStatusBarTextColor(false)
        }
        // Order matters: content is set before doInit so subclasses can find their views.
        // initClickEffect runs last because it looks up global_root, which must already be in the
        // content view.
        setUpSharedElement()
        doInit()
        TrendLog.i("Activity", "enter activity${getTitleText()}")
        // Any post on KEY_RECREATE_ACTIVITY calls onRestartByThemeChange; the observer is
        // registered with this activity as its lifecycle owner.
        LiveEventBus.get().with("KEY_RECREATE_ACTIVITY").observe(this) {
            onRestartByThemeChange()
        }
        initClickEffect()
    }

    override fun onDestroy() {
        super.onDestroy()
        TrendLog.i("Activity", "quit activity${javaClass.simpleName}")
    }

    open fun onRestartByThemeChange() {
        recreate()
    }

    override fun onResume() {
        super.onResume()
        checkClipboardAction()
    }

    override fun onStop() {
        super.onStop()
        // Hides the click animation on global_root whenever the screen stops.
        findViewById<GlobalClickFrameLayout>(com.valtemex.melody.R.id.global_root).hideAnimation()
    }

    fun registerDispatchTouchListener(listener: (MotionEvent) -> Unit) {
        dispatchTouchListeners.add(listener)
    }

    fun setClickAnimByFile(url: String) {
        findViewById<GlobalClickFrameLayout>(com.valtemex.melody.R.id.global_root).apply {
            setClickFile(url)
        }
    }

    fun setClickAnimId(id: Int) {
        findViewById<GlobalClickFrameLayout>(com.valtemex.melody.R.id.global_root).apply {
            setClickId(id)
        }
    }

    /**
     * Applies the fit setting with a transparent status-bar colour, then calls
     * setStatusBarTextColor(false).
     */
    open fun setFitSystemForTheme(fitSystemForTheme: Boolean) {
        setFitSystemForTheme(fitSystemForTheme, android.R.color.transparent)
        setStatusBarTextColor(isLight = false)
    }

    fun setNavigationColor(colorInt: Int) {
        val bar = ImmersionBar.with(this)
        bar.navigationBarColorInt(colorInt)
        bar.init()
    }

    open fun setStatusBarTextColor(isLight: Boolean) {
        // The flag is inverted, so isLight = false passes true to setLightStatusBar.
        StatusBarCompat.setLightStatusBar(this, !isLight)
    }

    /**
     * The default enter transition slides in from the right over 200 ms with a custom propagation.
     * Override it to replace or drop the transition.
     */
    open fun setUpSharedElement() {
        window.enterTransition =
            Slide(Gravity.RIGHT).apply {
                duration = 200
                propagation =
                    SlidePropagation()
            }
    }

    fun showProgress() {
        // A single dialog instance is reused. The isAdded check prevents showing it twice, and
        // showNow adds it synchronously under the tag progress.
        if (mProgressDialog == null) mProgressDialog = ProgressDialog()
        if (mProgressDialog!!.isAdded) return
        mProgressDialog!!.showNow(supportFragmentManager, "progress")
    }

    fun unregisterDispatchTouchListener(listener: (MotionEvent) -> Unit) {
        dispatchTouchListeners.remove(listener)
    }

    fun updateProgress(progress: Int) {
        // Posts the update to the main thread so background work can call it. It does nothing
        // until showProgress has created the dialog.
        GlobalScope.launch(Dispatchers.Main) {
            mProgressDialog?.updateProgress(progress)
        }
    }

    /**
     * Layout inflated into the wrapper's root container in onCreate.
     */
    abstract fun setLayoutId(): Int

    open fun doInit() {}

    open fun fullScreen(): Boolean {
        return false
    }

    open fun openClipboardDetect(): Boolean {
        return false
    }

    /**
     * Returning false makes checkHasHome treat home as present, so finishing this screen never
     * routes to home.
     */
    open fun shouldGoHomeWhenFinish(): Boolean {
        return true
    }

    /**
     * Resolves the colour resource through the application context before handing it to
     * StatusBarCompat.
     */
    open fun setFitSystemForTheme(fitSystemForTheme: Boolean, @ColorRes colorId: Int) {
        StatusBarCompat.setFitSystemForTheme(
            this,
            fitSystemForTheme,
            ContextCompat.getColor(MainApplication.getApplicationInstance(), colorId)
        )
    }
}
