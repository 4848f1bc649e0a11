/*
 * Lists post backgrounds from `SilentZoneViewModel`, with a leading "no background" card and the
 * current image marked as chosen. Each received card's image gets a `NinePatchCache` link count,
 * and the previous list's counts are released once the new list is built. The last list is
 * released again in `onDestroy`. Bitmaps are preloaded, and the adapter redraws as each one
 * arrives.
 */
package app.jalmerio

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.api.IntentKeys
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.ui.base.BaseListFragment
import com.valtemex.melody.api.restapi.model.PostBgCardBean
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class PostBackgroundListFragment : BaseListFragment<PostBgCardBean>() {

    private var viewModel: SilentZoneViewModel? = null

    private fun preloadImages(list: List<PostBgCardBean>) {
        for (item in list){
            NinePatchCache.loadBitmap(requireContext(),item.image){
                kotlin.runCatching {
                    // Only a non-null bitmap triggers a redraw, and any exception from notifying
                    // the adapter is swallowed.
                    if (it!==null){
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private var currentImage:String?=null
    /**
     * The same color value goes into `pageState` and into the adapter's tint.
     */
    fun selectItem(color: Int) {
        pageState = color
        (adapter as? PostBgCardAdapter)?.tintColor = color
    }

    override fun loadData() {

        // `ViewModelProvider(this)` scopes the view model to this fragment.
        viewModel = ViewModelProvider(this).get(SilentZoneViewModel::class.java)


        viewModel?.postBgList?.observe(this) {
            if (it.isSuccess && it.result != null) {
                val bgs = it.result
                bgs?.let {
                    // The previous list is saved before `cards` is replaced, so its counts can
                    // still be released afterward. New counts are added first, so an image in both
                    // lists never drops below its pre-refresh count in between.
                    val previous = this@PostBackgroundListFragment.cards
                    val list = arrayListOf<PostBgCardBean>().apply {
                        // `cards` points at the new list right away, so `onDestroy` releases
                        // whatever it holds.
                        this@PostBackgroundListFragment.cards = this
                    }

                    // 空图片项：不使用背景
                    list.add( PostBgCardBean().apply {
                        // The empty image stands for "no background". It is always owned, and it
                        // is chosen only when no current image was passed.
                        image = ""

                        owned = true
                        if (currentImage.isNullOrEmpty()){
                            isChoosed = true
                        }
                    })

                    for (bean in bgs.list) {
                        // Only a match sets `isChoosed`. A non-matching bean keeps whatever flag
                        // it arrived with.
                        if (bean.image == currentImage){
                            bean.isChoosed = true
                        }
                        TrendLog.e("frameManager","onDestroy: 加上："+bean.image)
                        NinePatchCache.incrementLinkCount(bean.image)
                        list.add(bean)
                    }

                    previous?.forEach { old ->
                        NinePatchCache.decrementLinkCount(old.image)
                    }

                    // Only server images are preloaded, never the empty entry.
                    preloadImages(bgs.list)
                    handleSuccess(list, false)
                }
            }
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)

        // If `mainColor` is missing from the arguments, the tint falls back to 0.
        selectItem(arguments?.getInt(IntentKeys.mainColor) ?: 0)
        // The list observer reads `currentImage`, so only results delivered after this line use
        // it.
        currentImage = arguments?.getString("key_current_post_bg")
    }

    override fun refreshData() {
        super.refreshData()
        // The result comes back through the `postBgList` observer set up in `loadData`.
        viewModel?.requestPostBgList()
    }

    override fun loadMoreData() {
        super.loadMoreData()
    }

    override fun getPageName(): String {
        return "PostBackgroundListFragment"
    }

    override fun shouldAutoRefresh() = true

    override fun createAdapter(): BaseQuickAdapter<PostBgCardBean, BaseQuickViewHolder> {
        return PostBgCardAdapter(requireContext()).apply {
            // The adapter receives `onItemClick` as it is at creation. Later reassignments are not
            // seen.
            itemClickListener = onItemClick
        }
    }

    override fun isHeaderEnabled() = false

    override fun isFooterEnabled() = false

    private var cards: List<PostBgCardBean>? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The counts for the last delivered list are released before the base class tears down.
     */
    override fun onDestroy() {
        cards?.forEach {
            TrendLog.e("frameManager","onDestroy: 减去："+it.image)
            NinePatchCache.decrementLinkCount(it.image)
        }
        super.onDestroy()
    }

    var onItemClick: (PostBgCardBean) -> Unit = {}
}
