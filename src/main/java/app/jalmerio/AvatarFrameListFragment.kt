/*
 * Lists avatar frames and marks the one the user currently has. onViewReady reads the color index
 * and the current frame from the arguments. loadData creates the view model and observes its frame
 * list, and refreshData asks it for a new list. Each successful result becomes a fresh list that
 * starts with an empty "no frame" entry before the server items. The list then goes to
 * handleSuccess, and clicks reach onSelect through the adapter.
 */
package app.jalmerio

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.api.IntentKeys
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.ui.base.BaseListFragment
import com.valtemex.melody.api.restapi.model.AvatarFrameBean
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class AvatarFrameListFragment : BaseListFragment<AvatarFrameBean>() {

    /**
     * This stays null until loadData runs, so an earlier refreshData requests nothing.
     */
    private var viewModel: SilentZoneViewModel? = null

    private var currentAvatarFrame: AvatarFrameBean? = null

    /**
     * The index is stored both as pageState and on the adapter. The adapter part does nothing if
     * no AvatarFrameAdapter exists yet.
     */
    fun selectAvatarFrame(colorIndex: Int) {
        pageState = colorIndex
        (adapter as? AvatarFrameAdapter)?.colorIndex = colorIndex
    }

    /**
     * createAdapter copies this lambda into the adapter once, so assign it before the adapter is
     * created. A later reassignment does not reach the adapter.
     */
    var onSelect: (AvatarFrameBean) -> Unit = {}

    override fun getPageName(): String = "PostAvatarFrameListFragment"

    override fun shouldAutoRefresh(): Boolean = true

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // A missing bundle or missing key gives color index 0.
        selectAvatarFrame(arguments?.getInt(IntentKeys.mainColor) ?: 0)
        // This is null when it was not passed, and then the empty entry is marked chosen.
        currentAvatarFrame = arguments?.getParcelable("key_current_avatar_frame")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isHeaderEnabled(): Boolean = false

    override fun isFooterEnabled(): Boolean = false

    override fun refreshData() {
        super.refreshData()
        viewModel?.requestAvatarFrameList()
    }

    override fun loadMoreData() {
        super.loadMoreData()
    }

    override fun createAdapter(): BaseQuickAdapter<AvatarFrameBean, BaseQuickViewHolder> {
        return AvatarFrameAdapter(requireContext()).apply {
            this@apply.onItemClick = this@AvatarFrameListFragment.onSelect
        }
    }

    override fun loadData() {
        // 监听头像框列表回调
        viewModel = ViewModelProvider(this)[SilentZoneViewModel::class.java]
        // Failed or null results are ignored and the shown list stays as it was. The fragment is
        // the lifecycle owner.
        viewModel?.avatarFrameList?.observe(this) {
            if (it.isSuccess && it.result != null) {
                val model = it.result
                if (model != null) {
                    val list = ArrayList<AvatarFrameBean>()
                    // Selection of the empty entry works like this. If there is no current frame,
                    // the entry is chosen. If the current frame's image is empty, it is also
                    // chosen. If the current image is "a.png", the entry is not chosen, and the
                    // server item with "a.png" is chosen instead.
                    val item = AvatarFrameBean().apply {
                        image = ""
                        owned = true
                        if (currentAvatarFrame != null) {
                            if (currentAvatarFrame?.image.isNullOrEmpty()) {
                                isChoosed = true
                            }
                        } else {
                            isChoosed = true
                        }
                    }
                    list.add(item)
                    model.list.forEach {
                        // Matching compares only the image string. With no current frame, each
                        // image is compared against null, and every item that matches gets marked.
                        if (it.image == currentAvatarFrame?.image) {
                            it.isChoosed = true
                        }
                        list.add(it)
                    }
                    handleSuccess(list, false)
                }
            }
        }
    }
}
