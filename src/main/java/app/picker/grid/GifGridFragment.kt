/*
 * Shows a grid of GIF thumbnails with a span count of 4, taking its data from a DetailViewModel
 * owned by the parent fragment. loadData gets that view model and observes gifGroupInfoResult.
 * refreshData and loadMoreData ask it to fetch a page for the parent sheet's currentPosition and
 * pageIndex, and each result comes back through the observer into handleSuccess. A tapped cell's
 * URL goes to urlClickListener, and GifAdapter binds each cell by loading a resized image.
 */
package app.picker.grid

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.GifGroupInfoBean
import com.valtemex.melody.api.restapi.model.GifGroupInfoBean.GifInfo
import com.valtemex.melody.utils.ImageUtils
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.loadmore.EmptyBottomLoadMoreView
import app.detail.net.DetailViewModel
import app.ui.base.BaseListFragment
import app.comment.input.BaseSzoneBottomSheet

open class GifGridFragment : BaseListFragment<GifInfo>() {
    /**
     * Defaults to a no-op, so taps do nothing until the host assigns a handler.
     */
    var urlClickListener: (String) -> Unit = {}
    /**
     * Assigned only in loadData, and both refreshData and loadMoreData call it, so loadData must
     * run before either of them.
     */
    lateinit var mViewModel: DetailViewModel

    override fun handleSuccess(
        originList: List<GifInfo>,
        isEnd: Boolean?,
    ) {
        super.handleSuccess(originList, isEnd)
    }

    override fun setupViews() {
        super.setupViews()
        // A white-text empty footer is installed only when the base list reports the footer as
        // enabled.
        if (isFooterEnabled()) {
            adapter.setLoadMoreView(EmptyBottomLoadMoreView().apply {
                setTextColor(resources.getColor(R.color.white))
            })
        }
    }

    override fun loadData() {
        // The view model is shared with the parent fragment
        mViewModel = ViewModelProvider(parentFragment as Fragment).get(DetailViewModel::class.java)
        // The observer is bound to this fragment's lifecycle. A failed or empty result is only
        // logged and leaves the list as it was.
        mViewModel.gifGroupInfoResult.observe(this) {
            if (it.isSuccess && it.result != null) {
                val giGroupInfoBean = it.result as GifGroupInfoBean
                handleSuccess(giGroupInfoBean.gifs)
            } else {
                Log.e("lumo", "initViewModel: gif load 失败")
            }
        }
    }

    override fun getPageName(): String = "GifGridFragment"

    override fun createAdapter(): BaseQuickAdapter<GifInfo, BaseQuickViewHolder> = GifAdapter(requireActivity())

    override fun onViewReady(savedInstanceState: Bundle?) {
        setSpanCount(4)
        super.onViewReady(savedInstanceState)
        adapter.setOnItemClickListener { _, _, position ->
            urlClickListener(adapter.data[position].url)
        }
    }

    override fun refreshData() {
        super.refreshData()
        val parentFragment = parentFragment
        // The request goes out only when the parent is a BaseSzoneBottomSheet, whose
        // currentPosition picks the GIF group. Under any other parent nothing is fetched.
        if (parentFragment is BaseSzoneBottomSheet) {
            mViewModel.loadGifGroupInfo(parentFragment.currentPosition, pageIndex)
        }
    }

    override fun loadMoreData() {
        super.loadMoreData()
        val parentFragment = parentFragment
        if (parentFragment is BaseSzoneBottomSheet) {
            mViewModel.loadGifGroupInfo(parentFragment.currentPosition, pageIndex)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds the Context it is given so that convert can read the thumbnail dimension.
     */
    class GifAdapter(
        val context: Context
    ) : BaseQuickAdapter<GifInfo, BaseQuickViewHolder>(
        context,
        R.layout.item_gif_select,
    ) {
        override fun convert(holder: BaseQuickViewHolder?, item: GifInfo?) {
            if (holder == null) return
            // A null holder, item or url leaves the cell unbound. Otherwise the image is requested
            // as a square: a dimension of 60 px gives reformatUrl(url, 60, 60).
            item?.let { gif ->
                gif.url?.let { url ->
                    val size = context.resources.getDimensionPixelSize(R.dimen.image_comment_small_size)
                    holder.getView<ImageView>(R.id.iv_gif)
                        .loadImage(ImageUtils.reformatUrl(url, size, size), R.color.white)
                }
            }
        }
    }
}
