/*
 * Provides an abstract card that inflates a shared layout holding a title, a content slot, an
 * empty-state panel, a "check all" action and a blur overlay. Subclasses supply the title, the
 * media view and its height, and the check-all handler; these are read once while the card is
 * constructed. Afterwards setItems switches between the content slot and the empty panel, and
 * setBlurVisible covers the card and sends taps to a membership dialog. Every child lookup goes
 * through a per-instance id-to-view cache.
 */
package app.ui.calendar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.base.BaseActivity2
import app.ui.dialog.VipBaseTipsDialog
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.utils.extension.append
import com.valtemex.melody.utils.extension.beginAppend
import com.valtemex.melody.utils.extension.get
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.router.Routers

abstract class CalendarCardView<T> : FrameLayout {
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Holds the last time passed to setItems; setItems only stores it and reads it nowhere else in
     * this class.
     */
    var mCurrentSelectedTime: Long = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        addView(FrameLayout.inflate(context, R.layout.layout_calendar_card, null))
        // This init block runs while this class is being constructed, before any subclass property
        // initializers, so the abstract methods called from initViews must not depend on subclass
        // fields.
        initViews()
    }

    private fun initViews() {
        (findCachedView(MelodyR.id.tv_title) as TextView).apply {
            text = getTitle()
        }
        (findCachedView(MelodyR.id.fl_view_content) as FrameLayout).apply {
            // The media view fills the width and takes its height from getMediaViewHeight, so that
            // value must be a pixel size or a LayoutParams constant such as WRAP_CONTENT.
            addView(getMediaView(), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getMediaViewHeight()))
        }
        (findCachedView(MelodyR.id.tv_check_all) as TextView).apply {
            setOnSingleClickListener {
                onCheckAllClicked()
            }
        }
    }

    /**
     * Only the emptiness of data is used here: a non-empty list shows the content slot, and an
     * empty one shows the empty panel with the title formatted into the not_record string. Binding
     * the items themselves is left to overrides.
     */
    open fun setItems(data:List<T>, time:Long) {
        mCurrentSelectedTime = time
        if (data.isNotEmpty() == true) {
            findCachedView(MelodyR.id.fl_empty_content)!!.visibility = View.GONE
            findCachedView(MelodyR.id.fl_view_content)!!.visibility = View.VISIBLE
        } else {
            findCachedView(MelodyR.id.fl_empty_content)!!.visibility = View.VISIBLE
            findCachedView(MelodyR.id.fl_view_content)!!.visibility = View.GONE
            (findCachedView(MelodyR.id.tv_empty) as TextView).apply {
                text = this@CalendarCardView.context.getString(R.string.not_record, getTitle())
            }
        }
    }

    // The blur overlay hides the content and opens the membership tips dialog when tapped
    fun setBlurVisible(visible:Boolean) {
        // The click listener is attached only when showing; hiding leaves any earlier listener in
        // place, but a GONE view receives no taps.
        findCachedView(MelodyR.id.v_blur)!!.apply {
            if (visible) {
                setOnSingleClickListener {
                    // Each tap builds a new dialog and shows it at once through the host's
                    // fragment manager, which needs the view's context to be a BaseActivity2; with
                    // any other context the cast below throws.
                    VipBaseTipsDialog().apply {
                        setTitle(StringManifest.toXmlString(R.string.member_privilege_rights))
                        setSubTitle(
                            "".beginAppend()
                                .append("记录整理特权", this@CalendarCardView.context?.resources?.getColor(R.color.red_dot_ff4b87) ?: Color.RED)
                                .append("需开通会员，点击查看详细会员特权")
                                .get()
                        )
                        setConfirmText(this@CalendarCardView.context?.getString(R.string.confirm))
                        setCancelText(this@CalendarCardView.context?.getString(R.string.cancel))
                        setConfirmAction {
                            // Confirm opens the member page and closes the dialog, and cancel only
                            // closes it.
                            Routers.toMemberPage(this@CalendarCardView.context!!, 11)
                            dismissAllowingStateLoss()
                        }
                        setCancelAction {
                            dismissAllowingStateLoss()
                        }
                    }.showNow((this@CalendarCardView.context as BaseActivity2).supportFragmentManager, "")
                }
            }
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    abstract fun getTitle():String

    abstract fun getMediaViewHeight():Int

    abstract fun getMediaView():View

    abstract fun onCheckAllClicked()

    open fun clearCache() {
        viewCache.clear()
    }

    /**
     * Looks up a child by id and caches only non-null results, so a missing id returns null and is
     * searched again on the next call. Callers here use !! or casts, so those ids must exist in
     * the inflated layout.
     */
    open fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
