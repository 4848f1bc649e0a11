/*
 * Holds the home screen's network state. Each public loader passes one apiService call, wrapped in
 * dataConvert, to request together with one of the LiveData fields, and the UI reads the outcome
 * from that field. None of the loaders depend on each other, so they can be called in any order.
 * checkAiInputDialog is the exception: it runs its own coroutine, compares the server's AI input
 * version with the one kept in KVPrefs, and downloads only when the server's is newer. The shared
 * KVPrefs keys link it to downloadAiInput.
 */
package app.home.viewmodel

import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.api.restapi.MutableRequestLiveData
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.AudioListBean
import com.valtemex.melody.api.restapi.model.BannerListBean
import com.valtemex.melody.api.restapi.model.DailyVoiceBean
import com.valtemex.melody.api.restapi.model.DynamicFeedList
import com.valtemex.melody.api.restapi.model.HomeCategoryListBean
import com.valtemex.melody.api.restapi.model.HomeLivingBean
import com.valtemex.melody.api.restapi.model.ListBean
import com.valtemex.melody.api.restapi.model.NotificationCheckBean
import com.valtemex.melody.api.restapi.model.BelvaNiaSettingConfig
import com.valtemex.melody.api.restapi.model.RoomsBean
import com.valtemex.melody.api.restapi.model.SettingConfig
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.model.SzoneRecommendGroupListBean
import com.valtemex.melody.api.restapi.model.ai.AiInputBean
import com.valtemex.melody.api.restapi.requestbody.BannerPosBody
import com.valtemex.melody.api.restapi.requestbody.OrderByListBody
import com.valtemex.melody.api.restapi.requestbody.RecommendListBody
import com.valtemex.melody.api.restapi.requestbody.SpaceIdBody
import com.valtemex.melody.api.restapi.requestbody.TabBody
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request
import com.valtemex.melody.utils.ui.detail.AiInputDownloadManager
import com.valtemex.melody.utils.ui.detail.BaseDownloadManager
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class HomeViewModel : MelodyBaseViewModel() {
  // 主页动态/语音等列表
  var feedList = MutableLiveData<ListBean<MultiItemEntity>>()

  // 语音推荐列表
  var recommendLiving = MutableRequestLiveData<HomeLivingBean>()

  /**
   * 预约直播数据
   */
  var upcomingLiving = MutableLiveData<WrapResult<HomeLivingBean>>()

  // 动态列表
  var dynamicFeed = MutableLiveData<WrapResult<DynamicFeedList>>()

  // 直播列表
  var liveList = MutableLiveData<WrapResult<HomeLivingBean>>()

  // 每日语音
  var dailyVoice = MutableLiveData<WrapResult<DailyVoiceBean>>()

  // 推荐分类列表
  var recommendTabs = MutableLiveData<WrapResult<HomeCategoryListBean>>()

  // 语音列表
  var replayList = MutableLiveData<WrapResult<AudioListBean>>()

  // 获取设置信息
  var settingConfigResult = MutableLiveData<WrapResult<SettingConfig>>()

  // 更新设置信息
  var settingConfigUpdate = MutableLiveData<WrapResult<Any>>()


  // 获取公共空间设置信息
  var belvaNiaSetting = MutableLiveData<WrapResult<BelvaNiaSettingConfig>>()

  // 更新公共空间设置信息
  var belvaNiaUpdate = MutableLiveData<WrapResult<Any>>()

  var notificationCheck = MutableLiveData<WrapResult<NotificationCheckBean>>()

  // 推荐大分组
  var szoneRecommendGroup = MutableLiveData<WrapResult<SzoneRecommendGroupListBean>>()

  // 首页动态分组 Tab
  var dynamicTabGroupResult = MutableLiveData<WrapResult<HomeCategoryListBean>>()


  var szoneDetail: SzoneDetailBean? = null

  /**
   * 请求 Banner
   */
  val bannerList = MutableRequestLiveData<BannerListBean>()

  private suspend fun handleRooms(list: List<RoomsBean>) {
  }

  /**
   * Makes a new download manager on every call, so listeners are not shared between downloads.
   */
  private fun downloadAiInput(url: String, version: Int) {
    val downloadManager: BaseDownloadManager = AiInputDownloadManager()
    downloadManager.download(url)
    // The version and URL are stored only when the listener reports 1. Any other result leaves the
    // old record in place, so the next checkAiInputDialog still sees an older version and tries
    // again.
    downloadManager.addListener(url) { _, result ->
      // 记录已下载的版本和地址
      if (result == 1) {
        // This write is what checkAiInputDialog compares against. It is updated only after a
        // download, not when the check runs.
        KVPrefs.putInt("KEY_AI_INPUT_DIALOG_VERSION", version)
        KVPrefs.putString("KEY_AI_INPUT_DIALOG_URL", url)
      }
    }
  }


  /**
   * 语音列表
   * @param spaceId Long
   * @param page Int
   */
  fun getReplayList(spaceId: Long, page: Int) {
    // The page number is passed straight through, so the caller tracks paging.
    request(this, replayList) {
      dataConvert(RequestManager.getInstance().apiService.getAudioListHome(spaceId, page))
    }
  }


  /**
   * 获取设置信息
   */
  fun getSettingConfig() {
    request(this, settingConfigResult) {
      dataConvert(RequestManager.getInstance().apiService.getSettingConfig())
    }
  }

  /**
   * 推荐大分组
   */
  fun getSzoneRecommendGroup(spaceId: Long) {
    // The space id is wrapped in a TabBody rather than sent as a bare argument.
    request(this, szoneRecommendGroup) {
      dataConvert(RequestManager.getInstance().apiService.getSzoneRecommendGroup(TabBody(spaceId)))
    }
  }

  /**
   * 首页动态列表
   */
  fun requestDynamicList(id: Long, page: Int) {
    // The general feed overload is chosen when page is an Int. For example, requestDynamicList(5L,
    // 1) lands here and calls getDynamicFeedList(5, 1).
    request(this, dynamicFeed) {
      dataConvert(RequestManager.getInstance().apiService.getDynamicFeedList(id, page))
    }
  }

  /**
   * 获取指定用户的动态列表
   * @param targetId Long
   * @param page Long
   */
  fun requestDynamicList(targetId: Long, page: Long) {
    // The Long overload is used for a single user's feed, and page is sent as lastId. For example,
    // requestDynamicList(7L, 120L) asks for user 7's moments after id 120. Both overloads write to
    // dynamicFeed, so an observer cannot tell which one produced a result.
    request(this, dynamicFeed) {
      dataConvert(
        RequestManager.getInstance().apiService.getDynamicFeedListByUser(
          lastId = page,
          userId = targetId
        )
      )
    }
  }



  /**
   * 加载推荐列表
   */
  fun requestRecommendList(page: Int, categoryId: Long) {
    // Fills recommendLiving, which is a MutableRequestLiveData rather than a plain LiveData of
    // WrapResult. request accepts both kinds.
    request(this, recommendLiving) {
      dataConvert(
        RequestManager.getInstance().apiService.getHomeRecommendList(
          RecommendListBody(
            pageNo = page,
            tab = categoryId
          )
        )
      )
    }
  }

  /**
   * 加载推荐列表分类
   */
  fun requestRecommendTabList(source: Int) {
    // The source value is forwarded to the server unchanged.
    request(this, recommendTabs) {
      dataConvert(RequestManager.getInstance().apiService.getRecommendRoomCategories(source))
    }
  }

  /**
   * 加载预约直播列表
   */
  fun requestUpcomingList(
    page: Int,
    pageSize: Int = 0,
    orderBy: Long
  ) {
    // The orderBy value is converted to Int for the body, and tab is always 0. The pageSize
    // argument is not sent.
    request(this, upcomingLiving) {
      dataConvert(
        RequestManager.getInstance().apiService.getHomeUpcomingList(
          OrderByListBody(
            pageNo = page,
            orderBy = orderBy.toInt(),
            tab = 0L
          )
        )
      )
    }
  }

  /**
   * 更新公共空间设置
   * @param belvaNiaSetting BelvaNiaSettingConfig
   */
  fun updateBelvaNiaSetting(belvaNiaSetting: BelvaNiaSettingConfig) {
    // The whole settings object is sent as given, and the outcome is reported on belvaNiaUpdate,
    // separate from belvaNiaSetting, which the load uses.
    request(this, belvaNiaUpdate) {
      dataConvert(RequestManager.getInstance().apiService.updateSpaceSettingInfo(belvaNiaSetting))
    }
  }

  /**
   * 更新配置
   * @param settingConfig SettingConfig
   */
  fun updateSettingConfig(settingConfig: SettingConfig) {
    // This is the LiveData variant. The outcome goes to settingConfigUpdate, not
    // settingConfigResult.
    request(this, settingConfigUpdate) {
      dataConvert(RequestManager.getInstance().apiService.updateSettingConfig(settingConfig))
    }
  }

  /**
   * 更新设置信息
   * @param config SettingConfig
   * @return WrapResult<Any>?
   */
  suspend fun updateSettingConfigSync(config: SettingConfig): WrapResult<Any> {
    // Must be called from a coroutine. It returns the converted result directly and posts nothing
    // to any LiveData field.
    return dataConvert(RequestManager.getInstance().apiService.updateSettingConfig(config))
  }

  /**
   * Starts its own coroutine on the main dispatcher instead of going through request, so no
   * LiveData field is updated.
   */
  fun checkAiInputDialog() {
    CoroutineScope(Dispatchers.Main).launch {
      val result = dataConvert(RequestManager.getInstance().apiService.getSpaceAiInputHtml())
      if (result.isSuccess && result.result != null) {
        // A missing key reads as 0, so on first use any server version above 0 triggers a
        // download. If 3 is stored, version 4 downloads and version 3 is skipped.
        val lastVersion = KVPrefs.getInt("KEY_AI_INPUT_DIALOG_VERSION", 0)
        val aiInput: AiInputBean? = result.result
        if (aiInput != null && aiInput.version > lastVersion) {
          downloadAiInput(aiInput.url, aiInput.version)
        }
      }
    }
  }

  /**
   * 动态分组 Tab
   */
  fun getDynamicTabGroup() {
    // Reuses HomeCategoryListBean, the same type as recommendTabs, but writes to its own field.
    request(this, dynamicTabGroupResult) {
      dataConvert(RequestManager.getInstance().apiService.getMomentTabs())
    }
  }


  /**
   * Load HomeBanner
   */
  fun getHomeBanner() {
    request(this, bannerList) {
      // The banner position is fixed here rather than passed in by the caller.
      dataConvert(RequestManager.getInstance().apiService.postGetBannerList(BannerPosBody(23)))
    }
  }

  /**
   * 获取公共空间设置信息
   * @param spaceId Long
   */
  fun getPubSpaceSetting(spaceId: Long) {
    // The id is wrapped in SpaceIdBody, and the result goes to belvaNiaSetting, which the update
    // in updateBelvaNiaSetting does not touch.
    request(this, belvaNiaSetting) {
      dataConvert(
        RequestManager.getInstance().apiService.getSpaceSettingInfo(
          SpaceIdBody(spaceId = spaceId)
        )
      )
    }
  }

  companion object {
    var aiInputChecked = false
  }

}
