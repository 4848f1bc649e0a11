/*
 * Declares the app's REST endpoints as a Retrofit service interface, grouped loosely by area:
 * login and account, rooms and mic, spaces and posts, notifications, payments, statistics and
 * tags. Retrofit builds the implementation from the annotations. For each call it serializes the
 * @Body object, writes any @Query values into the URL, and sends the request from a coroutine. It
 * then converts the response body into BaseResp wrapping the listed model. Paths starting with a
 * slash resolve from the host root of the base URL, while the few without one are appended to the
 * base URL's own path. The interface keeps no state and imposes no call order, so any sequencing
 * lives in callers.
 */
package com.valtemex.melody.api.restapi

import com.valtemex.melody.account.AccountDetail
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.account.UserProfileExtBean
import com.valtemex.melody.api.restapi.model.AccessibleBean
import com.valtemex.melody.api.restapi.model.AccountCoinBean
import com.valtemex.melody.api.restapi.model.AgoraTokensBean
import com.valtemex.melody.api.restapi.model.AudioListBean
import com.valtemex.melody.api.restapi.model.AvatarFrameListBean
import com.valtemex.melody.api.restapi.model.AvatarListBean
import com.valtemex.melody.api.restapi.model.AvatarRegistryBean
import com.valtemex.melody.api.restapi.model.BannerIdBody
import com.valtemex.melody.api.restapi.model.BannerListBean
import com.valtemex.melody.api.restapi.model.BaseResp
import com.valtemex.melody.api.restapi.model.BizConfigBean
import com.valtemex.melody.api.restapi.model.BlockedList
import com.valtemex.melody.api.restapi.model.BlockedWordsListBean
import com.valtemex.melody.api.restapi.model.BonusTaskListBean
import com.valtemex.melody.api.restapi.model.CardMediaListBean
import com.valtemex.melody.api.restapi.model.CertInfo
import com.valtemex.melody.api.restapi.model.ChatMessageListBean
import com.valtemex.melody.api.restapi.model.ClickEffectBean
import com.valtemex.melody.api.restapi.model.ColumnDetailBean
import com.valtemex.melody.api.restapi.model.ColumnListBean
import com.valtemex.melody.api.restapi.model.ColumnTopicListBean
import com.valtemex.melody.api.restapi.model.CommentListBean
import com.valtemex.melody.api.restapi.model.ContentBean
import com.valtemex.melody.api.restapi.model.CoverListBean
import com.valtemex.melody.api.restapi.model.CreateRoomBean
import com.valtemex.melody.api.restapi.model.DailyVoiceBean
import com.valtemex.melody.api.restapi.model.DiscoverButtonBean
import com.valtemex.melody.api.restapi.model.DynamicFeedList
import com.valtemex.melody.api.restapi.model.EmojiGroupVersionBean
import com.valtemex.melody.api.restapi.model.EndRoomStateBean
import com.valtemex.melody.api.restapi.model.FaceDetectResultBean
import com.valtemex.melody.api.restapi.model.FansBean
import com.valtemex.melody.api.restapi.model.FollowFansNumBean
import com.valtemex.melody.api.restapi.model.FollowTwoWayBean
import com.valtemex.melody.api.restapi.model.FollowsBean
import com.valtemex.melody.api.restapi.model.FontListBean
import com.valtemex.melody.api.restapi.model.GifGroupInfoBean
import com.valtemex.melody.api.restapi.model.GlobalSettingConfig
import com.valtemex.melody.api.restapi.model.GuestListBean
import com.valtemex.melody.api.restapi.model.HarassStatusBean
import com.valtemex.melody.api.restapi.model.HomeCategoryListBean
import com.valtemex.melody.api.restapi.model.HomeLivingBean
import com.valtemex.melody.api.restapi.model.HotScoreBean
import com.valtemex.melody.api.restapi.model.IntValueBean
import com.valtemex.melody.api.restapi.model.InvitationBean
import com.valtemex.melody.api.restapi.model.InvitationV2Bean
import com.valtemex.melody.api.restapi.model.InvitationV3Bean
import com.valtemex.melody.api.restapi.model.InvitedUsersBean
import com.valtemex.melody.api.restapi.model.LaunchBean
import com.valtemex.melody.api.restapi.model.JalmeRioListBean
import com.valtemex.melody.api.restapi.model.LoginModel
import com.valtemex.melody.api.restapi.model.MasterAudioList
import com.valtemex.melody.api.restapi.model.MomentDetailBean
import com.valtemex.melody.api.restapi.model.MusicListBean
import com.valtemex.melody.api.restapi.model.NickNameListBean
import com.valtemex.melody.api.restapi.model.NotiNumBean
import com.valtemex.melody.api.restapi.model.NotificationCheckBean
import com.valtemex.melody.api.restapi.model.notification.NotificationListBean
import com.valtemex.melody.api.restapi.model.OSSToken
import com.valtemex.melody.api.restapi.model.PayCoinList
import com.valtemex.melody.api.restapi.model.PersonalMomentRespBean
import com.valtemex.melody.api.restapi.model.PersonalRoomsBean
import com.valtemex.melody.api.restapi.model.PostBgList
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.api.restapi.model.PostTagBean
import com.valtemex.melody.api.restapi.model.PostTagListBean
import com.valtemex.melody.api.restapi.model.PrepayIdBean
import com.valtemex.melody.api.restapi.model.BelvaNiaSettingConfig
import com.valtemex.melody.api.restapi.model.PunishResultBean
import com.valtemex.melody.api.restapi.model.QrCodeBean
import com.valtemex.melody.api.restapi.model.RecommendColumnListBean
import com.valtemex.melody.api.restapi.model.RelationShipInfo
import com.valtemex.melody.api.restapi.model.RelationShipSettingListBean
import com.valtemex.melody.api.restapi.model.RemainedNumberBean
import com.valtemex.melody.api.restapi.model.ReportLevelBean
import com.valtemex.melody.api.restapi.model.ScreenEffectBean
import com.valtemex.melody.api.restapi.model.SearchBean
import com.valtemex.melody.api.restapi.model.SearchUsersBean
import com.valtemex.melody.api.restapi.model.SentCommentsBean
import com.valtemex.melody.api.restapi.model.SettingConfig
import com.valtemex.melody.api.restapi.model.ShareUrlBean
import com.valtemex.melody.api.restapi.model.SpaceActivityListBean
import com.valtemex.melody.api.restapi.model.SpaceApplicationBean
import com.valtemex.melody.api.restapi.model.SpaceIconBody
import com.valtemex.melody.api.restapi.model.StateInfoBean
import com.valtemex.melody.api.restapi.model.StatusBean
import com.valtemex.melody.api.restapi.model.SubscribeSzoneListBean
import com.valtemex.melody.api.restapi.model.SzoneCoverListBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.model.SzoneDetailListBean
import com.valtemex.melody.api.restapi.model.SzoneIdBean
import com.valtemex.melody.api.restapi.model.SzoneRecommendGroupListBean
import com.valtemex.melody.api.restapi.model.TestQuestionsBean
import com.valtemex.melody.api.restapi.model.TokenBean
import com.valtemex.melody.api.restapi.model.TokenValueBean
import com.valtemex.melody.api.restapi.model.TsfStatusBean
import com.valtemex.melody.api.restapi.model.UpdateBean
import com.valtemex.melody.api.restapi.model.UserPersonalBean
import com.valtemex.melody.api.restapi.model.UserRoomBean
import com.valtemex.melody.api.restapi.model.UserSpaceBlockListBean
import com.valtemex.melody.api.restapi.model.VerifyCertBean
import com.valtemex.melody.api.restapi.model.VersionBean
import com.valtemex.melody.api.restapi.model.VoiceDetectBean
import com.valtemex.melody.api.restapi.model.VoiceRegistryBean
import com.valtemex.melody.api.restapi.model.WelcomeBean
import com.valtemex.melody.api.restapi.model.WidgetClickBody
import com.valtemex.melody.api.restapi.model.ai.AiInputBean
import com.valtemex.melody.api.restapi.model.ai.AiUserAtListBean
import com.valtemex.melody.api.restapi.model.ai.PayHisListBean
import com.valtemex.melody.api.restapi.model.detail.BlockedUserListBean
import com.valtemex.melody.api.restapi.model.detail.NewYear2023Bean
import com.valtemex.melody.api.restapi.model.detail.PayResultBean
import com.valtemex.melody.api.restapi.model.detail.PostLikeStylesBean
import com.valtemex.melody.api.restapi.model.detail.PostTopLikeStyles
import com.valtemex.melody.api.restapi.model.finding.FindList
import com.valtemex.melody.api.restapi.model.notification.NotificationGroup
import com.valtemex.melody.api.restapi.model.notification.NotificationsBean
import com.valtemex.melody.api.restapi.model.shop.ShopDecoListBean
import com.valtemex.melody.api.restapi.model.staistics.CalendarListBean
import com.valtemex.melody.api.restapi.model.staistics.ImageListBean
import com.valtemex.melody.api.restapi.model.staistics.StateListBean
import com.valtemex.melody.api.restapi.model.staistics.TagListBean
import com.valtemex.melody.api.restapi.model.staistics.TagStatisticsListBean
import com.valtemex.melody.api.restapi.model.user.TimingListData
import com.valtemex.melody.api.restapi.model.vip.IndependentPrivilegeBean
import com.valtemex.melody.api.restapi.model.vip_member.SVIPPaymentListInfoBean
import com.valtemex.melody.api.restapi.model.vip_member.VipMemberPrivilegeListBean
import com.valtemex.melody.api.restapi.model.vip_member.VipPaymentListInfoBean
import com.valtemex.melody.api.restapi.model.wc.MedalInfo
import com.valtemex.melody.api.restapi.model.wc.GarraTixMedalList
import com.valtemex.melody.api.restapi.requestbody.AIPayApplyBody
import com.valtemex.melody.api.restapi.requestbody.AgoraTokenBody
import com.valtemex.melody.api.restapi.requestbody.AvatarFrameBody
import com.valtemex.melody.api.restapi.requestbody.AvatarQueryBody
import com.valtemex.melody.api.restapi.requestbody.BannerPosBody
import com.valtemex.melody.api.restapi.requestbody.BarrageBody
import com.valtemex.melody.api.restapi.requestbody.BlockBody
import com.valtemex.melody.api.restapi.requestbody.BlockUserSpaceId
import com.valtemex.melody.api.restapi.requestbody.CashReqBody
import com.valtemex.melody.api.restapi.requestbody.ColumnAddNumBody
import com.valtemex.melody.api.restapi.requestbody.ColumnBody
import com.valtemex.melody.api.restapi.requestbody.ColumnTopicListBody
import com.valtemex.melody.api.restapi.requestbody.CommentPostBody
import com.valtemex.melody.api.restapi.requestbody.CommentPostIdBody
import com.valtemex.melody.api.restapi.requestbody.CreateRoomBody
import com.valtemex.melody.api.restapi.requestbody.DecoTypeBody
import com.valtemex.melody.api.restapi.requestbody.DeleteTopicCommentBody
import com.valtemex.melody.api.restapi.requestbody.DetectBody
import com.valtemex.melody.api.restapi.requestbody.DoLoginBody
import com.valtemex.melody.api.restapi.requestbody.EditTagBody
import com.valtemex.melody.api.restapi.requestbody.EmojiGroupVersionBody
import com.valtemex.melody.api.restapi.requestbody.FaceCertBody
import com.valtemex.melody.api.restapi.requestbody.FloatingImageBody
import com.valtemex.melody.api.restapi.requestbody.GifGroupBody
import com.valtemex.melody.api.restapi.requestbody.HostColumnBody
import com.valtemex.melody.api.restapi.requestbody.InvateOpenMicBody
import com.valtemex.melody.api.restapi.requestbody.InvitationBody
import com.valtemex.melody.api.restapi.requestbody.InvitationSuccessEventBody
import com.valtemex.melody.api.restapi.requestbody.InviteCodeV2Body
import com.valtemex.melody.api.restapi.requestbody.KeywordPageBody
import com.valtemex.melody.api.restapi.requestbody.KeywordPageInfoBody
import com.valtemex.melody.api.restapi.requestbody.LastIdBody
import com.valtemex.melody.api.restapi.requestbody.LastPostSearchBody
import com.valtemex.melody.api.restapi.requestbody.LikeTopicCommentBody
import com.valtemex.melody.api.restapi.requestbody.MdseCodeBody
import com.valtemex.melody.api.restapi.requestbody.MedalIdBody
import com.valtemex.melody.api.restapi.requestbody.MomentBody
import com.valtemex.melody.api.restapi.requestbody.MultiAddTagBody
import com.valtemex.melody.api.restapi.requestbody.MultiDeleteBody
import com.valtemex.melody.api.restapi.requestbody.NamePageBody
import com.valtemex.melody.api.restapi.requestbody.NotificationGroupBody
import com.valtemex.melody.api.restapi.requestbody.NotificationGroupIdBody
import com.valtemex.melody.api.restapi.requestbody.NotificationIdBody
import com.valtemex.melody.api.restapi.requestbody.NotificationRequestBody
import com.valtemex.melody.api.restapi.requestbody.OneKeyBody
import com.valtemex.melody.api.restapi.requestbody.OrderByListBody
import com.valtemex.melody.api.restapi.requestbody.OssBody
import com.valtemex.melody.api.restapi.requestbody.PageBody
import com.valtemex.melody.api.restapi.requestbody.PageCategoryUserIdBody
import com.valtemex.melody.api.restapi.requestbody.PageInfoBody
import com.valtemex.melody.api.restapi.requestbody.PageNoBody
import com.valtemex.melody.api.restapi.requestbody.PageNoTypeBody
import com.valtemex.melody.api.restapi.requestbody.PayApplyBody
import com.valtemex.melody.api.restapi.requestbody.PayPacketApplyBody
import com.valtemex.melody.api.restapi.requestbody.PersonalMomentBody
import com.valtemex.melody.api.restapi.requestbody.PhoneChangeBody
import com.valtemex.melody.api.restapi.requestbody.PunishResultBody
import com.valtemex.melody.api.restapi.requestbody.PwdChangeBody
import com.valtemex.melody.api.restapi.requestbody.QrQueryBody
import com.valtemex.melody.api.restapi.requestbody.QueryPayBody
import com.valtemex.melody.api.restapi.requestbody.RTMRoomBody
import com.valtemex.melody.api.restapi.requestbody.ReSendTopicBody
import com.valtemex.melody.api.restapi.requestbody.RecommendListBody
import com.valtemex.melody.api.restapi.requestbody.RegistryVoiceBody
import com.valtemex.melody.api.restapi.requestbody.ReleaseMicBody
import com.valtemex.melody.api.restapi.requestbody.ReportBody
import com.valtemex.melody.api.restapi.requestbody.ReportUserBody
import com.valtemex.melody.api.restapi.requestbody.RoomBody
import com.valtemex.melody.api.restapi.requestbody.SearchPageBody
import com.valtemex.melody.api.restapi.requestbody.SendTopicBody
import com.valtemex.melody.api.restapi.requestbody.ShareFinishBody
import com.valtemex.melody.api.restapi.requestbody.ShareSuccessEventBody
import com.valtemex.melody.api.restapi.requestbody.SpaceBlockBody
import com.valtemex.melody.api.restapi.requestbody.SpaceBlockPageBody
import com.valtemex.melody.api.restapi.requestbody.SpaceBlockUserBody
import com.valtemex.melody.api.restapi.requestbody.SpaceBlockedWordsBody
import com.valtemex.melody.api.restapi.requestbody.SpaceIdBody
import com.valtemex.melody.api.restapi.requestbody.SpaceIdTagBody
import com.valtemex.melody.api.restapi.requestbody.SpaceNameBody
import com.valtemex.melody.api.restapi.requestbody.SpacePostBody
import com.valtemex.melody.api.restapi.requestbody.SpacePostFilterBody
import com.valtemex.melody.api.restapi.requestbody.SpacePostIdBody
import com.valtemex.melody.api.restapi.requestbody.SpaceTimingBody
import com.valtemex.melody.api.restapi.requestbody.SpaceUserAliasParams
import com.valtemex.melody.api.restapi.requestbody.SpaceUserIdBody
import com.valtemex.melody.api.restapi.requestbody.StatisticsListBody
import com.valtemex.melody.api.restapi.requestbody.SubscribeColumnBody
import com.valtemex.melody.api.restapi.requestbody.SzoneCreateBody
import com.valtemex.melody.api.restapi.requestbody.SzoneId
import com.valtemex.melody.api.restapi.requestbody.SzoneIdBody
import com.valtemex.melody.api.restapi.requestbody.TabBody
import com.valtemex.melody.api.restapi.requestbody.TagChangePosBody
import com.valtemex.melody.api.restapi.requestbody.TagNameBean
import com.valtemex.melody.api.restapi.requestbody.TagNameBody
import com.valtemex.melody.api.restapi.requestbody.TagNamePageBody
import com.valtemex.melody.api.restapi.requestbody.TagSearchBody
import com.valtemex.melody.api.restapi.requestbody.TagsModifyBean
import com.valtemex.melody.api.restapi.requestbody.ThirdPartBody
import com.valtemex.melody.api.restapi.requestbody.ThrottleBody
import com.valtemex.melody.api.restapi.requestbody.TimeBody
import com.valtemex.melody.api.restapi.requestbody.TopicBody
import com.valtemex.melody.api.restapi.requestbody.TopicCommentBody
import com.valtemex.melody.api.restapi.requestbody.TypeBody
import com.valtemex.melody.api.restapi.requestbody.UmDeviceBody
import com.valtemex.melody.api.restapi.requestbody.UpdateBody
import com.valtemex.melody.api.restapi.requestbody.UpdateItemListBody
import com.valtemex.melody.api.restapi.requestbody.UpdateUserProfileBody
import com.valtemex.melody.api.restapi.requestbody.UserIdBody
import com.valtemex.melody.api.restapi.requestbody.UserShareBindBody
import com.valtemex.melody.api.restapi.requestbody.VerificationBody
import com.valtemex.melody.api.restapi.requestbody.VerificationCodeBody
import com.valtemex.melody.api.restapi.requestbody.VerifyMetaInfo
import com.valtemex.melody.api.restapi.requestbody.VersionBody
import com.valtemex.melody.api.restapi.requestbody.VideoFinishBody
import com.valtemex.melody.api.restapi.requestbody.VisibleScopeBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Every method is a suspend function, so a request does not block the calling coroutine. A non-2xx
 * status surfaces as an HttpException and a transport failure as an IOException, not as a
 * BaseResp. Every result is wrapped in BaseResp, and most type arguments are nullable, so callers
 * must handle a missing payload even when the call succeeds. Several paths appear on more than one
 * method with different body or result types, and editing one of them leaves its twins unchanged.
 */
interface ApiService {
    /**
     * 快速登录
     */
    @POST("user/center/login/aliyun-token")
    suspend fun oneKeyLogin(@Body model: OneKeyBody): BaseResp<LoginModel>

    /**
     * 登录
     */
    @POST("/user/center/login/do")
    suspend fun doLogin(@Body model: DoLoginBody): BaseResp<LoginModel>

    /**
     * 验证码
     */
    @POST("/user/center/verification-code/apply")
    suspend fun getVerificationCode(@Body model: VerificationBody): BaseResp<Any?>

    /**
     * 刷新token
     */
    @POST("/user/center/refresh/token")
    suspend fun refreshToken(): BaseResp<TokenBean?>

    /**
     * Sends a ThirdPartBody to the third-party login status path. The payload is typed Any?, so
     * whatever the converter produces stays untyped, and callers get no structured model back.
     */
    @POST("/user/center/login/thirdparty/status")
    suspend fun thirdPartStatus(@Body model: ThirdPartBody): BaseResp<Any?>

    /**
     * 注销账号
     */
    @POST("/user/center/unregister")
    suspend fun cancelMyAccount(): BaseResp<Any?>

    /**
     * 直播列表
     */
    @POST("/space/home/room/recommend/list")
    suspend fun getHomeRecommendList(@Body params: RecommendListBody): BaseResp<HomeLivingBean?>

    /**
     * 即将开始直播
     */
    @POST("/space/home/room/upcoming/list")
    suspend fun getHomeUpcomingList(@Body params: OrderByListBody): BaseResp<HomeLivingBean?>

    /**
     * Returns the same HomeLivingBean as getHomeUpcomingList, but is selected by a TabBody instead
     * of an OrderByListBody, so both results can be parsed into one model.
     */
    @POST("/space/home/room/upcoming/recommend")
    suspend fun getHomeUpcomingRecommendList(@Body params: TabBody): BaseResp<HomeLivingBean?>

    /**
     * 预约房间
     */
    @POST("/space/room/book")
    suspend fun bookingRoom(@Body params: RoomBody): BaseResp<Any?>

    /**
     * 取消预约房间
     */
    @POST("/space/room/unbook")
    suspend fun unbookingRoom(@Body params: RoomBody): BaseResp<Any?>

    /**
     * 创建房间
     */
    @POST("/space/room/create")
    suspend fun createRoom(@Body params: CreateRoomBody): BaseResp<CreateRoomBean?>

    /**
     * 预约列表
     */
    @POST("/space/home/room/my-booking/list")
    suspend fun getAppointmentList(@Body params: PageBody): BaseResp<HomeLivingBean?>

    /**
     * 结束房间数据统计
     */
    @POST("/space/room/stats")
    suspend fun getEndRoomStats(@Body params: RoomBody): BaseResp<EndRoomStateBean?>

    /**
     * Despite its name, this posts to the moment creation path under /social, not to the
     * /space/comment endpoints, and returns PersonalMomentRespBean.
     */
    @POST("/social/moment/create")
    suspend fun createPersonalTopicComment(@Body params: PersonalMomentBody): BaseResp<PersonalMomentRespBean?>

    /**
     * Like, unlike and delete for a moment all send the same MomentBody type, so one body built
     * for a moment can be passed to all three calls.
     */
    @POST("/social/moment/like")
    suspend fun likeMoment(@Body params: MomentBody): BaseResp<Any?>

    /**
     * Cancelling a like is a separate path, not a flag on likeMoment; the body type is identical.
     */
    @POST("/social/moment/like/cancel")
    suspend fun unlikeMoment(@Body params: MomentBody): BaseResp<Any?>

    /**
     * Deletion uses the same MomentBody as the like calls, and nothing else is sent.
     */
    @POST("/social/moment/delete")
    suspend fun deleteMoment(@Body params: MomentBody): BaseResp<Any?>

    @POST("/user/center/punch-in/info/lite")
    suspend fun getPostCardTsfData(): BaseResp<TsfStatusBean?>

    /**
     * A parameterless GET. The square tabs come back as HomeCategoryListBean, the same tab model
     * used for space, room and medal tabs.
     */
    @GET("/social/moment/square/tabs")
    suspend fun getMomentTabs(): BaseResp<HomeCategoryListBean?>

    /**
     * momentId travels as a query value, and Retrofit writes the Long with toString, so 42L
     * becomes ?momentId=42.
     */
    @GET("/social/moment/detail")
    suspend fun getMomentDetail(@Query("momentId") momentId: Long): BaseResp<MomentDetailBean?>

    /**
     * An empty POST with an untyped payload; only the BaseResp envelope comes back.
     */
    @POST("/user/center/activate")
    suspend fun postAppActivate(): BaseResp<Any?>

    /**
     * Looks up a space by its owning user through the userId query. getSzoneDetail below reaches
     * the same SzoneDetailBean by the space's own id.
     */
    @GET("/space/user/space-detail")
    suspend fun getUserSzoneDetail(@Query("userId") userId: Long): BaseResp<SzoneDetailBean?>

    /**
     * The query key is id, so a call with 7L requests /space/detail?id=7.
     */
    @GET("/space/detail")
    suspend fun getSzoneDetail(@Query("id") id: Long): BaseResp<SzoneDetailBean?>

    /**
     * 创建窗口
     */
    @POST("/space/create")
    suspend fun createSzone(
        @Body params: SzoneCreateBody
    ): BaseResp<SzoneIdBean?>

    /**
     * 删除主窗口
     */
    @POST("/space/delete")
    suspend fun deleteSzone(@Body param: SzoneIdBody): BaseResp<Any?>

    /**
     * 修改窗口
     */
    @POST("/space/update")
    suspend fun updateSzoneDetailInfo(@Body param: SzoneCreateBody): BaseResp<Any?>

    /**
     * Pages space background pictures with a PageBody. The room counterpart, getCoverList, sends
     * the same body type to /space/room/bg-pic/list but returns a different model.
     */
    @POST("/space/bg-pic/list")
    suspend fun getSzoneCoverList(@Body params: PageBody): BaseResp<SzoneCoverListBean?>

    /**
     * Plain post listing driven by SpacePostBody. Filtered listing (getTopicListByFilter) and
     * search (postSmallTalkSearch) also return PostListBean, so one adapter can show any of the
     * three.
     */
    @POST("/space/post/list")
    suspend fun getTopicList(@Body param: SpacePostBody): BaseResp<PostListBean?>

    /**
     * Returns the same PostListBean as getTopicList, with the filter criteria carried in
     * SpacePostFilterBody.
     */
    @POST("/space/post/list/filter")
    suspend fun getTopicListByFilter(@Body param: SpacePostFilterBody): BaseResp<PostListBean?>

    /**
     * This path has no leading slash, so Retrofit appends it to the base URL's path instead of
     * resolving it from the host root. It reaches the same place as a slashed path only when the
     * base URL has no path of its own.
     */
    @POST("space/post/search")
    suspend fun postSmallTalkSearch(@Body param: LastPostSearchBody): BaseResp<PostListBean?>

    /**
     * Paged by the lastId value the caller passes, with from sent as a further Int query, so
     * lastId 0 and from 1 request ?lastId=0&from=1.
     */
    @GET("/space/feed/list/v2")
    suspend fun getDynamicFeedList(
        @Query("lastId") lastId: Long,
        @Query("from") from: Int
    ): BaseResp<DynamicFeedList?>

    /**
     * Per-user form of the v2 feed: the same lastId query, with userId in place of from, returning
     * the same DynamicFeedList model.
     */
    @GET("/space/feed/list/byuser/v2")
    suspend fun getDynamicFeedListByUser(
        @Query("lastId") lastId: Long,
        @Query("userId") userId: Long
    ): BaseResp<DynamicFeedList?>

    /**
     * A body-less POST that returns the same DynamicFeedList model as the two feed lists above, so
     * its result can be handled by the same feed code.
     */
    @POST("/space/feed/recommend/group")
    suspend fun getColorFeedRecommendGroup(): BaseResp<DynamicFeedList?>

    /**
     * Page-numbered rather than lastId-paged. The Int page and the Long tab both go in the query
     * string in parameter order, so page 2 of tab 5 requests ?pageNo=2&tab=5.
     */
    @GET("/space/home/list/v2")
    suspend fun getSzoneDiscoveryList(
        @Query("pageNo") pageNo: Int,
        @Query("tab") tab: Long
    ): BaseResp<SzoneDetailListBean?>

    /**
     * A parameterless GET returning the shared HomeCategoryListBean tab model.
     */
    @GET("/space/home/tabs")
    suspend fun getSzoneDiscoveryTabs(): BaseResp<HomeCategoryListBean?>

    /**
     * Room tab categories, selected by the Int group query value, which is passed through
     * unchanged.
     */
    @GET("/space/home/room/tabs")
    suspend fun getRecommendRoomCategories(@Query("group") group: Int): BaseResp<HomeCategoryListBean?>

    /**
     * A parameterless GET under /space/search whose result is typed PersonalRoomsBean.
     */
    @GET("/space/search/recommend/silent-zones")
    suspend fun getRecommendPersonalRoom(): BaseResp<PersonalRoomsBean?>

    /**
     * Takes the same TabBody as getHomeUpcomingRecommendList but returns
     * SzoneRecommendGroupListBean.
     */
    @POST("/space/home/recommend/group")
    suspend fun getSzoneRecommendGroup(@Body params: TabBody): BaseResp<SzoneRecommendGroupListBean?>

    /**
     * 关注列表相关
     */
    @POST("/user/relation/follows/two-way")
    suspend fun getFollowTwoWay(@Body params: PageBody): BaseResp<FollowTwoWayBean?>

    /**
     * QueryMap sends each map entry as its own query parameter, so the keys must match the
     * server's names exactly. An empty map sends the bare path.
     */
    @GET("/user/relation/follow-fans-num")
    suspend fun getUserFollowsFansNum(@QueryMap queryMap: Map<String, String>): BaseResp<FollowFansNumBean?>

    /**
     * Same QueryMap contract as getUserFollowsFansNum: the caller builds the whole key set,
     * including any paging keys.
     */
    @GET("/user/relation/fans")
    suspend fun getUserFans(@QueryMap queryMap: Map<String, String>): BaseResp<FansBean?>

    /**
     * Named getUserFollows, but it posts a KeywordPageBody to the space at-user candidates path
     * and parses the reply as FollowsBean.
     */
    @POST("/user/relation/space/at-user-candidates")
    suspend fun getUserFollows(@Body params: KeywordPageBody): BaseResp<FollowsBean?>

    /**
     * Follow and unfollow both send only a UserIdBody, and unfollow is a separate path rather than
     * a flag on this one.
     */
    @POST("/user/relation/follow/do")
    suspend fun follow(@Body params: UserIdBody): BaseResp<Any?>

    /**
     * Counterpart of follow with an identical body type.
     */
    @POST("/user/relation/follow/cancel")
    suspend fun unfollow(@Body params: UserIdBody): BaseResp<Any?>

    /**
     * Version 2 of the update check. The caller's UpdateBody is the only input, and UpdateBean
     * carries the reply.
     */
    @POST("/assistant/app/check-version/v2")
    suspend fun checkUpdate(@Body body: UpdateBody): BaseResp<UpdateBean?>

    /**
     * A relative path with no leading slash, appended to the base URL's path, whereas the other
     * /assistant calls use absolute paths.
     */
    @POST("assistant/app/privacy/version")
    suspend fun checkPrivacyVersion(): BaseResp<VersionBean?>

    /**
     * A body-less POST returning LaunchBean.
     */
    @POST("/assistant/launch-screen")
    suspend fun checkLaunchScreen(): BaseResp<LaunchBean?>

    /**
     * Fetches BelvaNiaSettingConfig for one space. updateSpaceSettingInfo posts this same type
     * back, so an object read here can be edited and sent there.
     */
    @POST("/space/setting/info")
    suspend fun getSpaceSettingInfo(
        @Body params: SpaceIdBody
    ): BaseResp<BelvaNiaSettingConfig?>

    /**
     * Block and unblock share BlockBody and differ only by path.
     */
    @POST("/user/relation/block/do")
    suspend fun block(
        @Body params: BlockBody
    ): BaseResp<Any?>

    /**
     * Sends the same BlockBody as block to the cancel path.
     */
    @POST("/user/relation/block/cancel")
    suspend fun unblock(
        @Body params: BlockBody
    ): BaseResp<Any?>

    //<editor-fold desc="通知">
    @GET("/notification/hasnew")
    suspend fun getHasNewNotification(
        @Query("lastId") lastId: Long,
        @Query("lastType") lastType: Int
    ): BaseResp<NotificationCheckBean?>

    /**
     * POST form of the new-notification check. getHasNewNotification sends lastId and lastType as
     * query values, while this one sends a LastIdBody. Both return NotificationCheckBean.
     */
    @POST("/notification/has-new")
    suspend fun hasNewNotification(@Body params: LastIdBody): BaseResp<NotificationCheckBean?>

    /**
     * Query keys come entirely from the caller's map, as with the relation endpoints above.
     */
    @GET("/notification/list")
    suspend fun getNotificationList(@QueryMap queryMap: Map<String, String>): BaseResp<NotificationListBean?>

    /**
     * Groups are fetched with a NotificationGroupBody. getUnreadRedNum takes the same body type,
     * so one body can drive both the group list and its unread count.
     */
    @POST("/notification/groups")
    suspend fun getNotificationGroups(@Body params: NotificationGroupBody): BaseResp<NotificationGroup?>

    /**
     * Lists notifications by group through NotificationRequestBody and returns NotificationsBean,
     * a different model from the NotificationListBean of getNotificationList.
     */
    @POST("/notification/list/by-group")
    suspend fun getNotificationListByGroups(@Body params: NotificationRequestBody): BaseResp<NotificationsBean?>

    /**
     * The unread count takes the same NotificationGroupBody as getNotificationGroups and comes
     * back as NotiNumBean.
     */
    @POST("/notification/unread-num")
    suspend fun getUnreadRedNum(@Body params: NotificationGroupBody): BaseResp<NotiNumBean?>

    /**
     * An empty POST that sends no group or id, so no argument from this side scopes the call.
     */
    @POST("/notification/read/all")
    suspend fun notificationReadAll(): BaseResp<Any?>

    /**
     * Deletes one notification by NotificationIdBody. Bulk deletion is postNotificationDeleteAll,
     * scoped by NotificationGroupIdBody instead.
     */
    @POST("/notification/delete")
    suspend fun postNotificationDelete(@Body params: NotificationIdBody): BaseResp<Any?>

    /**
     * The scope of this bulk delete is whatever NotificationGroupIdBody serializes; there is no
     * argument-free form.
     */
    @POST("/notification/delete/all")
    suspend fun postNotificationDeleteAll(@Body params: NotificationGroupIdBody): BaseResp<Any?>
    //</editor-fold>

    /**
     * 获取用户详情
     */
    @POST("/user/center/profile/self/ext")
    suspend fun getProfileSelfExt(): BaseResp<UserProfileExtBean?>


    /**
     * 获取OSS AuthToken
     */
    @POST("/assistant/oss/auth")
    suspend fun getOSSAccessToken(@Body model: OssBody): BaseResp<OSSToken?>

    /**
     * 更新个人信息
     */
    @POST("/user/center/profile/update")
    suspend fun updateUserProfile(@Body param: UpdateUserProfileBody): BaseResp<Any?>


    /**
     * Version 2 font candidates, fetched with no parameters, alongside the v2 text frame list
     * below.
     */
    @GET("/space/font-candidates/v2")
    suspend fun getFontList(): BaseResp<FontListBean?>

    /**
     * 气泡列表
     */
    @GET("/space/text-frame-candidates/v2")
    suspend fun getTextFrameList(): BaseResp<PostBgList?>

    /**
     * 设置专用广告点击
     */
    @POST("/assistant/banner/click")
    suspend fun postBannerClick(@Body params: BannerIdBody): BaseResp<Any?>

    /**
     * 获取专用广告列表
     */
    @POST("/assistant/banner/list")
    suspend fun postGetBannerList(@Body params: BannerPosBody): BaseResp<BannerListBean?>

    /**
     * Reports a launch popup display, reusing the BannerIdBody type from postBannerClick.
     */
    @POST("/assistant/launch-popup/display")
    suspend fun postHomeAdShow(@Body params: BannerIdBody): BaseResp<Any?>

    /**
     * 获取空间活动信息
     */
    @POST("/assistant/launch-popup/list")
    suspend fun postSpaceActivity(): BaseResp<SpaceActivityListBean?>

    /**
     * A body-less POST returning BizConfigBean.
     */
    @POST("/space/biz/config")
    suspend fun getSpaceBizConfig(): BaseResp<BizConfigBean?>

    /**
     * A body-less POST returning WelcomeBean.
     */
    @POST("/space/welcome")
    suspend fun getWelcomeInfo(): BaseResp<WelcomeBean?>

    /**
     * An empty POST returning DiscoverButtonBean.
     */
    @POST("/assistant/discover/button")
    suspend fun postAssistantDiscoverButton(): BaseResp<DiscoverButtonBean?>

    /**
     * An empty POST whose reply is parsed as HarassStatusBean.
     */
    @POST("/user/center/harass/info")
    suspend fun postHarassInfo(): BaseResp<HarassStatusBean?>

    /**
     * 上报商品使用
     */
    @POST("/user/center/decoration/update")
    suspend fun postUpdateDecoration(@Body model: AvatarFrameBody): BaseResp<Any?>

    /**
     * Applies for a pay order from a PayApplyBody and returns PrepayIdBean. applyAiOrder posts to
     * this exact path with an AIPayApplyBody, and postPayPacketApply also returns PrepayIdBean.
     */
    @POST("/account/pay/order/apply")
    suspend fun getPayAppResult(@Body params: PayApplyBody): BaseResp<PrepayIdBean?>

    /**
     * Looks up an order by QueryPayBody and returns PayResultBean. It is a separate request from
     * the apply call, so repeating it does not post to the apply path.
     */
    @POST("/account/pay/order/query")
    suspend fun queryPayResult(@Body params: QueryPayBody): BaseResp<PayResultBean?>

    /**
     * Lists coin products for a CashReqBody, parsed as PayCoinList.
     */
    @POST("/account/pay/coin/list")
    suspend fun getWCoinList(@Body params: CashReqBody): BaseResp<PayCoinList?>

    /**
     * A body-less read parsed as CertInfo.
     */
    @POST("/user/center/cert/info")
    suspend fun getCertInfo(): BaseResp<CertInfo?>

    /**
     * Starts certificate verification from VerifyMetaInfo and returns VerifyCertBean. The describe
     * path is read separately, by getVerifyResult with a FaceCertBody.
     */
    @POST("/user/center/cert/verify/init")
    suspend fun getVerifyCert(@Body params: VerifyMetaInfo): BaseResp<VerifyCertBean?>

    /**
     * Result half of the verification pair. It takes a FaceCertBody, not the VerifyMetaInfo used
     * by getVerifyCert.
     */
    @POST("/user/center/cert/verify/describe")
    suspend fun getVerifyResult(@Body params: FaceCertBody): BaseResp<FaceDetectResultBean?>

    /**
     * Requests tokens from /assistant/tokens with an AgoraTokenBody, and the reply is parsed as
     * AgoraTokensBean.
     */
    @POST("/assistant/tokens")
    suspend fun getAgoraTokens(@Body params: AgoraTokenBody): BaseResp<AgoraTokensBean?>

    /**
     * 主动点击浮窗点击
     */
    @POST("/space/floating-icon/click")
    suspend fun postFloatingBtnClick(@Body model: SpaceIconBody): BaseResp<Any?>

    /**
     * 获取浮窗icon广告
     *
     */
    @POST("/space/floating-icon/image")
    suspend fun post2023NewYear(@Body model: FloatingImageBody): BaseResp<NewYear2023Bean?>

    /**
     * Reads the punish result for a PunishResultBody. doThrottle at the end posts to the sibling
     * /user/center/punish/do path.
     */
    @POST("/user/center/punish/result")
    suspend fun getPunishResult(
        @Body params: PunishResultBody
    ): BaseResp<PunishResultBean?>

    /**
     * Version 2 comment listing driven by CommentPostBody.
     */
    @POST("/space/comment/list/v2")
    suspend fun getTopicCommentList(@Body params: CommentPostBody): BaseResp<CommentListBean?>

    /**
     * Retrofit URL-encodes keyword as a query value, so text with spaces or non-ASCII characters
     * can be passed as is. For example, "a b" with pageNo 1 becomes ?keyword=a%20b&pageNo=1.
     */
    @GET("/user/center/search")
    suspend fun searchUser(
        @Query("keyword") keyword: String,
        @Query("pageNo") pageNo: Int
    ): BaseResp<SearchBean?>

    /**
     * Creates a chat entry from BarrageBody. getLatestChatMessage reads the same /space/chat area
     * by roomId.
     */
    @POST("/space/chat/create")
    suspend fun createBarrageMessage(@Body params: BarrageBody): BaseResp<Any?>

    /**
     * Reports a finished ad video with VideoFinishBody; only the envelope comes back.
     */
    @POST("/user/center/ad/video/finished")
    suspend fun getAdVideoFinish(@Body params: VideoFinishBody): BaseResp<Any?>

    /**
     * A relative path, like cancelPremium. The other set and cancel calls here use absolute paths,
     * so only the two premium calls depend on the base URL's own path.
     */
    @POST("space/post/premium/set")
    suspend fun setPremium(@Body params: SpacePostIdBody): BaseResp<Any?>

    /**
     * The top, bottom and premium set and cancel calls all take SpacePostIdBody and differ only by
     * path.
     */
    @POST("/space/post/bottom/set")
    suspend fun setBottomPost(@Body params: SpacePostIdBody): BaseResp<Any?>

    /**
     * The remaining top count for a post is read separately, by getRemainedTopNumber.
     */
    @POST("/space/post/top/set")
    suspend fun setTopPost(@Body params: SpacePostIdBody): BaseResp<Any?>

    // 取消置顶
    @POST("/space/post/top/cancel")
    suspend fun cancelTopPost(@Body params: SpacePostIdBody): BaseResp<Any?>

    // 取消底部资料
    @POST("/space/post/bottom/cancel")
    suspend fun cancelBottomPost(@Body params: SpacePostIdBody): BaseResp<Any?>

    // 取消推广资料
    @POST("space/post/premium/cancel")
    suspend fun cancelPremium(@Body params: SpacePostIdBody): BaseResp<Any?>

    /**
     * Disables a post by SpacePostIdBody. This is distinct from deletion, which goes through
     * /space/post/delete.
     */
    @POST("/space/post/disable")
    suspend fun disablePost(@Body params: SpacePostIdBody): BaseResp<Any?>

    /**
     * Comment counterpart of disablePost, taking a CommentPostIdBody.
     */
    @POST("/space/comment/disable")
    suspend fun disableComment(@Body params: CommentPostIdBody): BaseResp<Any?>


    /**
     * Bulk delete via MultiDeleteBody. deleteTopicMsg posts to this same path with a TopicBody, so
     * this endpoint receives either body shape depending on the caller.
     */
    @POST("/space/post/delete")
    suspend fun multiDelete(@Body params: MultiDeleteBody): BaseResp<Any?>

    /**
     * Adds a tag to several posts at once with MultiAddTagBody.
     */
    @POST("/space/post/add-tag")
    suspend fun multiAddTag(@Body params: MultiAddTagBody): BaseResp<Any?>

    /**
     * Reuses MultiDeleteBody for clearing tags, so the selection body built for a bulk delete can
     * be sent here as is.
     */
    @POST("/space/post/clear-tag")
    suspend fun multiClearTags(@Body params: MultiDeleteBody): BaseResp<Any?>

    /**
     * Changes a post's visible scope from a VisibleScopeBody.
     */
    @POST("/space/post/update/visible-scope")
    suspend fun updateVisibleScope(@Body params: VisibleScopeBody): BaseResp<Any?>

    /**
     * 获取已被屏蔽用户列表
     */
    @POST("/user/relation/space-block/detail")
    suspend fun getRelationBlockDetail(@Body params: BlockUserSpaceId): BaseResp<UserSpaceBlockListBean?>

    /**
     * 搜索标签
     */
    @POST("/space/post/tag/search")
    suspend fun getSearchTag(@Body params: TagSearchBody): BaseResp<PostTagListBean?>

    /**
     * Mood states from the emoji state list, page-numbered by PageNoBody.
     */
    @POST("/space/emoji/state/list")
    suspend fun getMoodList(@Body params: PageNoBody): BaseResp<StateInfoBean?>

    /**
     * Decoration candidates filtered by DecoTypeBody and returned as ShopDecoListBean.
     */
    @POST("/user/center/decoration/candidates")
    suspend fun postDecorationCandidates(@Body model: DecoTypeBody): BaseResp<ShopDecoListBean?>

    /**
     * A body-less POST returning SpaceApplicationBean.
     */
    @POST("/space/public/apply/info")
    suspend fun getBelvaNiaInfo(): BaseResp<SpaceApplicationBean?>

    /**
     * Full like style list for a post. getPostLikeTopStyles sends the same SpacePostIdBody to the
     * top-styles path.
     */
    @POST("/space/post/like/styles")
    suspend fun getPostLikeStyles(@Body model: SpacePostIdBody): BaseResp<PostLikeStylesBean?>

    /**
     * Same body as getPostLikeStyles, but parsed as PostTopLikeStyles.
     */
    @POST("/space/post/like/top-styles")
    suspend fun getPostLikeTopStyles(@Body model: SpacePostIdBody): BaseResp<PostTopLikeStyles?>

    /**
     * Each report call takes the body type of what is reported: ColumnBody here, then RoomBody,
     * SzoneIdBody and ReportBody.
     */
    @POST("/user/relation/report/column")
    suspend fun reportColumn(@Body model: ColumnBody): BaseResp<Any?>

    /**
     * Uses the RoomBody shared with booking, stats and share url calls.
     */
    @POST("/user/relation/report/room")
    suspend fun reportRoom(@Body model: RoomBody): BaseResp<Any?>

    /**
     * Reports a space by SzoneIdBody, the body type deleteSzone also uses.
     */
    @POST("/user/relation/report/szone")
    suspend fun reportSzone(@Body model: SzoneIdBody): BaseResp<Any?>

    /**
     * Per-user report with ReportBody, distinct from the ReportUserBody of reportAllMethods.
     */
    @POST("/user/relation/report/user")
    suspend fun reportUser(@Body model: ReportBody): BaseResp<Any?>

    /**
     * General report path with ReportUserBody, separate from the per-target paths above.
     */
    @POST("/user/relation/report")
    suspend fun reportAllMethods(@Body model: ReportUserBody): BaseResp<Any?>

    //<editor-fold desc="分享相关">
    @POST("/space/room/share/url")
    suspend fun getShareUrl(@Body params: RoomBody): BaseResp<ShareUrlBean?>

    /**
     * Room share completion event sent as a ShareSuccessEventBody. Space shares finish through
     * shareSzoneFinish instead.
     */
    @POST("/space/room/share/finish")
    suspend fun reportShareSuccess(@Body model: ShareSuccessEventBody): BaseResp<Any?>

    /**
     * Shares the /space/share/url path with getSzoneShareUrl. This one sends SzoneId and the other
     * sends SzoneIdBody, so the serialized fields of whichever class is passed decide what the
     * server receives.
     */
    @POST("/space/share/url")
    suspend fun szoneShareUrl(@Body params: SzoneId): BaseResp<ShareUrlBean?>

    /**
     * Same endpoint and ShareUrlBean result as szoneShareUrl, with SzoneIdBody as the body.
     */
    @POST("/space/share/url")
    suspend fun getSzoneShareUrl(@Body params: SzoneIdBody): BaseResp<ShareUrlBean?>

    /**
     * QR codes for a space share, keyed by SzoneId. Rooms use getRoomQrCode with QrQueryBody.
     */
    @POST("/space/share/qrcodes")
    suspend fun szoneShareQrcodes(@Body params: SzoneId): BaseResp<QrCodeBean?>

    /**
     * Marks a space share finished with ShareFinishBody.
     */
    @POST("/space/share/finish")
    suspend fun shareSzoneFinish(@Body params: ShareFinishBody): BaseResp<Any?>

    /**
     * Named roleChange, but it only reads alias candidates for a space. The chosen alias is
     * applied through setRole, which posts to the sibling update path.
     */
    @POST("/space/public/user/alias/candidates")
    suspend fun roleChange(@Body params: SpaceIdBody): BaseResp<AvatarRegistryBean?>

    /**
     * 更换别名
     */
    @POST("/space/public/user/alias/update")
    suspend fun setRole(@Body params: SpaceUserAliasParams): BaseResp<Any?>

    /**
     * 获取公共空间用户状态
     */
    @POST("/user/center/setting/inaccessible-from-public-space")
    suspend fun getUserAccessible(@Body params: SpaceUserIdBody): BaseResp<AccessibleBean?>
    //</editor-fold>

    /***
     * 获取已屏蔽用户
     */
    @POST("/user/relation/block/list")
    suspend fun getRelationBlockList(@Body params: PageNoTypeBody): BaseResp<BlockedList?>

    /**
     * 获取屏蔽词列表
     */
    @POST("/space/public/management/blocked-words/list")
    suspend fun postGetBlockedWords(@Body params: SpaceIdBody): BaseResp<BlockedWordsListBean?>

    /**
     * 更新屏蔽词
     */
    @POST("/space/public/management/blocked-words/update")
    suspend fun postBlockedWordsUpdate(@Body params: SpaceBlockedWordsBody): BaseResp<Any?>

    /**
     * 获取人名候选列表
     */
    @POST("/user/center/setting/nickname/candidates")
    suspend fun postNickNameCandidate(): BaseResp<NickNameListBean?>

    /**
     * 获取头像框候选列表
     */
    @POST("/user/center/decoration/avatar-frame/candidates")
    suspend fun postAvatarCandidate(): BaseResp<AvatarFrameListBean?>

    /**
     * A body-less POST under the report area returning ReportLevelBean.
     */
    @POST("/user/relation/report/user-info")
    suspend fun portReportInfo(): BaseResp<ReportLevelBean?>

    /**
     * Creates a comment and returns SentCommentsBean, the same model as sendTopicMsg and
     * resendTopicMsg.
     */
    @POST("/space/comment/create")
    suspend fun createTopicComment(@Body params: TopicCommentBody): BaseResp<SentCommentsBean?>

    /**
     * Same /space/post/delete endpoint as multiDelete, but with a single TopicBody.
     */
    @POST("/space/post/delete")
    suspend fun deleteTopicMsg(@Body params: TopicBody): BaseResp<Any?>

    /**
     * Comment deletion uses DeleteTopicCommentBody, not the LikeTopicCommentBody of the comment
     * like calls.
     */
    @POST("/space/comment/delete")
    suspend fun deleteTopicComment(@Body params: DeleteTopicCommentBody): BaseResp<Any?>

    /**
     * Comment like and its cancel share LikeTopicCommentBody and differ only by path.
     */
    @POST("/space/comment/like")
    suspend fun likeTopicComment(@Body params: LikeTopicCommentBody): BaseResp<Any?>

    /**
     * Same body as likeTopicComment, sent to the cancel path.
     */
    @POST("/space/comment/like/cancel")
    suspend fun cancelLikeTopicComment(@Body params: LikeTopicCommentBody): BaseResp<Any?>

    /**
     * Post like and its cancel share TopicBody, the body deleteTopicMsg also sends.
     */
    @POST("/space/post/like")
    suspend fun likeTopic(@Body params: TopicBody): BaseResp<Any?>

    /**
     * Same TopicBody as likeTopic, sent to the cancel path.
     */
    @POST("/space/post/like/cancel")
    suspend fun likeCancelTopic(@Body params: TopicBody): BaseResp<Any?>

    /**
     * Creates a post from SendTopicBody. sendTimingTopicMsg takes the same body type but posts to
     * the timing create path and returns no typed model.
     */
    @POST("/space/post/create")
    suspend fun sendTopicMsg(@Body params: SendTopicBody): BaseResp<SentCommentsBean?>

    /**
     * Updates a post using ReSendTopicBody, a separate class from SendTopicBody; the result is
     * SentCommentsBean, as on create.
     */
    @POST("/space/post/update")
    suspend fun resendTopicMsg(@Body params: ReSendTopicBody): BaseResp<SentCommentsBean?>

    /**
     * Profile of the user in UserIdBody. The overload below posts to the same path with no body.
     */
    @POST("/user/center/profile")
    suspend fun getUserProfile(@Body params: UserIdBody): BaseResp<UserInfo?>

    @POST("/user/center/profile")
    suspend fun getUserProfile(): BaseResp<UserInfo?>

    /**
     * Relationship info for the user in UserIdBody, parsed as RelationShipInfo.
     */
    @POST("/user/relation")
    suspend fun getUserRelationShip(@Body params: UserIdBody): BaseResp<RelationShipInfo?>

    /**
     * A body-less POST returning SzoneDetailListBean, the model getSzoneDiscoveryList also
     * returns.
     */
    @POST("/space/list")
    suspend fun postSpaceList(): BaseResp<SzoneDetailListBean?>

    /**
     * Rooms by host, page-numbered, with both values in the query, so pageNo 1 and userId 9
     * request ?pageNo=1&userId=9.
     */
    @GET("/space/room/list/bymaster")
    suspend fun getLivingRoomByHost(
        @Query("pageNo") pageNo: Int,
        @Query("userId") userId: Long,
    ): BaseResp<UserRoomBean?>

    /**
     * The current living room for a user, keyed by the userId query.
     */
    @GET("/space/room/living/current")
    suspend fun getLivingRoomCurrent(@Query("userId") userId: Long): BaseResp<UserPersonalBean?>

    /**
     * Booked rooms paged by PageBody, returned as UserRoomBean like getLivingRoomByHost.
     */
    @POST("/space/room/booked/list")
    suspend fun getBookedList(@Body params: PageBody): BaseResp<UserRoomBean?>

    /**
     * Room QR codes from QrQueryBody.
     */
    @POST("/space/room/share/qrcodes")
    suspend fun getRoomQrCode(@Body model: QrQueryBody): BaseResp<QrCodeBean?>

    /**
     * A relative path read into AccountCoinBean. postGetUserCoin posts to the absolute form of
     * this path and reads AccountDetail, so the two hit one URL only when the base URL has no path
     * of its own.
     */
    @POST("account/user-account")
    suspend fun getTrueCoinLeft(): BaseResp<AccountCoinBean?>

    /**
     * Absolute-path twin of getTrueCoinLeft, parsed as AccountDetail instead.
     */
    @POST("/account/user-account")
    suspend fun postGetUserCoin(): BaseResp<AccountDetail?>

    /**
     * A parameterless GET returning ContentBean.
     */
    @GET("/space/title/suggested")
    suspend fun getSuggestTopic(): BaseResp<ContentBean?>

    //<editor-fold desc="VIP会员">

    @POST("/user/center/profile/ai-point")
    suspend fun getMyAiPoint(): BaseResp<IntValueBean?>

    /**
     * A body-less POST returning VipMemberPrivilegeListBean.
     */
    @POST("/user/center/privilege/vip")
    suspend fun getPrivilegeVip(): BaseResp<VipMemberPrivilegeListBean?>

    /**
     * Returns IndependentPrivilegeBean, a separate model from the VIP privilege list.
     */
    @POST("/user/center/privilege/independent")
    suspend fun getIndependentPrivilege(): BaseResp<IndependentPrivilegeBean?>

    /**
     * A list selected by MdseCodeBody through the by-code path, parsed as VipPaymentListInfoBean.
     */
    @POST("/account/mdse/list/by-code")
    suspend fun getMdseByCode(@Body params: MdseCodeBody): BaseResp<VipPaymentListInfoBean?>

    /**
     * A body-less POST on the ai-point list path, returning SVIPPaymentListInfoBean instead of
     * getMdseByCode's model.
     */
    @POST("/account/mdse/list/ai-point")
    suspend fun aiPointList(): BaseResp<SVIPPaymentListInfoBean?>

    /**
     * 请求用户ai支付接口
     */
    @POST("/account/pay/order/apply")
    suspend fun applyAiOrder(@Body params: AIPayApplyBody): BaseResp<PrepayIdBean?>

    //</editor-fold>

    /**
     * AI助手
     */
    @POST("/ai/at/ai-user/list")
    suspend fun aiUserAtList(@Body model: KeywordPageInfoBody): BaseResp<AiUserAtListBean?>

    /**
     * AI order history paged by PageInfoBody, returned as PayHisListBean.
     */
    @POST("/account/pay/ai/order/list")
    suspend fun getAiPayList(@Body model: PageInfoBody): BaseResp<PayHisListBean?>

    /**
     * A body-less POST returning AiInputBean.
     */
    @POST("/space/ai/input")
    suspend fun getSpaceAiInputHtml(): BaseResp<AiInputBean?>

    /**
     * A body-less POST returning FindList.
     */
    @POST("/user/center/finder/groups")
    suspend fun finderGroups(): BaseResp<FindList?>

    /**
     * 获取wear center数据
     *
     * @param body userId
     */
    @POST("/user/center/medal/list")
    suspend fun getGarraTixListInfo(@Body body: PageCategoryUserIdBody): BaseResp<GarraTixMedalList?>

    /**
     * 获取wear center Tabs数据
     *
     */
    @POST("/user/center/medal/tabs")
    suspend fun getGarraTixTabsInfo(): BaseResp<HomeCategoryListBean?>

    /**
     * Reading questions and submitting both send a TypeBody, so the same body type drives both
     * calls.
     */
    @POST("/user/center/test/questions")
    suspend fun getTestQuestions(@Body body: TypeBody): BaseResp<TestQuestionsBean?>

    /**
     * Submits only a TypeBody; nothing beyond what that class serializes is posted.
     */
    @POST("/user/center/test/pass")
    suspend fun submitTest(@Body body: TypeBody): BaseResp<Any?>

    /**
     * 获取徽章进度详情
     *
     * @param body medalId
     */
    @POST("/user/center/medal/detail")
    suspend fun getMedalProcessDetail(@Body body: MedalIdBody): BaseResp<MedalInfo?>

    /**
     * 上报ID
     */
    @POST("/user/center/bindUmengToken")
    suspend fun bindUmToken(@Body body: UmDeviceBody): BaseResp<Any?>

    //<editor-fold desc="搜索">
    @GET("/space/search/recommend/columns")
    suspend fun getRecommendColumns(): BaseResp<RecommendColumnListBean?>

    /**
     * A parameterless GET. getRecommendUsersMore returns the same SearchUsersBean from the more
     * path, and neither takes a paging argument.
     */
    @GET("/user/center/search/recommend/users")
    suspend fun getRecommendUsers(): BaseResp<SearchUsersBean?>

    /**
     * Same result model as getRecommendUsers, with no parameters.
     */
    @GET("/user/center/search/recommend/users/more")
    suspend fun getRecommendUsersMore(): BaseResp<SearchUsersBean?>
    //</editor-fold>

    //<editor-fold desc="统计">

    @POST("/space/stats/post/calendar")
    suspend fun postStatsPostCalendar(@Body params: TimeBody): BaseResp<CalendarListBean?>

    /**
     * The statistics abstracts all take TimeBody. Tag returns TagListBean; audio, image and video
     * share CardMediaListBean; state returns StateListBean.
     */
    @POST("/space/stats/post/abstract/tag")
    suspend fun postStatsAbstractTag(@Body params: TimeBody): BaseResp<TagListBean?>

    /**
     * Audio abstract, parsed as CardMediaListBean.
     */
    @POST("/space/stats/post/abstract/audio")
    suspend fun postStatsAbstractAudio(@Body params: TimeBody): BaseResp<CardMediaListBean?>

    /**
     * Image abstract, with the same model as audio.
     */
    @POST("/space/stats/post/abstract/image")
    suspend fun postStatsAbstractImage(@Body params: TimeBody): BaseResp<CardMediaListBean?>

    /**
     * Video abstract, again parsed as CardMediaListBean.
     */
    @POST("/space/stats/post/abstract/video")
    suspend fun postStatsAbstractVideo(@Body params: TimeBody): BaseResp<CardMediaListBean?>

    /**
     * State abstract, the only one returning StateListBean.
     */
    @POST("/space/stats/post/abstract/state")
    suspend fun postStatsAbstractState(@Body params: TimeBody): BaseResp<StateListBean?>

    /**
     * The detail lists take StatisticsListBody. Image, video and audio all return ImageListBean,
     * while tags return TagStatisticsListBean.
     */
    @POST("/space/stats/post/tag/list")
    suspend fun postStatisticsTagList(@Body params: StatisticsListBody): BaseResp<TagStatisticsListBean?>

    /**
     * Image detail list, parsed as ImageListBean.
     */
    @POST("/space/stats/post/image/list")
    suspend fun postStatisticsImageList(@Body params: StatisticsListBody): BaseResp<ImageListBean?>

    /**
     * Video detail list, parsed as ImageListBean like the image list.
     */
    @POST("/space/stats/post/video/list")
    suspend fun postStatisticsVideoList(@Body params: StatisticsListBody): BaseResp<ImageListBean?>

    /**
     * Audio detail list, also parsed as ImageListBean.
     */
    @POST("/space/stats/post/audio/list")
    suspend fun postStatisticsAudioList(@Body params: StatisticsListBody): BaseResp<ImageListBean?>

    //</editor-fold>

    //<editor-fold desc="标签">

    @POST("/space/post/timing/list")
    suspend fun postTimingList(@Body params: PageNoBody): BaseResp<TimingListData?>

    /**
     * All tags of one space, requested with a SpaceIdBody.
     */
    @POST("/space/post/tag/all")
    suspend fun getAllTags(@Body params: SpaceIdBody): BaseResp<PostTagListBean?>

    /**
     * Same tag search path as getSearchTag, but with NamePageBody instead of TagSearchBody; both
     * return PostTagListBean.
     */
    @POST("/space/post/tag/search")
    suspend fun searchTag(@Body params: NamePageBody): BaseResp<PostTagListBean?>

    /**
     * Posts under a tag, paged by TagNamePageBody.
     */
    @POST("/space/post/list/by-tag")
    suspend fun getPostListByTag(@Body params: TagNamePageBody): BaseResp<PostListBean?>

    /**
     * Version 2 tag detail from SpaceNameBody. The overload below uses the older path with
     * TagNameBody, and Kotlin chooses between them by argument type.
     */
    @POST("/space/post/tag/detail/v2")
    suspend fun getTagDetail(@Body params: SpaceNameBody): BaseResp<PostTagBean?>

    /**
     * Older detail path, reached when a TagNameBody is passed to getTagDetail.
     */
    @POST("/space/post/tag/detail")
    suspend fun getTagDetail(@Body params: TagNameBody): BaseResp<PostTagBean?>

    /**
     * Renames a tag using TagNameBean, a request body class from the requestbody package despite
     * its Bean suffix.
     */
    @POST("/space/post/tag/rename")
    suspend fun postTagName(@Body params: TagNameBean): BaseResp<Any?>

    //</editor-fold>

    @POST("/space/widget/click")
    suspend fun postSpaceWidgetClick(@Body model: WidgetClickBody): BaseResp<Any>

    /**
     * The guest and music lists both take SearchPageBody.
     */
    @POST("/space/guest/list")
    suspend fun getGuestList(@Body params: SearchPageBody): BaseResp<GuestListBean?>

    /**
     * Music list with the same SearchPageBody as getGuestList.
     */
    @POST("/space/music/list")
    suspend fun getMusicList(@Body params: SearchPageBody): BaseResp<MusicListBean?>

    /**
     * Sends an EmojiGroupVersionBody and receives EmojiGroupVersionBean.
     */
    @POST("/space/emoji/group/check")
    suspend fun checkEmojiGroupUpdate(@Body params: EmojiGroupVersionBody): BaseResp<EmojiGroupVersionBean?>

    /**
     * GIF group search via GifGroupBody.
     */
    @POST("/space/emoji/gif/list")
    suspend fun searchGifGroupList(@Body params: GifGroupBody): BaseResp<GifGroupInfoBean?>

    /**
     * Tag edits use four paths with four body types: update-tag with EditTagBody, set-tag with
     * TagsModifyBean, tag delete with SpaceIdTagBody and position adjust with TagChangePosBody.
     */
    @POST("/space/post/update-tag")
    suspend fun editTag(@Body params: EditTagBody): BaseResp<Any?>

    /**
     * Sets tags from TagsModifyBean, a request body class.
     */
    @POST("/space/post/set-tag")
    suspend fun postSetNewTag(@Body params: TagsModifyBean): BaseResp<Any?>

    /**
     * Deletes a tag identified by SpaceIdTagBody.
     */
    @POST("/space/post/tag/delete")
    suspend fun deleteTag(@Body params: SpaceIdTagBody): BaseResp<Any?>

    /**
     * Deletes a timed post by SpaceTimingBody. The timed posts themselves are listed by
     * postTimingList.
     */
    @POST("/space/post/timing/delete")
    suspend fun deleteTiming(@Body params: SpaceTimingBody): BaseResp<Any?>

    /**
     * Reorders tags with TagChangePosBody.
     */
    @POST("/space/post/tag/position/adjust")
    suspend fun postAdjustTag(@Body params: TagChangePosBody): BaseResp<Any?>

    // 发布预定
    @POST("/space/post/timing/create")
    suspend fun sendTimingTopicMsg(@Body params: SendTopicBody): BaseResp<Any?>

    /**
     * A body-less POST returning RelationShipSettingListBean.
     */
    @POST("/user/relation/privacy/detail")
    suspend fun getRelationSettingDetail(): BaseResp<RelationShipSettingListBean?>

    /**
     * Avatar candidates, body-less, parsed as AvatarListBean. The registration flow uses
     * candidateAvatar with AvatarQueryBody instead.
     */
    @POST("/user/center/setting/avatar/candidates")
    suspend fun getAvatarMap(): BaseResp<AvatarListBean?>

    /**
     * Same invitation-code v2 registry path as verifyInvitationCode, but sends UserShareBindBody
     * and returns no typed model. The server sees whichever body class is passed.
     */
    @POST("/user/center/registry/invitation-code/v2")
    suspend fun registerUserShareBind(@Body params: UserShareBindBody): BaseResp<Any?>

    /**
     * 验证邀请码
     */
    @POST("/user/center/registry/invitation-code/v2")
    suspend fun verifyInvitationCode(@Body params: InvitationBody): BaseResp<StatusBean?>

    /**
     * 获取邀请码
     */
    @GET("/user/center/invitation-code")
    suspend fun getUserInvitationCode(): BaseResp<InvitationBean?>

    /**
     * Shares the path and InviteCodeV2Body with getUserInvitationCodeV3. Only the parsed model
     * differs: the nested InvitationV2Bean.InvitationCodeBean here, and InvitationV3Bean there.
     */
    @POST("/user/center/invitation-code/v2")
    suspend fun getUserInvitationCodeV2(@Body params: InviteCodeV2Body): BaseResp<InvitationV2Bean.InvitationCodeBean?>

    /**
     * The same request as getUserInvitationCodeV2, parsed into InvitationV3Bean.
     */
    @POST("/user/center/invitation-code/v2")
    suspend fun getUserInvitationCodeV3(@Body params: InviteCodeV2Body): BaseResp<InvitationV3Bean?>

    /**
     * Reports an invite finish event with InvitationSuccessEventBody.
     */
    @POST("/user/center/invite/finish")
    suspend fun getPostInviteFinish(@Body params: InvitationSuccessEventBody): BaseResp<Any?>

    /**
     * Invited users, page-numbered by pageNo as the only query value.
     */
    @GET("/user/center/invitation-code/invited-users")
    suspend fun getInvitedUsers(@Query("pageNo") pageNo: Int): BaseResp<InvitedUsersBean?>

    /**
     * 获取专辑信息
     */
    @POST("/space/column/detail")
    suspend fun getColumnDetail(@Body model: ColumnBody): BaseResp<ColumnDetailBean?>

    /**
     * Updates the audio play count with ColumnAddNumBody; the result is untyped.
     */
    @POST("/space/room/audio/update-play-num")
    suspend fun addPlayNum(@Body model: ColumnAddNumBody): BaseResp<Any?>

    /**
     * 成为嘉宾
     */
    @POST("/mic/agree")
    suspend fun agreeOpenMic(@Body model: RTMRoomBody): BaseResp<Any?>

    /**
     * agree, refuse, request and quit all take RTMRoomBody and differ only by path, while invite
     * and release use their own body types.
     */
    @POST("/mic/refuse")
    suspend fun refuseOpenMic(@Body model: RTMRoomBody): BaseResp<Any?>

    /**
     * handsUp maps to /mic/request and handsDown to /mic/quit, so the Kotlin names and the paths
     * differ.
     */
    @POST("/mic/request")
    suspend fun handsUp(@Body model: RTMRoomBody): BaseResp<Any?>

    /**
     * Same RTMRoomBody as handsUp, sent to the quit path.
     */
    @POST("/mic/quit")
    suspend fun handsDown(@Body model: RTMRoomBody): BaseResp<Any?>

    /**
     * Posts InvateOpenMicBody to /mic/commit.
     */
    @POST("/mic/commit")
    suspend fun invateOpenMic(@Body model: InvateOpenMicBody): BaseResp<Any?>

    /**
     * Releases a mic via ReleaseMicBody.
     */
    @POST("/mic/release")
    suspend fun releaseMic(@Body model: ReleaseMicBody): BaseResp<Any?>

    /**
     * Room background pictures paged by PageBody, returned as CoverListBean. Space backgrounds use
     * getSzoneCoverList.
     */
    @POST("/space/room/bg-pic/list")
    suspend fun getCoverList(@Body model: PageBody): BaseResp<CoverListBean?>


    //<editor-fold desc="专辑相关">
    /**
     * 关注专辑
     */
    @POST("/space/column/subscribe")
    suspend fun subscribeColumn(@Body params: SubscribeColumnBody): BaseResp<Any?>

    /**
     * 取消关注专辑
     */
    @POST("/space/column/unsubscribe")
    suspend fun cancelSubscribeColumn(@Body params: SubscribeColumnBody): BaseResp<Any?>

    /**
     * 关注主窗口
     */
    @POST("/user/relation/space/subscribe")
    suspend fun subscribeSzone(@Body params: SzoneId): BaseResp<Any?>

    /**
     * 取关主窗口
     */
    @POST("/user/relation/space/unsubscribe")
    suspend fun cancelSubscribeSzone(@Body params: SzoneId): BaseResp<Any?>

    /**
     * 获取关注过的主窗口
     */
    @POST("/space/list/by-subscriber")
    suspend fun getSubscribeSzoneList(@Body params: PageNoBody): BaseResp<SubscribeSzoneListBean?>

    /**
     * 增加窗口播放量
     */
    @POST("/space/visit")
    suspend fun updateVisitNumber(@Body params: SzoneId): BaseResp<Any?>

    /**
     * 获取专辑列表
     */
    @POST("/space/column/list/byhost")
    suspend fun getColumnList(@Body params: HostColumnBody): BaseResp<ColumnListBean?>

    /**
     * 我关注的专辑列表
     */
    @POST("/space/column/my-subscription")
    suspend fun getMySubColumnList(@Body params: PageBody): BaseResp<ColumnListBean?>

    //</editor-fold>

    @POST("/user/center/registry/voice/detect")
    suspend fun postRegistryVoice(@Body params: RegistryVoiceBody): BaseResp<VoiceDetectBean?>

    /**
     * Profile setup at registration reuses UpdateUserProfileBody, the same body as
     * updateUserProfile.
     */
    @POST("/user/center/registry/profile/init")
    suspend fun initUserProfile(@Body params: UpdateUserProfileBody): BaseResp<Any?>

    /**
     * Registration avatar candidates from AvatarQueryBody, returned as AvatarRegistryBean, the
     * model roleChange also returns.
     */
    @POST("/user/center/registry/profile/candidates")
    suspend fun candidateAvatar(@Body params: AvatarQueryBody): BaseResp<AvatarRegistryBean?>

    /**
     * Reads a voice result by DetectBody as VoiceRegistryBean. postRegistryVoice, on a separate
     * path, sends RegistryVoiceBody and gets VoiceDetectBean.
     */
    @POST("/user/center/registry/voice/query")
    suspend fun pullForRegistryVoiceResult(@Body params: DetectBody): BaseResp<VoiceRegistryBean?>

    /**
     * Despite the column name, this posts ColumnTopicListBody to the room audio list path.
     */
    @POST("/space/room/audio/list")
    suspend fun getColumnTopicList(@Body params: ColumnTopicListBody): BaseResp<ColumnTopicListBean?>

    /**
     * Password change from PwdChangeBody, with an untyped result.
     */
    @POST("/user/center/pwd/update")
    suspend fun updatePwd(@Body params: PwdChangeBody): BaseResp<Any?>

    /**
     * Posts a VerificationCodeBody for the current phone and returns TokenValueBean.
     */
    @POST("/user/center/profile/verify/phone")
    suspend fun verifyCurrentPhoneNumber(@Body params: VerificationCodeBody): BaseResp<TokenValueBean?>

    /**
     * A relative path with no leading slash, appended to the base URL's path, unlike the slashed
     * /user/center calls around it.
     */
    @POST("user/center/profile/update/phone")
    suspend fun postUpdatePhone(@Body params: PhoneChangeBody): BaseResp<Any?>

    /**
     * Packet order apply returning PrepayIdBean, the model the other order applications also
     * return.
     */
    @POST("/account/pay/order/packet/apply")
    suspend fun postPayPacketApply(@Body model: PayPacketApplyBody): BaseResp<PrepayIdBean?>


    /**
     * Parameterless recommended audio list.
     */
    @GET("/space/room/audio/list/recommend")
    suspend fun getAudioListRecommend(): BaseResp<AudioListBean?>

    /**
     * tab then pageNo, both as query values, so tab 3 and page 1 request ?tab=3&pageNo=1.
     */
    @GET("/space/room/audio/list/home")
    suspend fun getAudioListHome(@Query("tab") tab: Long, @Query("pageNo") pageNo: Int): BaseResp<AudioListBean?>

    /**
     * By-master audio list with userId and pageNo queries, returning MasterAudioList rather than
     * AudioListBean.
     */
    @GET("/space/room/audio/list/bymaster")
    suspend fun getAudioListByMaster(
            @Query("userId") userId: Long,
            @Query("pageNo") pageNo: Int
    ): BaseResp<MasterAudioList?>

    /**
     * A parameterless GET returning DailyVoiceBean.
     */
    @GET("/assistant/material/daily-voice")
    suspend fun getDailyVoice(): BaseResp<DailyVoiceBean?>

    /**
     * Blocking takes SpaceBlockBody, unblocking SpaceBlockUserBody and listing SpaceBlockPageBody,
     * so the three space-block calls share no body type.
     */
    @POST("/user/relation/space-block/do")
    suspend fun postSpaceBlockDo(@Body model: SpaceBlockBody): BaseResp<Any?>

    /**
     * Cancels a space block using SpaceBlockUserBody.
     */
    @POST("/user/relation/space-block/cancel")
    suspend fun postUnblockUserInBelvaNia(@Body model: SpaceBlockUserBody): BaseResp<Any?>

    /**
     * Lists space-blocked users, paged through SpaceBlockPageBody.
     */
    @POST("/user/relation/space-block/list")
    suspend fun postBlockedUsers(@Body model: SpaceBlockPageBody): BaseResp<BlockedUserListBean?>

    /**
     * Sends back the same BelvaNiaSettingConfig type that getSpaceSettingInfo returns. Whatever
     * fields that class serializes are all posted.
     */
    @POST("/space/setting/update")
    suspend fun updateSpaceSettingInfo(@Body model: BelvaNiaSettingConfig): BaseResp<Any?>

    /**
     * A GET for user settings; updateSettingConfig posts this same SettingConfig type back.
     */
    @GET("/user/center/setting/info")
    suspend fun getSettingConfig(): BaseResp<SettingConfig?>

    /**
     * Posts the whole SettingConfig object, so every field it serializes is sent.
     */
    @POST("/user/center/setting/update")
    suspend fun updateSettingConfig(@Body model: SettingConfig): BaseResp<Any?>

    /**
     * Parameterless click effect candidates.
     */
    @GET("/space/click-effect-candidates")
    suspend fun getClickEffectCandidates(): BaseResp<ClickEffectBean?>

    /**
     * A relative path with no leading slash, unlike its neighbours /space/click-effect-candidates
     * and /space/screen-effect-candidates.
     */
    @GET("space/like-style-candidates")
    suspend fun getLikeEffectCandidates(): BaseResp<JalmeRioListBean?>

    /**
     * Parameterless screen effect candidates, parsed as ScreenEffectBean.
     */
    @GET("/space/screen-effect-candidates")
    suspend fun getScreenEffectCandidates(): BaseResp<ScreenEffectBean?>

    /**
     * Global config requested with a VersionBody.
     */
    @POST("/space/global/config")
    suspend fun getGlobalConfig(@Body version: VersionBody): BaseResp<GlobalSettingConfig?>

    /**
     * 获取剩余置顶个数
     */
    @GET("/space/remained-top-num")
    suspend fun getRemainedTopNumber(@Query("id") postId: Long): BaseResp<RemainedNumberBean?>

    /**
     * Subscribers of one space with id and pageNo in the query, so space 4, page 2 requests
     * ?id=4&pageNo=2.
     */
    @GET("/space/subscribers")
    suspend fun getSzoneSubscribers(@Query("id") id: Long, @Query("pageNo") pageNo: Int): BaseResp<SzoneSubscriers?>

    /**
     * A body-less POST returning BonusTaskListBean.
     */
    @POST("/user/center/ai-point/task/list")
    suspend fun getBonusTaskList(): BaseResp<BonusTaskListBean?>

    /**
     * 获取听友最新记录
     */
    @GET("/space/chat/latest")
    suspend fun getLatestChatMessage(@Query("roomId") roomId: Long): BaseResp<ChatMessageListBean?>

    /**
     * 头像框/气泡切换
     */
    @POST("/user/center/decoration/update/v2")
    suspend fun postUpdateDecorationV2(@Body model: UpdateItemListBody):BaseResp<Any?>

    /**
     * 获取房间热度值
     */
    @POST("live/room/hot-score")
    suspend fun getRoomHotScore(@Body model: RoomBody):BaseResp<HotScoreBean?>

    /**
     * doThrottle posts ThrottleBody to the punish do path, so its name and path differ.
     */
    @POST("/user/center/punish/do")
    suspend fun doThrottle(@Body model: ThrottleBody):BaseResp<Any?>
}
