/*
 * Base frame for preview dialogs: each constructor inflates the subclass layout into fl_content of
 * a shared base layout. showDialog gets a view from DialogViewFactory by type, moves it into
 * fl_dialog_content, shows the cover, lets the view load its data and slides the frame in from the
 * bottom. hideDialog hides the cover, slides the frame out and empties it before calling back.
 * Children are drawn clipped to a path with rounded top corners, which is rebuilt on each size
 * change.
 */
package app.preview.dialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModelProvider
import app.base.viewmodel.MelodyBaseViewModel
import app.space.decor.SpaceDecorState
import app.ui.base.BaseActivity2
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.hide
import com.valtemex.melody.utils.extension.hideInBottom
import com.valtemex.melody.utils.extension.show
import com.valtemex.melody.utils.extension.showInBottom
import com.valtemex.melody.utils.DimenUtil

/**
 * 预览界面的 dialog 基类
 *
 */
@Suppress("PropertyName")
abstract class PreviewBaseDialog : FrameLayout, PreviewListener {
    @get:LayoutRes
    abstract val layoutId: Int

    /**
     * 共享 ViewModel，获取失败时直接创建实例
     */
    private val viewModelLazy: Lazy<MelodyBaseViewModel> = lazy {
        // A context that is not a BaseActivity2 fails the cast; the catch then creates a separate
        // instance that is not shared with the activity.
        try {
            // 共享 SpaceDecorState 这个 ViewModel
            ViewModelProvider(context as BaseActivity2)
                .get(SpaceDecorState::class.java)
        } catch (t: Throwable) {
            t.printStackTrace()
            SpaceDecorState::class.java.newInstance()
        }
    }

    val mViewModel get() = viewModelLazy.value as SpaceDecorState

    val TAG = this::class.java.name

    /**
     * layoutId is read here, before subclass property initializers run, so an override must return
     * a value that does not depend on subclass state.
     */
    constructor(context: Context) : super(context) {
        val contentView = inflate(context, layoutId, null)
        val dialogView = inflate(context, R.layout.layout_preview_base, null)
        dialogView.findViewById<FrameLayout>(ViewIds.fl_content).addView(contentView)
        addView(dialogView)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val contentView = inflate(context, layoutId, null)
        val dialogView = inflate(context, R.layout.layout_preview_base, null)
        dialogView.findViewById<FrameLayout>(ViewIds.fl_content).addView(contentView)
        addView(dialogView)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        val contentView = inflate(context, layoutId, null)
        val dialogView = inflate(context, R.layout.layout_preview_base, null)
        dialogView.findViewById<FrameLayout>(ViewIds.fl_content).addView(contentView)
        addView(dialogView)
    }

    /**
     * 弹窗 View 的缓存
     */
    val viewCache = mutableMapOf<Int, View>()

    private val clipPath = Path()
    /**
     * Radii go in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only the two
     * top corners are rounded.
     */
    private val cornerRadii = floatArrayOf(
        DimenUtil.dpToPx(16f), DimenUtil.dpToPx(16f),
        DimenUtil.dpToPx(16f), DimenUtil.dpToPx(16f),
        0f, 0f, 0f, 0f
    ) // 上半部分 16f 圆角

    open fun onViewReady() {}

    // UI 状态监听
    open fun onPageChanged(position: Int) {}

    override fun dispatchDraw(canvas: Canvas?) {
        // 在绘制子 View 之前对 Canvas 进行裁剪
        if (!clipPath.isEmpty)
            // The path stays empty until the first onSizeChanged, so anything drawn before layout
            // is not clipped.
            canvas?.clipPath(clipPath)
        super.dispatchDraw(canvas)
    }

    open fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    open fun clearCache() {
        viewCache.clear()
    }

    var dialogView: View? = null
    fun showDialog(type: Int) {
        dialogView = DialogViewFactory.createView(type, context)

        // The factory returns the same view for the same context, so it may still sit in a parent;
        // detaching it first keeps addView from rejecting a child that already has a parent.
        if (dialogView?.parent != null) {
            (dialogView?.parent as? ViewGroup)?.removeAllViews()
        }

        (findCachedView(ViewIds.fl_dialog_content) as FrameLayout).addView(dialogView)
        findCachedView(ViewIds.v_bg_cover)!!.show()

        // 显示遮罩, 弹出弹窗
        loadDialogData(type)
        (findCachedView(ViewIds.fl_dialog_content) as FrameLayout).showInBottom()
    }

    fun hideDialog(onDone: () -> Unit) {
        findCachedView(ViewIds.v_bg_cover)!!.hide()
        (findCachedView(ViewIds.fl_dialog_content) as FrameLayout).hideInBottom {
            (findCachedView(ViewIds.fl_dialog_content) as FrameLayout).removeAllViews()
            // The frame is emptied inside the lambda passed to hideInBottom, and the caller is
            // called back only after that.
            onDone()
        }
    }

    /**
     * A null view, or one that does not implement DataLoadable, loads nothing.
     */
    private fun loadDialogData(type: Int) {
        (dialogView as? DataLoadable)?.loadData()
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)

        // Reset drops the path for the previous size; for a 1080x600 view the new path spans
        // 0..1080 by 0..600 with rounded top corners.
        clipPath.reset()
        clipPath.addRoundRect(
            RectF(0f, 0f, w.toFloat(), h.toFloat()),
            cornerRadii, Path.Direction.CW
        )
    }
}
