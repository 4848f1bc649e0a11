/*
 * Shows a selectable list of post tags for one space and keeps the chosen tag names in a list
 * taken from the parent TagSearchDialogFragment. onViewReady reads the space id and the parent's
 * tag lists, then merges chosen and history tags. It then wires the view model, its observer, the
 * recycler and the event-bus listeners, and asks for the tag list. Each successful result rebuilds
 * the adapter rows through bindTagList; a failed result falls back to refreshSelectedTagItems. Tag
 * deletions, renames and UI-change events all lead to a new request, so the list is rebuilt each
 * time.
 */
package app.space.tagdel

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.ui.base.BaseFragment
import app.ui.dialog.VipBaseTipsDialog
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.HistoryTagTitleBean
import com.valtemex.melody.api.restapi.model.NoTagBean
import com.valtemex.melody.api.restapi.model.PostTagBean
import com.valtemex.melody.api.restapi.model.PostTagListBean
import com.valtemex.melody.api.restapi.requestbody.TagNameBean
import com.valtemex.melody.utils.extension.append
import com.valtemex.melody.utils.extension.beginAppend
import com.valtemex.melody.utils.extension.get
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseMultiItemQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import kotlinx.android.synthetic.main.fragment_search_basic_page.*

class BasicTagChooseFragment : BaseFragment() {

    // Holds the list object returned by the parent's selectedTags, or null without such a parent.
    // Clicks here add and remove names on that object in place rather than on a copy.
    private var chosenTags: MutableList<String>? = null  //已选中的标签列表
    // Starts as the parent's pendingTags, but onViewReady and bindTagList each replace it with a
    // new deduplicated list. Later edits therefore no longer touch the parent's list.
    private var historyTags: MutableList<String>? = null
    // Read only when bindTagList merges names; nothing here edits it.
    private var recommendTags: MutableList<String>? = null
    private var spaceId: Long = 0 //传入的空间Id
    // Stays null until initViewModel runs. Before that, every viewModel?. call silently does
    // nothing.
    private var viewModel: SilentZoneViewModel? = null

    // Row 0 is always the NoTagBean, because both rebuild methods clear the data and add it first.
    // That is why the click handlers refresh position 0 directly.
    var adapter: BaseMultiItemQuickAdapter<MultiItemEntity, BaseQuickViewHolder>? = null

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[SilentZoneViewModel::class.java]
    }

    private fun setupTagRecycler() {
        rv_history_tags.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL,
            false
        )
        val tagAdapter = TagAdapter(requireContext()).apply {
            // A labeled lambda, so the early exits below return from the click handler only.
            itemClickListener = setItemClickListener@{ item, pos ->
                // 点击单个标签
                val tagName = item.name
                // An unchosen item is only re-marked after the list update and the no-tag sync.
                // This keeps list and rows changing together.
                if (item.choosed) {
                    // 取消选中
                    if (tagName.isNullOrEmpty().not()) {
                        // Removal matches by name, so only the first equal entry leaves the list.
                        chosenTags?.remove(tagName)
                    }
                    //是否没有标签被选中
                    if (chosenTags.isNullOrEmpty()) {
                        //将不使用标签选项置为选中
                        adapter?.data?.forEach { baseMultiItemEntity ->
                            if (baseMultiItemEntity.type == TagAdapter.TYPE_NO_TAG) {
                                (baseMultiItemEntity as? NoTagBean)?.choosed = true
                            }
                        }
                        // Only row 0 is refreshed, on the layout rule that the no-tag row always
                        // comes first.
                        adapter?.notifyItemChanged(0)
                    }

                    item.choosed = false
                    adapter?.notifyItemChanged(pos)

                } else {
                    //如果选中的标签已达3个，提示并返回
                    if ((chosenTags?.size ?: 0) >= 3) {
                        // The cap is checked before privileges, so a member holding 3 tags also
                        // stops here. Example: 3 chosen, a fourth tap gives this toast and nothing
                        // changes.
                        showToast(
                            StringManifest.toXmlString(R.string.tag_just_support_as_much_as_three)
                        )
                        return@setItemClickListener
                    }

                    //是否已选中了标签
                    if ((chosenTags?.size ?: 0) > 0) {
                        //判断当前用户特权
                        val privileges = AccountManager.getCurrentUserInfo().privileges
                        // A null privileges object counts as no privilege. A user without multiTag
                        // who already has one tag and taps a second gets the dialog instead of a
                        // second selection.
                        if (privileges?.multiTag != true) {
                            val dialog = VipBaseTipsDialog()
                            dialog.title = (StringManifest.toXmlString(R.string.member_privilege_rights))
                            dialog.subTitle = (
                               "树懒提供了".beginAppend()
                                        .append(
                                            "1个", resources.getColor(R.color.red_dot_ff4b87)
                                        )
                                        .append("免费的标签分类功能。若想标注")
                                        .append(
                                            "3个", resources.getColor(R.color.red_dot_ff4b87)
                                        )
                                        .append("需开通会员功能。点击可查看详细会员特权")
                                        .get()
                            )
                            dialog.confirmText = (StringManifest.toXmlString(R.string.check_member_privilege))
                            dialog.cancelText = (StringManifest.toXmlString(R.string.change_the_tag))
                            dialog.confirmAction = {
                                //跳转到会员介绍页
                                Routers.toMemberPage(requireContext(), 4)
                                dialog.dismissAllowingStateLoss()
                            }
                            // The cancel button swaps the selection instead of adding to it.
                            // Example: chosen [a] plus a tap on b gives chosen [b], with only b
                            // marked.
                            dialog.cancelAction = {

                                //添加点击的新标签
                                if (tagName.isNullOrEmpty().not()) {
                                    chosenTags?.clear()
                                    chosenTags?.add(tagName!!)
                                }

                                //调整选中状态
                                adapter?.data?.forEach { baseMultiItemEntity ->
                                    if (baseMultiItemEntity.type == TagAdapter.TYPE_POST_TAG) {
                                        // A hard cast, relying on every TYPE_POST_TAG row being a
                                        // PostTagBean.
                                        val tagBean = (baseMultiItemEntity as PostTagBean)
                                        if (tagBean.name == tagName) {
                                            tagBean.choosed = true
                                        } else {
                                            tagBean.choosed = false
                                        }
                                    }
                                }
                                adapter?.notifyDataSetChanged()
                                dialog.dismissAllowingStateLoss()
                            }
                            // Showing the dialog and returning leaves the tapped item unchosen
                            // until the user answers it.
                            dialog.showNow(childFragmentManager, "")
                            return@setItemClickListener
                        }
                    }

                    //添加标签Name
                    if (tagName?.isNotEmpty() == true) {
                        // Reached with 0 chosen tags, or with 1–2 chosen tags when the user has
                        // multiTag.
                        chosenTags?.add(tagName)
                    }

                    //将不使用标签选项置为未选中
                    adapter?.data?.forEach {
                        if (it.type == TagAdapter.TYPE_NO_TAG) {
                            (it as? NoTagBean)?.choosed = false
                        }
                    }
                    // After the first real selection, the no-tag row is cleared so both are never
                    // marked together.
                    adapter?.notifyItemChanged(0)

                    //选中点击的新的标签
                    item.choosed = true
                    adapter?.notifyItemChanged(pos)
                }
            }
            editClickListener = {
                //编辑标签
                val dialog = TagDelDialogFragment().apply {
                    this.spaceId = this@BasicTagChooseFragment.spaceId
                    // After the edit dialog reports a change, the list is fetched again from the
                    // server.
                    callback = {
                        requestTagList()
                    }
                    arguments = Bundle()

                    //当前正在使用的标签列表
                    val currentUsingTagList = arrayListOf<String>()
                    // Chosen names come first, then the parent's initialTags. The ArrayList keeps
                    // duplicates, so a name in both lists appears twice.
                    chosenTags?.let { currentUsingTagList.addAll(it) }
                    val initialTags = (this@BasicTagChooseFragment.parentFragment as? TagSearchDialogFragment)?.initialTags
                    if (initialTags.isNullOrEmpty().not()){
                        currentUsingTagList.addAll(initialTags!!)
                    }

                    arguments?.putStringArrayList(
                        "key_current_using_tags",
                        currentUsingTagList
                    )
                }
                dialog.showNow(childFragmentManager, "")
            }
            // Choosing "no tag" unmarks every post tag and empties the chosen list. The rows are
            // refreshed before the list is cleared.
            noTagClickListener = {
                adapter?.data?.forEach {
                    if (it.type == TagAdapter.TYPE_POST_TAG) {
                        (it as? PostTagBean)?.choosed = false
                    }
                    if (it.type == TagAdapter.TYPE_NO_TAG) {
                        (it as? NoTagBean)?.choosed = true
                    }
                }
                adapter?.notifyDataSetChanged()
                chosenTags?.clear()
            }
        }

        adapter = tagAdapter
        // Kept in the field as well, so the click lambdas and rebuild methods reach the same
        // adapter through adapter?.
        rv_history_tags.adapter = tagAdapter
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun bindTagList(list: PostTagListBean) {

        // The rows are rebuilt from scratch each time. Row state comes only from chosenTags,
        // historyTags and the response, not from earlier rows.
        adapter?.data?.clear()

        //插入“不使用标签”项（type=0），放在最前；无已选标签时为选中态
        val noTag = NoTagBean().apply {
            type = TagAdapter.TYPE_NO_TAG
            // The no-tag row starts chosen exactly when chosenTags is null or empty.
            this.choosed = chosenTags.isNullOrEmpty()
        }
        adapter?.addData(noTag)

        // 绑定历史标签
        if (!list.list.isNullOrEmpty()) {

            //合并本地产生的标签和请求的标签
            val newTagDataList = mutableSetOf<String>()
            // mutableSetOf keeps insertion order, so the first occurrence decides a name's
            // position. Example: chosen [a], server [b, a], history [c], recommend [b] gives [a,
            // b, c].
            chosenTags?.forEach {
                if (!it.isNullOrEmpty()) {
                    newTagDataList.add(it)
                }
            }
            list.list.forEach {
                if (it?.name.isNullOrEmpty().not()) newTagDataList.add(it!!.name)
            }
            historyTags?.forEach {
                if (!it.isNullOrEmpty()) {
                    newTagDataList.add(it)
                }
            }
            recommendTags?.forEach {
                if (!it.isNullOrEmpty()) {
                    newTagDataList.add(it)
                }
            }
            // The merged result replaces historyTags. Server and recommended names therefore stay
            // in history for later rebuilds, even after an empty response.
            historyTags = newTagDataList.toMutableList()

            val titleBean = HistoryTagTitleBean().apply {
                this.type = TagAdapter.TYPE_HISTORY_TITLE
            }.also {
                // The edit button on the title shows only when the current user's space is the one
                // being viewed.
                it.showEdit = AccountManager.getCurrentSpaceData()?.id == spaceId
            }

            //添加历史标签标题
            adapter?.addData(titleBean)

            //添加历史标签
            historyTags?.forEach {
                val tagBean = PostTagBean().apply {
                    this.name = it
                    type = TagAdapter.TYPE_POST_TAG
                    if (chosenTags?.contains(it) == true) {
                        choosed = true
                    }
                }
                adapter?.addData(tagBean)
            }

        } else {
            // With an empty server list, only the stored history is shown. If that is also empty,
            // the no-tag row is the only row.
            historyTags?.takeIf { it.isNotEmpty() }?.let {
                //添加历史标签标题
                val titleBean = HistoryTagTitleBean().also {
                    it.showEdit = AccountManager.getCurrentSpaceData()?.id == spaceId
                }.apply { this.type = TagAdapter.TYPE_HISTORY_TITLE }
                adapter?.addData(titleBean)
                it.forEach {
                    val tagBean = PostTagBean().apply {
                        type = TagAdapter.TYPE_POST_TAG
                        name = it
                        // Unlike the branch above, this sets choosed to false outright when the
                        // name is not chosen.
                        choosed = chosenTags?.contains(it) == true
                    }
                    adapter?.addData(tagBean)
                }
            }
        }
        adapter?.notifyDataSetChanged()
    }

    private fun requestTagList() {
        viewModel?.requestSecondaryPostTagList(
            spaceId = spaceId
        )
    }

    private fun observeTagList() {
        // Observed with the fragment as owner, so results arrive only while it is active and stop
        // once it is destroyed.
        viewModel?.secondaryPostTagList?.observe(this) {
            if (it.isSuccess && it.result != null) {
                it.result?.let { tagListBean -> bindTagList(tagListBean) }
            } else {
                showErrorToast(it.exception)
                // On failure, the history rows are dropped and a minimal list is shown instead.
                refreshSelectedTagItems()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshSelectedTagItems() {
        adapter?.data?.clear()

        //插入“不使用标签”项（type=0），放在最前；无已选标签时为选中态
        val noTag = NoTagBean().apply {
            type = TagAdapter.TYPE_NO_TAG
            this.choosed = chosenTags.isNullOrEmpty()
        }
        adapter?.addData(noTag)
        // Only the first chosen tag gets a row. Example: chosen [x, y] shows the no-tag row
        // unmarked and one marked row x, with y not shown.
        if (chosenTags.isNullOrEmpty().not()) {

            //第一个已选中的标签
            val tagBean = PostTagBean().apply {
                this.type = TagAdapter.TYPE_POST_TAG
                this.name = chosenTags?.get(0) ?: ""
                this.choosed = true
            }
            adapter?.addData(tagBean)
        }
        adapter?.notifyDataSetChanged()
    }


    private fun setupSearchAndEvents() {
        // Fake 搜索框容器显隐（本人空间可见）
        val spaceData = AccountManager.getCurrentSpaceData()
        // The fake search box opens tag input, so it shows only when the viewed space is the
        // user's own.
        cl_search_fake.visibility = if (spaceData?.id == spaceId) View.VISIBLE else View.GONE

        // 绑定标签列表
        setupTagRecycler()
        requestTagList()

        // 标签更新监听
        LiveEventBus.get().with("KEY_ON_TAG_DEL").observe(this) {
            if (it != null) {
                // Removing the deleted name from local history before the refetch keeps
                // bindTagList from merging it back in.
                val tagName = it as String
                historyTags?.remove(tagName)
            }
            requestTagList()
        }
        LiveEventBus.get().with("KEY_TAG_CHANGED").observe(this) {
            if (it != null) {
                val nameBean = it as TagNameBean
                // Drops the old name on a rename. The refetch is expected to supply the new one.
                historyTags?.remove(nameBean.preName)
            }
            requestTagList()
        }
        LiveEventBus.get().with("ON_UI_CHANGED").observe(this) {
            requestTagList()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_basic_page
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Without the argument, spaceId stays 0.
        spaceId = arguments?.getLong("key_space_id", 0L) ?: 0L
        chosenTags = (parentFragment as? TagSearchDialogFragment)?.selectedTags
        historyTags = (parentFragment as? TagSearchDialogFragment)?.pendingTags
        recommendTags = (parentFragment as? TagSearchDialogFragment)?.addedTags
        //合并已选标签和历史标签，去重并去除空字符串
        val newTagDataList = mutableSetOf<String>()
        chosenTags?.forEach {
            if (!it.isNullOrEmpty()) {
                newTagDataList.add(it)
            }
        }
        historyTags?.forEach {
            if (!it.isNullOrEmpty()) {
                newTagDataList.add(it)
            }
        }
        // Only chosen and history names are merged here. Empty strings and repeats are dropped,
        // and chosen names come first.
        historyTags = newTagDataList.toMutableList()

        cl_search_fake.setOnSingleClickListenerWithAnim {
            //显示标签添加界面
            (parentFragment as? TagSearchDialogFragment)?.showTagInputPage()
        }
        // initViewModel must run first. Otherwise observeTagList and requestTagList find viewModel
        // null and quietly do nothing.
        initViewModel()
        observeTagList()
        setupSearchAndEvents()
    }

    override fun getPageName(): String {
        return "BasicTagChooseFragment"
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
