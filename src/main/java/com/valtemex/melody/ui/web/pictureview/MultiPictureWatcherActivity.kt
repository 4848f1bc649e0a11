/*
 * Shows a swipeable set of pictures, one page per media item. doInit reads the media list, the
 * download flag and the start index from the intent, then calls setupViewPager. setupViewPager
 * builds one PictureWatcherFragment per item, passing that item and the download flag to it, and
 * attaches all of them to a state pager adapter. The jump to the start index is posted so that it
 * runs after the adapter is attached. The default open and close animations are turned off.
 */
package com.valtemex.melody.ui.web.pictureview

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.weiget.CustomViewPager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import pictureview.PictureWatcherFragment

@Route(path = "/app/multi/picture")
class MultiPictureWatcherActivity : BaseActivity2() {

    private var mediaList: ArrayList<SendPostMessageBody.MediaBean>? = null
    private var currentIndex = 0
    private var fragments: MutableList<BaseFragment> = ArrayList()
    private var canDownload: Boolean = true

    private fun setupViewPager() {
        // If the layout has no pager, return at once and leave the fragment list untouched.
        if (findViewById<CustomViewPager>(R.id.vp_multi_pic) == null) {
            return
        }
        // Clearing first keeps a repeated call from adding each item's page a second time.
        fragments.clear()
        mediaList?.forEach {
            fragments.add(PictureWatcherFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(IntentKeys.picWatcherData, it)
                    putBoolean("key_can_download", canDownload)
                }
            })
        }

        findViewById<CustomViewPager>(R.id.vp_multi_pic)?.adapter = PictureFragmentAdapter(fragments)
        // Jumps to the start page without animation. For example, with picPos 3 the pager opens
        // directly on the fourth picture.
        findViewById<CustomViewPager>(R.id.vp_multi_pic)?.post {
            scrollToCurrentItem()
        }

        // Keeps one page on each side alive. At index 3, pages 2 and 4 stay loaded.
        findViewById<CustomViewPager>(R.id.vp_multi_pic).offscreenPageLimit = 1
    }

    private fun scrollToCurrentItem() {
        findViewById<CustomViewPager>(R.id.vp_multi_pic).setCurrentItem(currentIndex, false)
    }

    override fun doInit() {
        super.doInit()
        mediaList = intent.getParcelableArrayListExtra(IntentKeys.picMultiArr)
        canDownload = intent.getBooleanExtra("key_can_download", true)
        currentIndex = intent.getIntExtra(IntentKeys.picPos, 0)

        mediaList?.forEach {
            Log.e("chao", "doInit: url is:" + it.url)
        }

        Log.e("chao", "doInit: str -- url change: $currentIndex")
        setupViewPager()
    }

    override fun setLayoutId() = R.layout.activity_multi_picture_watcher
    override fun fullScreen() = true
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and again in finish, so the viewer opens and closes with no
        // transition animation.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        setFitSystemForTheme(false)
    }

    /**
     * Returns the prebuilt fragment instances by position. The page count is the media list size,
     * and is 0 when the intent had no list.
     */
    inner class PictureFragmentAdapter(val fragments: List<BaseFragment>) :
        FragmentStatePagerAdapter(supportFragmentManager) {
        override fun getCount() = fragments.size
        override fun getItem(position: Int): Fragment = fragments[position]
    }
}
