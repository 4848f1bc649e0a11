/*
 * Holds the state for the szone screens as a set of LiveData holders. Each public request method
 * passes one holder to the shared request or requestPage helper, together with a block that
 * produces that holder's WrapResult. The block either runs a request or fetcher object, or calls
 * one of the suspend wrappers at the bottom, each of which sends one apiService call through
 * dataConvert. Five paged lists each pair their holder with their own VolumeState loader, whose
 * enable flag is set from isRefresh before requestPage runs.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.AvatarFrameListBean
import com.valtemex.melody.api.restapi.model.PostTagBean
import com.valtemex.melody.api.restapi.model.PostTagListBean
import com.valtemex.melody.api.restapi.model.SzoneIdBean
import com.valtemex.melody.api.restapi.requestbody.ShareFinishBody
import com.valtemex.melody.api.restapi.requestbody.SpaceIdBody
import com.valtemex.melody.api.restapi.requestbody.SpaceNameBody
import com.valtemex.melody.api.restapi.requestbody.SzoneCreateBody
import com.valtemex.melody.api.restapi.requestbody.SzoneId
import com.valtemex.melody.api.restapi.requestbody.SzoneIdBody
import com.valtemex.melody.api.restapi.requestbody.UpdateItemBody
import com.valtemex.melody.api.restapi.requestbody.UpdateItemListBody
import com.valtemex.melody.utils.extension.dataConvert
import android.util.Log
import app.base.viewmodel.MelodyBaseViewModel
import app.common.VolumeState
import com.valtemex.melody.api.restapi.MutableRequestLiveData
import com.valtemex.melody.api.restapi.SzoneSubscriers
import com.valtemex.melody.api.restapi.model.BannerListBean
import com.valtemex.melody.api.restapi.model.ClickEffectBean
import com.valtemex.melody.api.restapi.model.ContentBean
import com.valtemex.melody.api.restapi.model.FontListBean
import com.valtemex.melody.api.restapi.model.HomeCategoryListBean
import com.valtemex.melody.api.restapi.model.JalmeRioListBean
import com.valtemex.melody.api.restapi.model.PostBgList
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.api.restapi.model.QrCodeBean
import com.valtemex.melody.api.restapi.model.RemainedNumberBean
import com.valtemex.melody.api.restapi.model.ScreenEffectBean
import com.valtemex.melody.api.restapi.model.ShareUrlBean
import com.valtemex.melody.api.restapi.model.SpaceApplicationBean
import com.valtemex.melody.api.restapi.model.SubscribeSzoneListBean
import com.valtemex.melody.api.restapi.model.SzoneCoverListBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.model.SzoneDetailListBean
import com.valtemex.melody.api.restapi.model.shop.ShopDecoListBean
import com.valtemex.melody.api.restapi.requestbody.BannerPosBody
import com.valtemex.melody.api.restapi.requestbody.PageBody
import com.valtemex.melody.api.restapi.requestbody.PageNoBody
import com.valtemex.melody.utils.extension.request
import com.valtemex.melody.utils.extension.requestPage
import androidx.lifecycle.MutableLiveData

/**
 * Every request and requestPage call in this class passes the ViewModel itself as the first
 * argument, ahead of the holder and the block.
 */
class SilentZoneViewModel : MelodyBaseViewModel() {
    // 静区详情
    val szoneDetail = MutableLiveData<WrapResult<SzoneDetailBean>>()

    // 静区列表
    val szoneDetailList = MutableLiveData<WrapResult<SzoneDetailListBean>>()

    val homeCategoryList = MutableLiveData<WrapResult<HomeCategoryListBean>>()

    // 静区详情列表附加
    val szoneDetailListExtra = MutableLiveData<WrapResult<SzoneDetailListBean>>()
    /**
     * The holders typed WrapResult<Any> carry results that have no model class here, so observers
     * get no typed bean from them.
     */
    val szoneCreateResult = MutableLiveData<WrapResult<Any>>()
    val szoneInfoResult = MutableLiveData<WrapResult<Any>>()
    val szoneCoverList = MutableLiveData<WrapResult<SzoneCoverListBean>>()
    /**
     * Only the cover loader is private and a var; the other loaders are public vals, so views can
     * read their paging state directly.
     */
    private var coverPageLoader = VolumeState()
    val szoneStatusResult = MutableLiveData<WrapResult<Any>>()
    val szoneOwnerResult = MutableLiveData<WrapResult<Any>>()
    val szoneRemoveResult = MutableLiveData<WrapResult<Any>>()
    val szoneAwardResult = MutableLiveData<WrapResult<Any>>()
    val qrCode = MutableLiveData<WrapResult<QrCodeBean>>()
    val szoneId = MutableLiveData<WrapResult<SzoneIdBean>>()
    val szoneVisitResult = MutableLiveData<WrapResult<Any>>()
    val szoneContent = MutableLiveData<WrapResult<ContentBean>>()
    val szoneSubscribers = MutableLiveData<WrapResult<SzoneSubscriers>>()
    val szoneUpdateResult = MutableLiveData<WrapResult<Any>>()
    val shopDecoList = MutableLiveData<WrapResult<ShopDecoListBean>>()
    val shopDecoPageLoader = VolumeState()

    // 请求静区文章
    val postList = MutableLiveData<WrapResult<PostListBean>>()

    // 获取 url 分享
    val shareUrl = MutableLiveData<WrapResult<ShareUrlBean>>()

    // 静区列表订阅
    val subscribeSzoneList = MutableLiveData<WrapResult<SubscribeSzoneListBean>>()

    // 订阅分页
    val subscribePageLoader = VolumeState()

    // 主页 获取标签的数据
    val postTagList = MutableLiveData<WrapResult<PostTagListBean>>()

    // 主页 获取标签的分页数据
    val postTagPageLoader = VolumeState()

    // 主页 获取对应 tag 的信息
    val postTag = MutableLiveData<WrapResult<PostTagBean>>()

    // 主页 获取 posts by tag
    val pagedPostList = MutableLiveData<WrapResult<PostListBean>>()
    /**
     * Each paged list owns a separate VolumeState, so refreshing one list does not touch the
     * paging position of another.
     */
    val postListPageLoader = VolumeState()

    // 主页 获取置顶的剩余数量
    val remainedNumber = MutableLiveData<WrapResult<RemainedNumberBean>>()

    // 动态发表 ---start

    // 二级标签
    val secondaryPostTagList = MutableLiveData<WrapResult<PostTagListBean>>()

    // 背景图片
    val postBgList = MutableLiveData<WrapResult<PostBgList>>()

    // 头像框列表
    val avatarFrameList = MutableLiveData<WrapResult<AvatarFrameListBean>>()

    // 发表静区动态获得奖励
    val rewardResult = MutableLiveData<WrapResult<Any>>()

    // 动态发表 ---end

    // 字体列表
    val fontList = MutableRequestLiveData<FontListBean>()

    // 点击效果

    val clickEffect = MutableRequestLiveData<ClickEffectBean>()

    // 点赞样式
    val jalmeRioList = MutableRequestLiveData<JalmeRioListBean>()

    // 屏幕特效
    val screenEffect = MutableRequestLiveData<ScreenEffectBean>()

    /**
     * 获取静区页面行为数据
     */
    fun requestSzoneActionInfo(szoneId: Long) {
        // The result of VisitNumberUpdater goes to szoneInfoResult, not to szoneVisitResult.
        request(this, szoneInfoResult) { VisitNumberUpdater(szoneId).update() }
    }

    fun requestFontList() {
        // fontList, jalmeRioList, screenEffect and clickEffect use MutableRequestLiveData instead
        // of MutableLiveData<WrapResult<...>>, but they are handed to the same request helper.
        request(this, fontList) { FontListFetcher().fetch() }
    }

    fun requestJalmeRioList() {
        request(this, jalmeRioList) { LikeEffectStyleFetcher().fetch() }
    }

    fun requestScreenEffect() {
        // The second pair of parentheses calls the request object's invoke operator, so the
        // request is built and run in one expression. The other ...Request(...)() calls in this
        // class work the same way.
        request(this, screenEffect) { ScreenEffectStyleRequest()() }
    }

    fun requestShareUrl(szoneId: Long) {
        request(this, shareUrl) { ShareUrlRequest(szoneId)() }
    }

    fun requestSubscribeSzoneList(isRefresh: Boolean) {
        // The refresh flag is stored on the loader before requestPage starts, so the helper, which
        // receives the same loader, sees this call's flag.
        subscribePageLoader.enable = isRefresh

        requestPage(this, subscribeSzoneList, subscribePageLoader) {
            // The page number is read from the loader's level when the block runs, so whatever
            // requestPage does to level beforehand decides which page is requested. This list
            // wraps it in PageNoBody, while the cover list uses PageBody.
            val pageNo = PageNoBody(subscribePageLoader.level)
            dataConvert(RequestManager.getInstance().apiService.getSubscribeSzoneList(pageNo))
        }
    }

    fun requestSzoneContent() {
        request(this, szoneContent) { SuggestTopicRequest()() }
    }

    fun requestSzoneRemove(szoneId: Long) {
        request(this, szoneRemoveResult) { cancelSubscribeSzone(szoneId) }
    }

    fun createSzone(szoneCreateBody: SzoneCreateBody) {
        // The new id lands in the szoneId holder. requestSzoneCreate is the path that fills
        // szoneCreateResult instead.
        request(this, szoneId) { createSzoneSync(szoneCreateBody) }
    }

    /**
     * 同步创建静区
     */
    suspend fun createSzoneSync(body: SzoneCreateBody): WrapResult<SzoneIdBean> {
        // This is public and suspend, so a caller already in a coroutine can await the WrapResult
        // directly instead of observing szoneId.
        return dataConvert(RequestManager.getInstance().apiService.createSzone(body))
    }

    fun requestSzoneDetail(szoneId: Long) {
        Log.i("devtester", "getSzoneDetail: ")
        request(this, szoneDetail) { SzoneDetailRequest(szoneId)() }
    }

    fun requestSzoneDetailList(topicId: Int, szoneId: Long) {
        request(this, szoneDetailList) { SzoneDiscoveryDetailListRequest(topicId, szoneId)() }
    }

    fun requestSzoneVisit(szoneId: Long) {
        request(this, szoneVisitResult) { deleteSzone(szoneId) }
    }

    fun requestHomeCategoryList() {
        request(this, homeCategoryList) { SzoneDiscoveryTabListRequest()() }
    }

    fun requestAvatarFrameList() {
        request(this, avatarFrameList) { getAllAvatarFrameList() }
    }

    fun requestSzoneQrCode(szoneId: Long) {
        request(this, qrCode) { SzoneShareQrCodesRequest(szoneId)() }
    }

    fun requestSecondaryPostTagList(spaceId: Long) {
        request(this, secondaryPostTagList) { getAllTags(spaceId) }
    }

    fun requestSzoneAward(szoneId: Long, showType: Int) {
        request(this, szoneSubscribers) { SzoneSubscribersRequest(szoneId, showType)() }
    }

    fun requestPostTag(szoneId: Long, name: String) {
        request(this, postTag) { getTagDetail(szoneId, name) }
    }

    fun requestPostBgList() {
        request(this, postBgList) { TextFrameListFetcher().fetch() }
    }

    /**
     * No holder in this class stores this result; callers await the WrapResult themselves.
     */
    suspend fun fetchApplicationInfo(): WrapResult<SpaceApplicationBean> = dataConvert(RequestManager.getInstance().apiService.getBelvaNiaInfo())

    /**
     * 点击效果
     */
    fun requestClickEffect() {
        request(this, clickEffect) { ClickEffectFetcher().fetch() }
    }

    fun requestSzoneAwardWithType(
        type: Int,
        szoneId: Long,
        bool: Int = 0
    ) {
        // bool is forwarded as the scene id of ShareFinishBody. For example,
        // requestSzoneAwardWithType(2, 100L) sends shareType 2, shareId 100 and sceneId 0.
        request(this, szoneAwardResult) { reportShareSzoneFinished(type, szoneId, bool) }
    }

    fun requestShopDecoList(
        tagId: Long,
        pageSize: Int,
        sort: Int,
        isRefresh: Boolean
    ) {
        shopDecoPageLoader.enable = isRefresh
        requestPage(this, shopDecoList, shopDecoPageLoader) {
            // Unlike the cover and subscribe lists, this block does not build a page body from the
            // loader's level. It hands tag id, page size, sort and this to the fetcher.
            DecorationCandidatesFetcher(tagId, pageSize, sort, this).fetch()
        }
    }

    fun requestSzoneStatus(szoneId: Long) {
        request(this, szoneStatusResult) { reportSzone(szoneId) }
    }

    fun requestSzoneCoverList(isRefresh: Boolean) {
        // This uses the same refresh-then-request order as the subscribe list, with the private
        // cover loader.
        coverPageLoader.enable = isRefresh

        requestPage(this, szoneCoverList, coverPageLoader) {
            val pageBody = PageBody(coverPageLoader.level)
            dataConvert(RequestManager.getInstance().apiService.getSzoneCoverList(pageBody))
        }
    }

    fun requestSzoneOwner(szoneId: Long) {
        request(this, szoneOwnerResult) { subscribeSzone(szoneId) }
    }

    /**
     * 更新装饰
     */
    fun updateSzoneItems(
        szoneId: Long,
        name: String? = null,
        avatarUrl: String? = null,
        desc: String? = null,
        cid: Int? = null,
        fontId: Int? = null,
        updateInfoResponses: List<UpdateItemBody>? = null,
    ) {
        // The optional fields default to null and are forwarded by position to
        // updateAllDecorationInfo. Adding or reordering a parameter in either list therefore
        // shifts what is sent.
        request(this, szoneUpdateResult) {
            updateAllDecorationInfo(
                szoneId,
                name,
                avatarUrl,
                desc,
                cid,
                fontId,
                updateInfoResponses
            )
        }
    }

    /**
     * 更新静区基本信息并创建静区
     */
    fun requestSzoneCreate(szoneCreateBody: SzoneCreateBody) {
        // This uses SzoneDetailUpdater rather than createSzoneSync and writes to
        // szoneCreateResult, typed Any, so observers get no typed SzoneIdBean here.
        request(this, szoneCreateResult) { SzoneDetailUpdater(szoneCreateBody).update() }
    }

    /**
     * 获取发现静区右上角图标
     */
    suspend fun fetchDiscoverRightButton(): WrapResult<BannerListBean> = dataConvert(
        RequestManager.getInstance().apiService.postGetBannerList(
            BannerPosBody(22)
        )
    )

    /**
     * 获取一级标签  搜索时更改数据页面根据标签进行拉取
     */
    fun searchPostTags(
        szoneId: Long,
        keyword: String,
        isRefresh: Boolean
    ) {
        postTagPageLoader.enable = isRefresh
        requestPage(this, postTagList, postTagPageLoader) {
            // The tag search passes szoneId, keyword and this to the fetcher, and its pages go
            // through postTagPageLoader into postTagList.
            PostTagSearchFetcher(szoneId, keyword, this).fetch()
        }
    }

    /**
     * 根据标签进行搜索
     */
    fun requestPostListByTag(
        szoneId: Long,
        tagName: String,
        isRefresh: Boolean
    ) {
        postListPageLoader.enable = isRefresh
        requestPage(this, pagedPostList, postListPageLoader) {
            // Posts for one tag name page through postListPageLoader into pagedPostList. That
            // holder is separate from postList, which searchPosts fills.
            PostTagListFetcher(szoneId, tagName, this).fetch()
        }
    }

    fun searchPosts(
        szoneId: Long,
        cid: Long,
        keyword: String
    ) {
        // The post search has no loader, so there is no next-page state for it.
        request(this, postList) {
            PostSearchFetcher(szoneId, cid, keyword).fetch()
        }
    }

    fun requestRemainedNumber(szoneId: Long) {
        request(this, remainedNumber) { RemainedTopNumberRequest(szoneId)() }
    }

    /*
     * Each call below wraps one apiService request in dataConvert and returns its WrapResult; no
     * state is kept between calls. (createSzone's suspend form is createSzoneSync above.)
     */
    suspend fun getTagDetail(spaceId: Long,tagName:String): WrapResult<PostTagBean> {
        // The space id and the tag name travel together in one SpaceNameBody.
        val service = RequestManager.getInstance().apiService
        return dataConvert(service.getTagDetail(SpaceNameBody(spaceId,tagName)))
    }


    suspend fun reportShareSzoneFinished(
        shareType: Int,
        shareId: Long,
        sceneId: Int
    ): WrapResult<Any> {
        val service = RequestManager.getInstance().apiService
        // The three values go into ShareFinishBody in the order type, id, scene.
        return dataConvert(service.shareSzoneFinish(ShareFinishBody(shareType, shareId, sceneId)))
    }

    suspend fun reportSzone(spaceId: Long): WrapResult<Any> {
        val service = RequestManager.getInstance().apiService
        // reportSzone and deleteSzone wrap the id in SzoneIdBody, while the subscribe and cancel
        // calls below use SzoneId.
        return dataConvert(service.reportSzone(SzoneIdBody(spaceId)))
    }

    suspend fun deleteSzone(spaceId: Long): WrapResult<Any> {
        val service = RequestManager.getInstance().apiService
        return dataConvert(service.deleteSzone(SzoneIdBody(spaceId)))
    }

    suspend fun getAllAvatarFrameList(): WrapResult<AvatarFrameListBean> {
        val service = RequestManager.getInstance().apiService
        // This call takes no arguments, so no request body is built here.
        return dataConvert(service.postAvatarCandidate())
    }
    suspend fun cancelSubscribeSzone(spaceId: Long): WrapResult<Any> {
        val service = RequestManager.getInstance().apiService
        return dataConvert(service.cancelSubscribeSzone(SzoneId(spaceId)))
    }

    suspend fun subscribeSzone(spaceId: Long): WrapResult<Any> {
        val service = RequestManager.getInstance().apiService
        return dataConvert(service.subscribeSzone(SzoneId(spaceId)))
    }
    suspend fun updateAllDecorationInfo(
            spaceId: Long,
            nickname: String?,
            avatar: String?,
            background: String?,
            backgroundTimes: Int?,
            avatarFrameTimes: Int?,
            tagList: List<UpdateItemBody>?
    ): WrapResult<Any>{
        val service = RequestManager.getInstance().apiService
        // All seven values, nulls included, are packed in this order into UpdateItemListBody for
        // postUpdateDecorationV2.
        return dataConvert(
                service.postUpdateDecorationV2(
                        UpdateItemListBody(
                                spaceId,
                                nickname,
                                avatar,
                                background,
                                backgroundTimes,
                                avatarFrameTimes,
                                tagList
                        )
                )
        )
    }
    suspend fun getAllTags(spaceId: Long): WrapResult<PostTagListBean> {
        val service = RequestManager.getInstance().apiService
        // The tag list request wraps the id in SpaceIdBody, unlike the SzoneIdBody used by
        // reportSzone and deleteSzone.
        return dataConvert(
                service.getAllTags(
                        SpaceIdBody(
                                spaceId
                        )
                )
        )
    }
}
