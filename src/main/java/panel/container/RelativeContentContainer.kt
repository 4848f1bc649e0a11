/*
 * A RelativeLayout that reads an edit view id, an auto-reset area id and an auto-reset flag from
 * XML while it is constructed, then passes them to a ContentContainerImpl once inflation finishes.
 * Most ContentContainer calls are forwarded to that helper. Touch events go through the normal
 * RelativeLayout handling first, and then through the reset action, with the two results ORed.
 * Because the helper is only created in onFinishInflate, no delegating method may run before
 * inflation completes.
 */
package panel.container

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.annotation.IdRes
import com.effective.android.panel.R
import panel.interfaces.ContentScrollMeasurer

/**
 * 相对布局带内部功能的容器
 */
class RelativeContentContainer : RelativeLayout, ContentContainer {

    /**
     * Stays View.NO_ID when the edit_view attribute is absent, so getExitText then finds no view.
     */
    @IdRes
    private var editViewId: Int = 0

    @IdRes
    private var autoResetAreaId: Int = 0

    /**
     * Serves as the fallback passed to getBoolean, so the flag stays true unless XML sets
     * auto_reset_enable.
     */
    private var autoResetEnabled: Boolean = true

    /**
     * Assigned only in onFinishInflate, so touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contentContainer: ContentContainerImpl

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context, attrs, defStyleAttr
    ) {
        // Reads the attributes during construction so the ids are ready before onFinishInflate
        // builds the helper.
        initAttributes(attrs, defStyleAttr, 0)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
        initAttributes(attrs, defStyleAttr, defStyleRes)
    }

    private fun initAttributes(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.RelativeContentContainer, defStyleAttr, defStyleRes)
        editViewId = typedArray.getResourceId(R.styleable.RelativeContentContainer_edit_view, View.NO_ID)
        autoResetAreaId =
            typedArray.getResourceId(R.styleable.RelativeContentContainer_auto_reset_area, View.NO_ID)
        autoResetEnabled =
            typedArray.getBoolean(R.styleable.RelativeContentContainer_auto_reset_enable, autoResetEnabled)
        // Recycled only after every attribute has been read, because the TypedArray cannot be used
        // afterwards.
        typedArray.recycle()
    }

    override fun getExitText(): EditText? {
        return findViewById(editViewId)
    }

    override fun getInputActionImpl() = contentContainer.getInputActionImpl()

    override fun getResetActionImpl() = contentContainer.getResetActionImpl()


    override fun onFinishInflate() {
        super.onFinishInflate()
        contentContainer = ContentContainerImpl(this, autoResetEnabled, editViewId, autoResetAreaId)
        // Index 0 puts the input view beneath all inflated children, and the 1x1 pixel params keep
        // it almost invisible.
        addView(getInputActionImpl().getInputView(), 0, LayoutParams(1, 1))
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        var result = super.onTouchEvent(event)
        // Kotlin's Boolean `or` does not short-circuit, so the reset action sees every event even
        // when super already consumed it.
        result = getResetActionImpl().handleTouchEvent(event) or result
        return result
    }

    override fun getContentView(id: Int): View? {
        return contentContainer.getContentView(id)
    }

    override fun setContentState(state: Int) {
        contentContainer.setContentState(state)
    }

    /** For processing touch event on screen firstly.  */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        var result = super.dispatchTouchEvent(ev)
        // The reset action receives the children's dispatch result so it can tell whether the
        // touch was already handled.
        result = getResetActionImpl().handleDispatchTouchEvent(ev, result) or result
        return result
    }

    override fun dispatchScroll(
        offsetX: Int, offsetY: Int, maxScrollX: Int, maxScrollY: Int,
        contentScrollMeasurers: MutableList<ContentScrollMeasurer>, duration: Int, scroll: Boolean, triggerViewClickable: Boolean
    ) {
        contentContainer.dispatchScroll(
            offsetX, offsetY, maxScrollX, maxScrollY, contentScrollMeasurers,
            duration, scroll, triggerViewClickable
        )
    }
}
