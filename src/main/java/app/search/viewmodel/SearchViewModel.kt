/*
 * Backs the search and recommendation screens with one LiveData per result. Each load method
 * passes a single api call, run through dataConvert, to the request extension along with the
 * LiveData it targets, and the matching getter exposes that LiveData. loadRecommendAll works
 * differently: it makes the users, rooms and columns calls one after another on a background
 * coroutine. It merges them into one list of title rows and items, then publishes that list to
 * recommendItems on the main thread.
 */
package app.search.viewmodel

import androidx.lifecycle.MutableLiveData
import app.base.viewmodel.MelodyBaseViewModel
import app.ui.usersearch.SocialListAdapter
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.MultiTypeTitleItem
import com.valtemex.melody.api.restapi.model.PersonalRoomsBean
import com.valtemex.melody.api.restapi.model.RecommendColumnListBean
import com.valtemex.melody.api.restapi.model.SearchBean
import com.valtemex.melody.api.restapi.model.SearchUsersBean
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SearchViewModel : MelodyBaseViewModel() {

    private val searchResult = MutableLiveData<WrapResult<SearchBean>>()
    private val personalRooms = MutableLiveData<WrapResult<PersonalRoomsBean>>()
    private val recommendUsers = MutableLiveData<WrapResult<SearchUsersBean>>()
    private val moreUsers = MutableLiveData<WrapResult<SearchUsersBean>>()
    private val recommendColumns = MutableLiveData<WrapResult<RecommendColumnListBean>>()
    /**
     * Only loadRecommendAll fills this, so it holds a plain list with no WrapResult wrapper and
     * carries no error state.
     */
    private val recommendItems = MutableLiveData<ArrayList<MultiItemEntity>>()

    fun getRecommendColumns() = recommendColumns

    fun loadRecommendColumns() {
        request(recommendColumns) {
            RequestManager.getInstance().apiService.getRecommendColumns().dataConvert()
        }
    }

    fun getRecommendItems() = recommendItems


    fun loadPersonalRooms() {
        request(personalRooms) {
            RequestManager.getInstance().apiService.getRecommendPersonalRoom().dataConvert()
        }
    }

    fun getPersonalRooms() = personalRooms


    /**
     * The calls run in sequence, and each section gets a title row only when it is non-empty. For
     * example, 3 users, 0 rooms and 2 columns give a title, 3 users, a title and 2 columns: 7
     * entries with no room section.
     */
    fun loadRecommendAll() {
        GlobalScope.launch {
            try {
                val list = ArrayList<MultiItemEntity>()

                val recommendUsers =
                    RequestManager.getInstance().apiService.getRecommendUsers().dataConvert()
                // Both result and users may be null; the size then counts as 0 and the section is
                // skipped.
                val users = recommendUsers.result?.users
                val userSize = (users?.size ?: 0)
                if (userSize > 0) {
                    // MORE_TYPE_RECOMMEND_USER here and MORE_TYPE_SZONE_LIST for rooms tell the two
                    // "more" links apart. The columns title sets no moreType.
                    list.add(MultiTypeTitleItem(0, "推荐关注", "查看更多 >", true).apply {
                        moreType = SocialListAdapter.MORE_TYPE_RECOMMEND_USER
                    })
                    list.addAll(users ?: emptyList())
                }

                val room =
                    RequestManager.getInstance().apiService.getRecommendPersonalRoom().dataConvert()
                val rooms = room.result?.list
                val roomCount = (rooms?.size ?: 0)
                if (roomCount > 0) {
                    list.add(MultiTypeTitleItem(0, "发现个人空间", "查看更多 >", true).apply {
                        moreType = SocialListAdapter.MORE_TYPE_SZONE_LIST
                    })
                    list.addAll(rooms ?: emptyList())
                }

                val column =
                    RequestManager.getInstance().apiService.getRecommendColumns().dataConvert()
                val columns = column.result?.columns
                val columnCount = (columns?.size ?: 0)
                if (columnCount > 0) {
                    list.add(MultiTypeTitleItem(0, "发现栏目", "查看更多 >", false))
                    list.addAll(columns ?: emptyList())
                }

                // LiveData.value may only be set on the main thread, so the finished list is
                // handed over there rather than set from the background coroutine.
                GlobalScope.launch(Dispatchers.Main) {
                    recommendItems.value = list
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }


    fun getRecommendUsers() = recommendUsers

    fun loadRecommendUsers() {
        request(recommendUsers) {
            RequestManager.getInstance().apiService.getRecommendUsers().dataConvert()
        }
    }

    /**
     * This writes to moreUsers rather than recommendUsers, so observers of the first list and of
     * the "more" list never receive each other's results.
     */
    fun loadMoreRecommendUsers() {
        request(moreUsers) {
            RequestManager.getInstance().apiService.getRecommendUsersMore().dataConvert()
        }
    }

    fun getMoreUsers() = moreUsers

    fun getSearchResult() = searchResult

    /**
     * 搜索关键词
     * @param keyword :关键词
     */
    fun searchUsers(keyword: String, toLogin: Int) {
        // Each search replaces the previous searchResult value, and keyword and toLogin go to the
        // api call unchanged.
        request(searchResult) {
            RequestManager.getInstance().apiService.searchUser(keyword, toLogin).dataConvert()
        }
    }


}
