/*
 * Shows a preview of the current space's discover look: a background image, the space name and a
 * frame over the background. Each constructor first fills these three views from
 * AccountManager.currentSpaceData. After that, onStateChanged refreshes one of them from
 * mViewModel whenever a state code arrives. View lookups go through spaceViewCache, and clearCache
 * empties it so that later lookups search the layout again.
 */
package com.valtemex.melody.ui.edit_space.preview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.TextView
import app.preview.dialog.PreviewBaseDialog
import app.jalmerio.FrameManager
import com.google.android.material.imageview.ShapeableImageView
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.extension.loadImage

class PreviewDiscoverView : PreviewBaseDialog {
    constructor(context: Context) : super(context) {
        val spaceData =  AccountManager.currentSpaceData
        // A missing space or picture loads an empty string rather than null. The name may still be
        // set to null, which leaves the text empty.
        findCachedViewAs<ShapeableImageView>(R.id.iv_bg).loadImage(spaceData?.bgPic?:"")
        findCachedViewAs<TextView>(R.id.tv_space_name).text = spaceData?.title
        FrameManager.showFrame(spaceData?.setting?.bgFrameUrl, findCachedViewAs<ShapeableImageView>(R.id.iv_bg_frame))
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val spaceData =  AccountManager.currentSpaceData
        findCachedViewAs<ShapeableImageView>(R.id.iv_bg).loadImage(spaceData?.bgPic?:"")
        findCachedViewAs<TextView>(R.id.tv_space_name).text = spaceData?.title
        FrameManager.showFrame(spaceData?.setting?.bgFrameUrl, findCachedViewAs<ShapeableImageView>(R.id.iv_bg_frame))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val spaceData =  AccountManager.currentSpaceData
        findCachedViewAs<ShapeableImageView>(R.id.iv_bg).loadImage(spaceData?.bgPic?:"")
        findCachedViewAs<TextView>(R.id.tv_space_name).text = spaceData?.title
        FrameManager.showFrame(spaceData?.setting?.bgFrameUrl, findCachedViewAs<ShapeableImageView>(R.id.iv_bg_frame))
    }
    override val layoutId: Int get() {
        return R.layout.layout_preview_discover
    }

    /**
     * Each code updates one view: 1 sets the background from getBgUrl, 0 sets the name and 3 sets
     * the frame. Any other code, such as 2, changes nothing.
     */
    override fun onStateChanged(state: Int) {
        when(state){
            1 ->{
                findCachedViewAs<ShapeableImageView>(R.id.iv_bg).loadImage(mViewModel.getBgUrl()?:"")
            }
            0->{
                findCachedViewAs<TextView>(R.id.tv_space_name).text = mViewModel.spaceName
            }
            3 -> {
                Log.i("TAG", "mViewModel bgPic =" + mViewModel.getBgFrame())
                // A null frame hides the frame view. A present one makes the view visible again
                // before loading, so a frame that was removed and later chosen again shows up.
                if (mViewModel.getBgFrame() == null) {
                    findCachedViewAs<ShapeableImageView>(R.id.iv_bg_frame).visibility = View.GONE
                } else {
                    findCachedViewAs<ShapeableImageView>(R.id.iv_bg_frame).visibility = View.VISIBLE
                    FrameManager.showFrame(mViewModel.getBgFrame(), findCachedViewAs<ShapeableImageView>(R.id.iv_bg_frame))
                }
            }
        }
    }

    /**
     * findCachedViewAs fills this map lazily. Kotlin runs this initializer after the super call
     * and before any secondary constructor body, so the constructors can already use it.
     */
    private val spaceViewCache: MutableMap<Int, View?> = mutableMapOf()

    // Looks a view up once and keeps it; views that are not found are not cached.
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findCachedViewAs(viewId: Int): T {
        var view = spaceViewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                spaceViewCache[viewId] = view
            }
        }
        return view as T
    }

    override fun clearCache() {
        spaceViewCache.clear()

    }
}
