/*
 * Shows mood states in a grid with a span count of 3, paged through DetailViewModel.stateInfo.
 * refreshData and loadMoreData both call loadStateInfo with pageIndex. The observer set up in
 * loadData passes each page's list to handleSuccess and shows errors as a toast. A tapped state
 * goes to stateClickListener, and the tv_cancel view calls retryAction. MoodAdapter shows a
 * "close" label for closed states and an image with a name for all others.
 */
package app.picker.grid

import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.StateInfoBean
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.ImageUtils
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import app.detail.net.DetailViewModel
import app.ui.base.BaseListFragment
import com.valtemex.melody.utils.DimenUtil

class MoodGridFragment : BaseListFragment<StateInfoBean.State>() {
    /**
     * Both callbacks default to no-ops until the host replaces them.
     */
    var stateClickListener: (StateInfoBean.State) -> Unit = {}
    var retryAction: () -> Unit = {}

    // Falls back to a plain instance when the provider lookup fails
    val viewModel: DetailViewModel by runCatching {
        lazy { ViewModelProvider(this).get(DetailViewModel::class.java) }
    }.getOrElse {
        it.printStackTrace()
        lazy { DetailViewModel::class.java.newInstance() }
    }
    override fun getLayoutId(): Int = R.layout.fragment_mood_grid

    override fun getPageName(): String = "MoodGridFragment"

    override fun createAdapter(): BaseQuickAdapter<StateInfoBean.State, BaseQuickViewHolder> {
        return MoodAdapter().apply {
            // The position indexes the adapter's own data list, so the state passed on is the one
            // bound to that cell.
            setOnItemClickListener { _, _, position ->
                stateClickListener(data[position])
            }
        }
    }

    override fun setupViews() {
        setSpanCount(3)
        super.setupViews()
        // The width left after three 96dp columns and a 48dp allowance is split evenly between the
        // two sides. For example, a 1080 px screen at density 3 gives (1080 - 864 - 144) / 2 = 36
        // px of padding on each side.
        val padding = (DisplayUtil.getScreenWidth(context) - DimenUtil.dpToPx(96) * 3 - DimenUtil.dpToPx(48)) / 2
        requireView().findViewById<RecyclerView>(ViewIds.rv).setPadding(padding, 0, padding, 0)
        // The single-click listener sits on a FrameLayout with the id tv_cancel and runs
        // retryAction.
        requireView().findViewById<FrameLayout>(ViewIds.tv_cancel).setOnSingleClickListener {
            retryAction()
        }
    }

    override fun loadData() {
        // Success and error are handled in separate blocks. Only the list field of a successful
        // result reaches handleSuccess.
        viewModel.stateInfo.observeState(this) {
            onSuccess {
                this@MoodGridFragment.handleSuccess(it.list)
            }
            onError {
                this@MoodGridFragment.showErrorToast(it)
            }
        }
    }

    override fun updatePageState(state: Int) {
        super.updatePageState(state)
    }

    override fun refreshData() {
        super.refreshData()
        // Unlike the GIF grid, the request is sent whatever the parent is, since it depends only
        // on pageIndex.
        viewModel.loadStateInfo(pageIndex)
    }

    override fun loadMoreData() {
        super.loadMoreData()
        viewModel.loadStateInfo(pageIndex)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Declared inner so it can pass the enclosing fragment's context to the base adapter.
     */
    inner class MoodAdapter :
        BaseQuickAdapter<StateInfoBean.State, BaseQuickViewHolder>(
            this@MoodGridFragment.context,
            R.layout.item_mood_select,
        ) {

        override fun convert(holder: BaseQuickViewHolder?, state: StateInfoBean.State?) {
            holder?.itemView?.let { view ->

                if (state?.close == true) {
                    view.findViewById<ShapeableImageView>(ViewIds.iv_mood).setImageDrawable(null)
                    view.findViewById<TextView>(ViewIds.tv_mood).text =
                        view.context.getString(R.string.close)
                } else {
                    // The image loads only when url is non-null. The name is set either way and is
                    // null when the state is null.
                    state?.url?.let { url ->
                        val size = view.context.resources.getDimensionPixelSize(R.dimen.image_comment_small_size)
                        view.findViewById<ShapeableImageView>(ViewIds.iv_mood)
                            .loadImage(ImageUtils.reformatUrl(url, size, size), R.color.white)
                    }
                    view.findViewById<TextView>(ViewIds.tv_mood).text = state?.name

                }
            }

        }
    }
}
