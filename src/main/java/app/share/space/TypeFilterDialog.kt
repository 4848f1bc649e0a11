/*
 * Shows a bottom-sheet dialog with three filter groups for a space's posts: content type,
 * visibility scope and post tag. Each group is a flexbox `RecyclerView`; a tap writes into
 * `selectedFilter`, passes it to `filterCallback` and closes the dialog. Tags are fetched through
 * the view model for `spaceId` and fetched again on three `LiveEventBus` events. Two synthetic
 * entries are put at the front of each loaded tag list. Callers set `spaceId`, the privacy flags,
 * `setInitialFilter` and `filterCallback` before the view is ready, since `onViewReady` and
 * `onTagsLoaded` read them to lay out sections and pre-mark chosen items.
 */
package app.share.space

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.space.tagdel.TagDelDialogFragment
import app.ui.base.BaseBottomDialog
import com.google.android.flexbox.FlexboxLayoutManager
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.PostTagBean
import com.valtemex.melody.api.restapi.model.PostTagListBean
import com.valtemex.melody.api.restapi.model.ScopeItemBean
import com.valtemex.melody.api.restapi.model.detail.FILTER_TYPE_CONTENT
import com.valtemex.melody.api.restapi.model.detail.FILTER_TYPE_PRIVACY
import com.valtemex.melody.api.restapi.model.detail.FILTER_TYPE_TAG
import com.valtemex.melody.api.restapi.model.detail.FilterData
import app.comment.voice.TagItem
import app.comment.voice.TypeFilterAdapter as TypeFilterPrivacyAdapter
import app.comment.voice.PostTagFilterAdapter as TypeFilterTagAdapter
import app.comment.voice.TagFilterAdapter as TypeFilterTypeAdapter
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter

class TypeFilterDialog : BaseBottomDialog() {
    // Falls back to a directly created view model when the provider cannot be set up
    val viewModel by runCatching {
        lazy { ViewModelProvider(this).get(SilentZoneViewModel::class.java) }
    }.getOrElse {
        it.printStackTrace()
        // `newInstance` calls the public no-argument constructor, so a model built here is not
        // kept in this fragment's `ViewModelStore`.
        lazy { SilentZoneViewModel::class.java.newInstance() }
    }
    /**
     * The type codes are distinct powers of two and are listed in display order, not numeric
     * order; the tapped item's code is copied into `selectedFilter.contentType`.
     */
    private val contentTypes = arrayListOf<TagItem>().apply {
        this.add(TagItem("文字", 1))
        this.add(TagItem("图片", 2))
        this.add(TagItem("视频", 8))
        this.add(TagItem("语音", 4))
        this.add(TagItem("链接", 16))
    }
    /**
     * The tapped scope's id, 0 to 3, is copied into `selectedFilter.visibleScope`.
     */
    private val visibleScopes = arrayListOf<ScopeItemBean>().apply {
        this.add(ScopeItemBean(0, "公开"))
        this.add(ScopeItemBean(1, "订阅"))
        this.add(ScopeItemBean(2, "好友"))
        this.add(ScopeItemBean(3, "私密"))
    }

    val selectedFilter = FilterData()
    private var initialFilter: FilterData? = null
    /**
     * `privacyVisible` also decides whether the edit-tag button works; `privacyHidden` wins when
     * both flags are true.
     */
    var privacyVisible = false
    var privacyHidden = false
    var filterCallback:(FilterData) -> Unit = { }
    var spaceId: Long = 0L

    override fun getLayoutId(): Int = R.layout.dialog_type_filter

    override fun getDialogHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun onViewReady(savedInstanceState: Bundle?) {
        when {
            privacyHidden -> {
                requireView().findViewById<TextView>(ViewIds.tv_privacy_area).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(ViewIds.rv_privacy).visibility =
                    View.GONE
            }

            privacyVisible -> {
                requireView().findViewById<TextView>(ViewIds.tv_privacy_area).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(ViewIds.rv_privacy).visibility =
                    View.VISIBLE
            }

            else -> {
                // With neither flag set, both privacy views keep their visibility but are
                // collapsed to zero height.
                requireView().findViewById<RecyclerView>(ViewIds.rv_privacy).layoutParams.height = 0
                requireView().findViewById<TextView>(ViewIds.tv_privacy_area).layoutParams.height = 0
            }
        }

        requireView().findViewById<RecyclerView>(ViewIds.rv_type).layoutManager = FlexboxLayoutManager(
            context
        )
        requireView().findViewById<RecyclerView>(ViewIds.rv_type).adapter =
            TypeFilterTypeAdapter(context ?: return).apply {
                // Items are pre-marked only when the initial filter is a content filter; otherwise
                // the existing `choosed` flags are left as they are.
                if (initialFilter?.filter == FILTER_TYPE_CONTENT) {
                    contentTypes.forEach {
                        it.choosed = initialFilter?.contentType == it.type
                    }
                }
                this.setNewData(contentTypes)
                this.setOnItemClickListener { adapter, view, position ->
                    onContentTypeClicked(
                        adapter,
                        view,
                        position
                    )
                }
            }

        requireView().findViewById<RecyclerView>(ViewIds.rv_privacy).layoutManager = FlexboxLayoutManager(
            context
        )
        requireView().findViewById<RecyclerView>(ViewIds.rv_privacy).adapter =
            TypeFilterPrivacyAdapter(context ?: return).apply {
                // Scopes are never pre-marked from the initial filter.
                this.setNewData(visibleScopes)
                this.setOnItemClickListener { adapter, view, position ->
                    onPrivacyScopeClicked(
                        adapter,
                        view,
                        position
                    )
                }
            }

        requireView().findViewById<RecyclerView>(ViewIds.rv_tag).layoutManager = FlexboxLayoutManager(
            context
        )
        requireView().findViewById<RecyclerView>(ViewIds.rv_tag).adapter =
            TypeFilterTagAdapter(
                context ?: return
            ).apply {
                // This adapter starts empty and is filled by `onTagsLoaded`.
                this.setOnItemClickListener { adapter, view, position ->
                    onTagItemClicked(
                        adapter,
                        view,
                        position
                    )
                }
            }

        if (!privacyVisible) {
            // `INVISIBLE` keeps the button's space in the layout but leaves it without a click
            // listener.
            requireView().findViewById<TextView>(ViewIds.tv_edit_tag).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_edit_tag).setOnSingleClickListener {
                // `showNow` commits the child dialog right away on the child fragment manager.
                TagDelDialogFragment().also {
                    it.spaceId = spaceId
                }.showNow(childFragmentManager, "")
            }
        }

        //监听标签变化
        observeTags()
        Log.e("keke", "onInit: 当前拉取的spaceId=${this.spaceId}", )
        viewModel.requestSecondaryPostTagList(spaceId = this.spaceId)
        // All three events ignore their payload and fetch the same tag list again.
        LiveEventBus.get().with("KEY_ON_TAG_DEL").observe(this) {
            onTagDeleted(it)
        }
        LiveEventBus.get().with("KEY_TAG_CHANGED").observe(this) {
            onTagChanged(it)
        }
        LiveEventBus.get().with("ON_UI_CHANGED").observe(this) {
            onUiChanged(it)
        }
    }

    override fun setupBottomSheetWindow() {
        super.setupBottomSheetWindow()

        dialog?.window?.setBackgroundDrawableResource(R.drawable.shape_bottom_dialog_gray)
    }

    private fun observeTags() {
        viewModel.secondaryPostTagList.observe(this) {
            onTagsLoaded(it)
        }
    }

    private fun onTagsLoaded(result: WrapResult<PostTagListBean>) {
        if (result.isSuccess && result.result != null) {
            // Entry id -1 is "all tags". It is chosen when the initial filter has `noTag == false`
            // and no tag name. A null `noTag` counts as true here, so in that case the entry is
            // not chosen.
            result.result!!.list.add(0, PostTagBean().apply {
                this.name = resources.getString(R.string.all_tag)
                this.id = -1
                if (initialFilter != null && !(initialFilter?.noTag ?: true) && initialFilter?.tagName.isNullOrEmpty()) {
                    this.choosed = true
                }
            })
            // Entry id -2 is "no tag" and is chosen when the initial filter has `noTag == true`.
            result.result!!.list.add(1, PostTagBean().apply {
                this.name = resources.getString(R.string.no_tag)
                this.id = -2
                if (initialFilter != null && (initialFilter?.noTag ?: false)) {
                    this.choosed = true
                }
            })
            // For a tag filter, a null name marks "all". Otherwise the flags are set again by name
            // match. Example: a previous "no tag" tap stored that entry's display name as
            // `tagName` (see `onTagItemClicked`), so entry -2 stays chosen.
            if (initialFilter != null && initialFilter?.filter == FILTER_TYPE_TAG) {
                if (initialFilter?.tagName == null) {
                    result.result!!.list[0].choosed = true
                } else {
                    result.result!!.list.forEach {
                        it.choosed = it.name == initialFilter?.tagName
                    }
                }
            }
            (requireView().findViewById<RecyclerView>(ViewIds.rv_tag).adapter as TypeFilterTagAdapter).setNewData(
                result.result!!.list
            )
        } else {
            // A failed or empty result shows the error and closes the dialog.
            showErrorToast(result.exception)
            this.dismissAllowingStateLoss()
        }
    }

    private fun onTagItemClicked(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        selectedFilter.filter = FILTER_TYPE_TAG

        (adapter as TypeFilterTagAdapter).apply {
            // For id -2, `noTag` is set and `tagName` becomes its display name. For id -1 only
            // `filter` changes. Any other id sets `tagName` alone and leaves `noTag` at its
            // current value.
            if (this.data[position].id == -2L) {
                selectedFilter.noTag = true
                selectedFilter.tagName = this.data[position].name
            } else if (this.data[position].id != -1L) {
                selectedFilter.tagName = this.data[position].name
            }

            filterCallback(selectedFilter)
        }

        this.dismissAllowingStateLoss()
    }

    private fun onTagDeleted(any: Any?) {
        viewModel.requestSecondaryPostTagList(spaceId)
    }

    private fun onTagChanged(any: Any?) {
        viewModel.requestSecondaryPostTagList(spaceId)
    }

    private fun onUiChanged(any: Any?) {
        viewModel.requestSecondaryPostTagList(spaceId)
    }

    private fun onContentTypeClicked(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        selectedFilter.filter = FILTER_TYPE_CONTENT
        // Example: tapping the third content item sets `contentType` to 8.
        selectedFilter.contentType = (adapter as TypeFilterTypeAdapter).data[position].type
        selectedFilter.contentName = adapter.data[position].name

        filterCallback(selectedFilter)
        this.dismissAllowingStateLoss()
    }

    private fun onPrivacyScopeClicked(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        selectedFilter.filter = FILTER_TYPE_PRIVACY
        // Example: tapping the third scope sets `visibleScope` to 2, and `contentName` takes its
        // label.
        val id = (adapter as TypeFilterPrivacyAdapter).data[position].id
        selectedFilter.visibleScope = id
        selectedFilter.contentName = adapter.data[position].name

        filterCallback(selectedFilter)
        this.dismissAllowingStateLoss()
    }

    /**
     * This must be called before the view is ready and before the tags load, or pre-marking sees
     * null.
     */
    fun setInitialFilter(filterData: FilterData) {
        this.initialFilter = filterData
    }
}
