/*
 * Bottom dialog offering view-picture and change-picture options. Callers set the hide flags and
 * click callbacks on the instance before it is shown. onViewReady reads the flags once to hide
 * options, then wires each option to a getter, so the callback is looked up when the user clicks.
 * Views come from a per-instance id cache, which is emptied when the view is destroyed.
 */
package app.dialog.picture

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import java.util.LinkedHashMap

/**
 *@Description: 查看图片 换背景
 **/
class PicOperationDialog : BaseBottomDialog() {
    override fun getLayoutId() = R.layout.dialog_personal_bg_pic_operation

    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * Starts as a no-op object, so a click before any listener is set does nothing.
     */
    private var onWatchPicClick: () -> Unit = DefaultWatchPicClick
    //监听器初始化
    private var onChangePicClick: () -> Unit = DefaultChangePicClick
    private var hideChangePic = false
    /**
     * The watch option is hidden by default. To show it, pass false to a hide setter before the
     * view is ready, because the flag is only read in onViewReady.
     */
    private var hideWatchPic = true

    override fun onViewReady(savedInstanceState: Bundle?) {
        if (hideChangePic) {
            (findCachedView(ViewIds.tv_change_pic) as TextView).visibility = View.GONE
        }
        if (hideWatchPic) {
            (findCachedView(ViewIds.tv_watch_pic) as TextView).visibility = View.GONE
        }

        (findCachedView(ViewIds.tv_watch_pic) as TextView).setOnSingleClickListener {
            getOnWatchPicClick().invoke()
        }

        (findCachedView(ViewIds.tv_change_pic) as TextView).setOnSingleClickListener {
            getOnChangePicClick().invoke()
        }
    }

    override fun getDialogHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    fun getOnChangePicClick(): () -> Unit = onChangePicClick

    fun getOnWatchPicClick(): () -> Unit = onWatchPicClick

    fun isHideChangePic() = hideChangePic

    fun isHideWatchPic() = hideWatchPic

    fun setHideWatchPic(flag: Boolean) {
        hideWatchPic = flag
    }

    fun setOnChangePicClick(listener: () -> Unit) {
        onChangePicClick = listener
    }

    fun setOnWatchPicClick(listener: () -> Unit) {
        onWatchPicClick = listener
    }

    /**
     * Has the same effect as setHideWatchPic, since both write the one flag.
     */
    fun setHideWatchPicFlag(flag: Boolean) {
        hideWatchPic = flag
    }

    fun setHideChangePic(flag: Boolean) {
        hideChangePic = flag
    }

    fun setHideChangePicFlag(flag: Boolean) {
        hideChangePic = flag
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns the cached view for an id, or else looks it up in the fragment's view and caches it.
     * A null result, as before the view exists, is not cached, so a later call looks it up again.
     */
    override fun findCachedView(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = getView()?.findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }
}
