/*
 * Shows a paged list of tags for one space that match a search keyword, loaded through the view
 * model's postTagList. loadData registers the observer. search stores the keyword and a completion
 * callback, resets paging and refreshes. refreshData and loadMoreData request pages with true and
 * false. Each response updates addable, which decides whether taps reach itemClickListener and
 * which empty text appears. When there is no exact match on the first page and adding is allowed,
 * the typed keyword is put at the top as a new tag with zero posts.
 */
package app.space.tagdel

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.PostTagBean
import com.valtemex.melody.api.restapi.model.PostTagListBean
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import app.search.fragment.SearchCallback
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.ui.base.BaseListFragment

/**
 * <p>标签搜索列表 Fragment - 使用 TagSearchAdapter</p>
 */
class TagSearchListFragment : app.ui.base.BaseListFragment<PostTagBean>(),  SearchCallback {

  private var tagViewModel: SilentZoneViewModel? = null

  var spaceId: Long = 0

  /**
   * Replaced on every search call and invoked after each response, whether it succeeds or fails.
   */
  private var searchCallback: () -> Unit = {}

  private var keyword = ""

  var itemClickListener: ((PostTagBean) -> Unit) = {}

  /**
   * Set from each successful response, so it reflects the latest page loaded.
   */
  var addable = true

  override fun loadData() {
    tagViewModel = ViewModelProvider(this).get(SilentZoneViewModel::class.java)
    tagViewModel?.postTagList?.observe(this) {
      if (it.isSuccess && it.result != null) {
        (it.result ?: return@observe).let { tagListBean ->
          addable = tagListBean.addable
          // On an exact match the server list is shown as is, with no extra entry.
          if(tagListBean.matched){
            handleSuccess(ArrayList((it.result as PostTagListBean).list))
          }else{
            val list: ArrayList<PostTagBean> = java.util.ArrayList()
            tagListBean.let {
              // For example, keyword "abc" on page 1 with no match and adding allowed gives ["abc"
              // with 0 posts, then the server items]. On later pages nothing is added at the top.
              if (it.pageNo != null && it.pageNo == 1 && it.matched !=true && it.addable
              ) {
                val tagBean =  PostTagBean()
                tagBean.apply {
                  name=keyword
                  postNum=0
                }
                list.add(tagBean)
              }
              it.list.let {
                for (item in it) {
                  // Null entries in the server list are skipped.
                  if (item != null) {
                    list.add(item)
                  }
                }
              }
            }
            handleSuccess(list)
          }
        }
      } else {
        handleFail(it.exception)
      }
      searchCallback.invoke()
    }
  }

  override fun onViewReady(savedInstanceState: Bundle?) {
    // Read before the base setup runs, so spaceId is set before any loading the base class may
    // start.
    spaceId = arguments?.getLong("key_space_id", 0L) ?: 0L
    super.onViewReady(savedInstanceState)
  }

  override fun refreshData() {
    super.refreshData()
    tagViewModel?.searchPostTags(spaceId, keyword, true)
  }

  override fun createAdapter(): BaseQuickAdapter<PostTagBean, BaseQuickViewHolder> {
   return  TagSearchAdapter(requireContext()).apply {
      onItemClick = {
        if(addable){
          itemClickListener.invoke(it)
        }else{
          showToast(StringManifest.toXmlString(R.string.tag_is_added_none))
        }
      }
    }
  }

  override fun clear() {
    adapter.setNewData(ArrayList())
    hideEmptyView()
  }

  override fun search(searchKey: String, callback: () -> Unit) {
    searchCallback = callback
    // Resets to the first page so the new keyword's results replace the old list.
    pageIndex = 1
    keyword = searchKey
    refreshData()
    Log.i("TAG", "search tag: $keyword ")
  }

  override fun loadMoreData() {
    super.loadMoreData()
    tagViewModel?.searchPostTags(spaceId, keyword, false)
  }

  override fun getNoDataText(): CharSequence {
    return if(addable){
      getString(R.string.no_search_result)
    }else{
      getString(R.string.now_add_is_not_allowed)
    }
  }

    override fun getPageName(): String {
        return "TagSearchListFragment"
    }

  /**
   * Returns false so the list does not refresh by itself; search drives loading.
   */
  override fun shouldAutoRefresh(): Boolean = false

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
