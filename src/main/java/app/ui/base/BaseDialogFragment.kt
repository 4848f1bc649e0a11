/*
 * Provides a dialog base that inflates the subclass's layout, hands setup to onViewReady once the
 * view exists, and forwards loading calls to a BaseActivity2 host when there is one. Views looked
 * up through findCachedView are kept in a map that is emptied when the view is destroyed. State is
 * saved and restored through AutoSaveHelper on every save and restore, and dismissAction runs
 * after each dismissal.
 */
package app.ui.base

import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import com.valtemex.melody.utils.base.autosave.AutoSaveHelper
import com.valtemex.melody.utils.log.TrendLog

/**
 * desc: 通用dialog fragment
 */
abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Invoked from onDismiss each time the dialog is dismissed; the default does nothing.
     * Replacing it affects only later dismissals.
     */
    var dismissAction: () -> Unit = {}

    @LayoutRes
    abstract fun getLayoutId(): Int

    var rootView: View? = null

    /**
     * Runs in onCreateView before the layout is inflated, so it cannot touch the dialog's views.
     */
    open fun onPreCreateView() {}

    private val viewCache = HashMap<Int, View>()

    /**
     * Looks a view up under this dialog's view once and keeps it until clearViewCache. A miss is
     * not cached.
     */
    open fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    abstract fun onViewReady(savedInstanceState: Bundle?)

    /**
     * On Lollipop and newer, this lets content lay out behind the status bar and makes that bar
     * transparent. On older releases it sets the translucent-status flag instead.
     */
    open fun applyTransparentStatusBar(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            val option =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        onPreCreateView()
        rootView = inflater.inflate(getLayoutId(), container, false);
        TrendLog.i("DialogFragment", "enter dialog fragment" + this::class.java.simpleName)
        return rootView;
    }

    /**
     * Loading calls reach the host only when it is a BaseActivity2; otherwise they do nothing.
     */
    fun showLoading() {
        val activity = activity
        if (activity is BaseActivity2) {
            activity.showProgress()
        }
    }

    fun hideLoading() {
        val activity = activity
        if (activity is BaseActivity2) {
            activity.hideProgress()
        }
    }

    open fun updateProgress(progress: Int) {
        val activity = activity
        if (activity is BaseActivity2) {
            activity.updateProgress(progress)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy.
        clearViewCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        TrendLog.i("DialogFragment", "quite dialog fragment" + this::class.java.simpleName)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissAction()
    }

    /**
     * Unlike BaseFragment, saving here is not gated by any flag.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        AutoSaveHelper().autoSave(this, outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A detached dialog skips onViewReady, so subclasses do not set up views for it.
        if (isDetached) {
            return
        }
        onViewReady(savedInstanceState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        val helper = AutoSaveHelper()
        // Nothing is restored on a first creation, when there is no saved bundle.
        if (savedInstanceState == null) {
            return
        }
        helper.autoRestore(this, savedInstanceState, 4)
    }
}
