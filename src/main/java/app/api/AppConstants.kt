/*
 * Holds the app's fixed values in one place, grouped into nested classes whose companion objects
 * expose constants, plus two enums that carry an Int value and one lookup function that maps
 * notification codes to labels. Nothing here changes at runtime, and no call order is required.
 * Most members are const val, which Kotlin inlines into each caller at compile time, so changing a
 * value means rebuilding every module that uses it. The top-level companion fields and the
 * FlagBits combined mask are ordinary val properties read through getters instead.
 */
package app.api

/**
 * 应用常量类
 */
class AppConstants {
    
    companion object {
        // 基础数值常量
        @JvmStatic
        val ZERO = 0
        /**
         * ONE and ONE_SECONDARY hold the same value, 1, so a comparison against either one also
         * matches the other. Changing one of them does not change the other.
         */
        val ONE = 1
        val ONE_SECONDARY = 1
        val TWO = 2
        val THREE = 3
        val FOUR = 4
        val NINE = 9
        /**
         * Typed Long (1500L) rather than Int, so it can be passed to Long duration parameters
         * without conversion. 1500 milliseconds is 1.5 seconds.
         */
        val TIMEOUT_MILLIS = 1500L
        val THRESHOLD = 10
        val TRANSITION_NAME = "DETAIL_TRANSITION"
        // 微信支付
        val WX_APP_ID = "YOUR_WX_APP_ID"
        val WX_PAY_TAG = "Sign=WXPay"
        val PAGE_CACHE_KEY = "YOUR_WX_PARTNER_ID"
        // 首页空间页的展示模式: 公开空间 / 个人(AI)空间 / 个人空间(默认)
        val VIEW_MODE_PUBLIC_SPACE_TYPE = 1
        val VIEW_MODE_PERSONAL_SPACE_TYPE = 2
        val VIEW_MODE_PERSONAL_SPACE_HIDDEN_TYPE = 0
    }
    
    // 图片尺寸常量
    class ImageSize {
        /**
         * Each group is a static nested class holding only a companion of const val fields, so
         * callers write AppConstants.ImageSize.VALUE_101 with no instance. In Java the same fields
         * appear as static finals on ImageSize itself.
         */
        companion object {
            /**
             * Each VALUE_n name repeats the number it holds, so a name gives the value but not its
             * role. Groups reuse the same names, and VALUE_1 in one group has no tie to VALUE_1 in
             * another, so the group prefix is what separates them.
             */
            const val VALUE_0 = 0
            const val VALUE_1 = 1
            const val VALUE_2 = 2
            const val VALUE_3 = 3
            const val VALUE_101 = 101
        }
    }
    
    // 设备类型常量
    class DeviceType {
        companion object {
            const val VALUE_0 = 0
            const val VALUE_1 = 1
            const val VALUE_2 = 2
        }
    }
    
    // 排序模式常量
    class SortMode {
        companion object {
            const val VALUE_0 = 0
            const val VALUE_1 = 1
        }
    }
    
    // 尺寸配置常量
    class SizeConfig {
        companion object {
            const val VALUE_3 = 3
            const val VALUE_100 = 100
            const val VALUE_300 = 300
            const val VALUE_500 = 500
            /**
             * Declaration order is not numeric order here: 150 and 240 come after 500. For const
             * val fields the order has no effect, unlike enum ordinals.
             */
            const val VALUE_150 = 150
            const val VALUE_240 = 240
            const val VALUE_800 = 800
        }
    }
    
    // 上传路径常量
    class UploadPath {
        companion object {
            /**
             * Both upload paths share the client prefix and have no leading or trailing slash. A
             * caller building a full object path must therefore supply the separator before adding
             * a file name.
             */
            const val VOICE = "client/voice"
            const val PIC = "client/pic"
        }
    }
    
    // 聊天房间角色常量
    class RoomRole {
        companion object {
            const val VALUE_1 = 1
            const val VALUE_2 = 2
        }
    }
    
    // 邀请状态常量
    class InviteState {
        companion object {
            /**
             * Only 0, 2 and 3 are defined, and no name holds 1, so an incoming 1 matches none of
             * these constants.
             */
            const val VALUE_0 = 0
            const val VALUE_2 = 2
            const val VALUE_3 = 3
        }
    }
    
    // 空间角色常量
    class SpaceRole {
        companion object {
            const val VALUE_0 = 0
            const val VALUE_1 = 1
            const val VALUE_2 = 2
            const val VALUE_3 = 3
        }
    }
    
    // 互动玩法常量
    class InteractivePlay {
        companion object {
            const val VALUE_1 = 1
            const val VALUE_2 = 2
            const val VALUE_3 = 3
            const val VALUE_4 = 4
            const val VALUE_5 = 5
            const val VALUE_10 = 10
        }
    }
    
    // 动态流相关常量
    class FeedType {
        companion object {
            const val VALUE_1 = 1
            const val VALUE_2 = 2
        }
    }
    
    // 内容类型常量
    class MediaType {
        companion object {
            const val VALUE_1 = 1
            const val VALUE_2 = 2
            const val VALUE_3 = 3
            const val VALUE_4 = 4
            const val VALUE_5 = 5
            const val VALUE_6 = 6
        }
    }
    
    // 链接类型常量
    class LinkType {
        companion object {
            const val VALUE_1 = 1
            const val VALUE_2 = 2
            const val VALUE_3 = 3
        }
    }
    
    // 附加数据类型常量
    class ExtraType {
        companion object {
            const val VALUE_1 = 1
            const val VALUE_2 = 2
        }
    }
    
    // 等级类型常量
    class LevelType {
        companion object {
            const val VALUE_1 = 1
            const val VALUE_2 = 2
            const val VALUE_3 = 3
            const val VALUE_4 = 4
            const val VALUE_5 = 5
        }
    }
    
    // 列表显示模式常量
    class ColumnMode {
        companion object {
            const val VALUE_1 = 1
            const val VALUE_2 = 2
        }
    }
    
    // 消息类型常量
    class MessageType {
        companion object {
            /**
             * The values form a contiguous run from 0 to 11 with no gaps, so a range check of
             * 0..11 covers every named kind and nothing else.
             */
            const val VALUE_0 = 0
            const val VALUE_1 = 1
            const val VALUE_2 = 2
            const val VALUE_3 = 3
            const val VALUE_4 = 4
            const val VALUE_5 = 5
            const val VALUE_6 = 6
            const val VALUE_7 = 7
            const val VALUE_8 = 8
            const val VALUE_9 = 9
            const val VALUE_10 = 10
            const val VALUE_11 = 11
        }
    }
    
    // 通知文本类型常量
    class NotifyTextType {
        companion object {
            // 动态相关
            const val VALUE_1 = 1
            const val VALUE_2 = 2
            const val VALUE_3 = 3
            const val VALUE_4 = 4
            const val VALUE_5 = 5
            const val VALUE_6 = 6
            const val VALUE_7 = 7
            
            // 房间相关
            const val VALUE_20 = 20
            const val VALUE_21 = 21
            const val VALUE_22 = 22
            const val VALUE_23 = 23
            
            const val VALUE_30 = 30
            const val VALUE_31 = 31
            const val VALUE_32 = 32
            
            // 获取通知类型描述
            fun getDescription(type: Int): String {
                return when (type) {
                    VALUE_1 -> "POST"
                    VALUE_2 -> "COMMENT_FROM_FOLLOWED"
                    VALUE_3 -> "COMMENT_FOR_ME"
                    VALUE_4 -> "LIKE_POST_FROM_FOLLOWED"
                    VALUE_5 -> "LIKE_POST_FOR_ME"
                    VALUE_6 -> "LIKE_COMMENT_FROM_FOLLOWED"
                    VALUE_7 -> "LIKE_COMMENT_FOR_ME"
                    VALUE_20 -> "ROOM_FROM_FOLLOWED"
                    VALUE_21 -> "ROOM_FROM_COLUMN"
                    VALUE_22 -> "ROOM_AUDIO_FROM_FOLLOWED"
                    VALUE_23 -> "ROOM_AUDIO_FROM_COLUMN"
                    else -> ""
                }
            }
        }
    }
    
    // 隐私范围常量
    enum class PrivacyScope(val value: Int) {
        /**
         * Each entry's value equals its ordinal, from ALL at 0 up to MINE at 3, but only value is
         * explicit. Reordering the entries would change their ordinals and leave their values as
         * they are.
         */
        ALL(0),
        OWNER(1),
        OTHER(2),
        MINE(3)
    }
    
    // 排序顺序常量
    enum class SortOrder(val value: Int) {
        /**
         * Unlike PrivacyScope, value and ordinal differ here: NEWEST is declared first, so its
         * ordinal is 0 while its value is 2. Anything stored or sent should use value. No reverse
         * lookup from Int is defined, so turning 2 back into NEWEST means searching the entries
         * for a matching value.
         */
        NEWEST(2),
        HOTTEST(1),
        EARLIEST(3),
        UPDATE(4)
    }
    
    // 点击模式常量
    class ClickMode {
        companion object {
            const val VALUE_0 = 0
            const val VALUE_1 = 1
        }
    }
    
    // 语音状态常量
    class VoiceState {
        companion object {
            const val VALUE_0 = 0
            const val VALUE_1 = 1
            const val VALUE_2 = 2
        }
    }
    
    // 收藏类型常量
    class CollectionType {
        companion object {
            const val VALUE_1 = 1
            const val VALUE_2 = 2
        }
    }
    
    // 屏幕方向常量
    class ScreenOrientation {
        companion object {
            const val VALUE_1 = 1
            const val VALUE_0 = 0
        }
    }
    
    // 窗口标志常量
    class WindowFlags {
        companion object {
            /**
             * Apart from 0, each value is a single bit: 1, 16 as 1 shl 4, 256 as 1 shl 8, and 4096
             * as 1 shl 12. They combine with or and are tested with and. For example, 16 or 256
             * gives 272, and 272 and 16 is nonzero.
             */
            const val VALUE_0 = 0
            const val VALUE_1 = 1
            const val VALUE_16 = 16
            const val VALUE_256 = 256
            const val VALUE_4096 = 4096
        }
    }
    
    // 切换状态常量
    class ToggleState {
        companion object {
            const val VALUE_0 = 0
            const val VALUE_1 = 1
        }
    }
    
    // 列表状态常量
    class ListState {
        companion object {
            const val VALUE_0 = 0
            const val VALUE_1 = 1
        }
    }
    
    // 权限状态常量
    class PermissionState {
        companion object {
            const val VALUE_0 = 0
            const val VALUE_1 = 1
        }
    }
    
    // 错误代码常量
    class ErrorCode {
        companion object {
            const val VALUE_0 = 0
            const val VALUE_1 = 1
        }
    }
    
    // 计数配置常量
    class CountConfig {
        companion object {
            const val VALUE_0 = 0
            const val VALUE_1 = 1
        }
    }
    
    // 过滤器类型常量
    class FilterType {
        companion object {
            const val VALUE_0 = 0
            const val VALUE_1 = 1
            const val VALUE_2 = 2
        }
    }
    
    // 结果代码常量
    class ResultCode {
        companion object {
            /**
             * -1 and 0 are the only two codes. The name spells out MINUS because a Kotlin
             * identifier cannot contain a minus sign.
             */
            const val VALUE_MINUS_1 = -1
            const val VALUE_0 = 0
        }
    }
    
    // 上传图片状态常量
    class UploadImageState {
        companion object {
            const val VALUE_0 = 0
            const val VALUE_1 = 1
            const val VALUE_2 = 2
            const val VALUE_3 = 3
        }
    }
    
    // 图标类型常量
    class IconType {
        companion object {
            /**
             * These values are lower-case strings, and string equality is case-sensitive, so Icon
             * would not match ICON.
             */
            const val ICON = "icon"
            const val PUSH = "push"
            const val SHARE = "share"
        }
    }
    
    // 动画类型常量
    class AnimType {
        companion object {
            const val VALUE_0 = 0
            const val VALUE_1 = 1
            const val VALUE_2 = 2
            const val VALUE_3 = 3
        }
    }
    
    // 延迟配置常量
    class DelayConfig {
        companion object {
            /**
             * Typed Long (400L), so it can be passed to Long parameters without conversion.
             */
            const val VALUE_400 = 400L
        }
    }
    
    // 位标志常量
    class FlagBits {
        companion object {
            /**
             * VALUE_0 sets no bit, and each other value is one distinct bit, from 1 shl 0 to 1 shl
             * 4, so any subset combines without overlap. ALL_FLAGS below is recomputed by its
             * getter on every read: 1 or 2 or 4 or 8 or 16 is 31, binary 11111. A bit added to
             * this list is not included in ALL_FLAGS unless it is also added to that expression.
             */
            const val VALUE_0 = 0
            const val VALUE_1 = 1
            const val VALUE_2 = 2
            const val VALUE_4 = 4
            const val VALUE_8 = 8
            const val VALUE_16 = 16
            // 所有非零标志位的组合
            val ALL_FLAGS: Int
                get() = VALUE_1 or VALUE_2 or VALUE_4 or VALUE_8 or VALUE_16
        }

        // 当前版本能展示的内容类型：type 不大于所有标志位的组合
        object supportedType {
            @JvmStatic
            val maxType: Int
                get() = ALL_FLAGS
        }
    }
    
    // 限制配置常量
    class LimitConfig {
        companion object {
            const val VALUE_20 = 20
            const val VALUE_200 = 200
        }
    }
    
    // 分类模式常量
    class CategoryMode {
        companion object {
            const val VALUE_1 = 1
            const val VALUE_2 = 2
        }
    }
    
    // 错误状态常量
    class ErrorStatus {
        companion object {
            const val VALUE_0 = 0
            /**
             * Values step by ten from 110 to 150, then jump to 200, 400 and 401. No arithmetic
             * ties them together, so each must be matched exactly.
             */
            const val VALUE_110 = 110
            const val VALUE_120 = 120
            const val VALUE_130 = 130
            const val VALUE_140 = 140
            const val VALUE_150 = 150
            const val VALUE_200 = 200
            const val VALUE_400 = 400
            const val VALUE_401 = 401
        }
    }
    
    // 页面代码常量
    class PageCode {
        companion object {
            const val VALUE_0 = 0
            const val VALUE_10 = 10
            const val VALUE_20 = 20
            const val VALUE_25 = 25
            const val VALUE_30 = 30
            const val VALUE_40 = 40
            const val VALUE_41 = 41
            const val VALUE_42 = 42
            const val VALUE_43 = 43
            const val VALUE_44 = 44
        }
    }
    
    // 刷新类型常量
    class RefreshType {
        companion object {
            const val VALUE_10 = 10
            const val VALUE_30 = 30
            const val VALUE_20 = 20
            const val VALUE_40 = 40
            const val VALUE_2 = 2
        }
    }
    
    // 举报原因常量
    class ReportReason {
        companion object {
            const val VALUE_1 = 1
            const val VALUE_2 = 2
            const val VALUE_3 = 3
            const val VALUE_11 = 11
            const val VALUE_12 = 12
            const val VALUE_23 = 23
        }
    }
    
    // 菜单类型常量
    class MenuType {
        companion object {
            /**
             * The values form a contiguous run from 0 to 7, so a range check of 0..7 covers every
             * named menu kind.
             */
            const val VALUE_0 = 0
            const val VALUE_1 = 1
            const val VALUE_2 = 2
            const val VALUE_3 = 3
            const val VALUE_4 = 4
            const val VALUE_5 = 5
            const val VALUE_6 = 6
            const val VALUE_7 = 7
        }
    }
    
    // 标签类型常量
    class TabType {
        companion object {
            const val VALUE_0 = 0
            const val VALUE_1 = 1
            const val VALUE_2 = 2
        }
    }

    // 性别类型常量
    class GenderType {
        companion object {
            const val VALUE_0 = 0
            const val VALUE_1 = 1
            const val VALUE_2 = 2
        }
    }

    // 访问和状态常量
    class RequestState {
        companion object {
            const val VALUE_0 = 0
            const val VALUE_1 = 1
            const val VALUE_2 = 2
        }
    }

    // 切换类型常量
    class SwitchType {
        companion object {
            const val VALUE_2 = 2
            const val VALUE_1 = 1
        }
    }

    // 步骤类型常量
    class StepType {
        companion object {
            const val VALUE_1 = 1
            const val VALUE_2 = 2
            const val VALUE_3 = 3
            const val VALUE_4 = 4
        }
    }

    // 内容分类常量
    class ContentCategory {
        companion object {
            /**
             * Declared out of numeric order, with 2 before 1; as with the other const groups, the
             * order has no effect on the values.
             */
            const val VALUE_2 = 2
            const val VALUE_1 = 1
            const val VALUE_3 = 3
            const val VALUE_4 = 4
            const val VALUE_5 = 5
            const val VALUE_6 = 6
        }
    }

    // 范围配置常量
    class RangeConfig {
        companion object {
            const val VALUE_1 = 1
            const val VALUE_5 = 5
        }
    }

    // 平台常量
    class PlatformName {
        companion object {
            /**
             * The value is lower-case, and string comparisons against it are case-sensitive.
             */
            const val ANDROID = "android"
        }
    }

    // 频道名称常量
    class ChannelName {
        companion object {
            /**
             * Both channel identifiers are lower-case strings, and only DEFAULT_CHANNEL is
             * generic; the other names one specific channel.
             */
            const val DEFAULT_CHANNEL = "default_channel"
            const val HUAWEI = "huawei"
        }
    }

    // 资源网站常量
    class FaviconUrls {
        companion object {
            /**
             * The host constants are bare host names with no scheme or path, while the icon
             * constants below are full URLs with schemes. A host value therefore cannot stand in
             * for a URL, or the reverse. MAIN_HOST matches the host inside MAIN_FAVICON.
             */
            const val MAIN_HOST = "portal.example"
            const val ALT_HOST = "mirror.example"
            const val Y_QQ_COM = "y.qq.com"
            const val MAIN_FAVICON = "https://portal.example/static/favicon.ico"
            const val QQ_FAVICON = "http://y.qq.com/favicon.ico?max_age=2592000"
            const val XIAOHONGSHU_FAVICON = "https://www.xiaohongshu.com/favicon.ico"
            const val DOUYIN_FAVICON = "https://sf1-cdn-tos.douyinstatic.com/obj/eden-cn/kpchkeh7upepld/fe_app_new/favicon_v2.ico"
            const val NETEASE_FAVICON = "http://p3.music.126.net/0ZrFKozxhB6nPQYZl4lsEAu003du003d/109951163421145421.png"
            const val WEIBO_FAVICON = "https://m.weibo.cn/favicon.ico"
            const val WECHAT_FAVICON = "http://res.wx.qq.com/a/wx_fed/assets/res/NTI4MWU5.ico"
            const val ZHIHU_FAVICON = "https://static.zhihu.com/heifetz/favicon.ico"
        }
    }

    // 示例图片地址常量
    class SampleImageUrls {
        companion object {
            /**
             * Each sample URL already has percent-encoded parts in its query, so running it
             * through another encoding step would escape the percent signs a second time.
             */
            const val URL_FIRST = "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fi0.hdslb.com%2Fbfs%2Farticle%2F878a6c57bed136d9d176a6eb8289a04787b126bf.jpg&refer=http%3A%2F%2Fi0.hdslb.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1625038776&t=4f4598e26583bbc0a9d581c81169f3f7"
            const val URL_SECOND = "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fpic2.zhimg.com%2F50%2Fv2-4b222506b5d67dcf6caf34a9d2312c0f_hd.jpg&refer=http%3A%2F%2Fpic2.zhimg.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1625038776&t=a73bdccd9aea005289e332cee799cb8b"
            const val URL_THIRD = "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fpic4.zhimg.com%2F50%2Fv2-0e98d843ef66ae5e9ec846a7c5f98224_hd.jpg&refer=http%3A%2F%2Fpic4.zhimg.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1625038776&t=069adf804c82362a26dc1e5efbda9f46"
        }
    }

    // 页面路由常量
    class RoutePaths {
        companion object {
            /**
             * SCHEME has no trailing slash and every path below starts with one, so joining SCHEME
             * directly to a path gives exactly one separator.
             */
            const val SCHEME = "sloth://com.pelroza.space"
            const val ROOM = "/app/room"
            /**
             * ROOM_SECONDARY repeats ROOM's path exactly, so a router sees them as a single route.
             * ROOM_CREATE also begins with that path, so prefix matching on ROOM would catch it
             * too.
             */
            const val ROOM_SECONDARY = "/app/room"
            const val HOME = "/app/home"
            const val LIVING_ROOM = "/app/living/room"
            const val UPCOMING_ROOM = "/app/upcoming/room"
            const val NOTIFICATION = "/app/notification"
            const val USER = "/app/user"
            const val FANS = "/app/fans"
            const val FOLLOWS = "/app/follows"
            const val COLUMN = "/app/column"
            const val H5 = "/app/h5"
            const val MOMENT = "/app/moment"
            const val SPLASH = "/app/splash"
            const val PRIVACY = "/app/privacy"
            const val AGREEMENT = "/app/agreement"
            const val LOGIN = "/app/login"
            const val DYNAMIC = "/app/dynamic"
            const val ROOM_CREATE = "/app/room/create"
            const val SETTING = "/app/setting"
            const val SPACE = "/app/space"
            /**
             * SPACE_SUBSCRIBERS and SPACE_WORLD both extend the SPACE path, the same prefix
             * overlap as ROOM and ROOM_CREATE.
             */
            const val SPACE_SUBSCRIBERS = "/app/space/subscribers"
            const val INVITE = "/app/invite"
            const val SPACE_WORLD = "/app/space/world"
            const val MEDAL_CENTER = "/app/medal/center"
            const val REAL_NAME = "/app/real_name"
            const val MEMBER_CENTER = "/app/member/center"
            const val TIME_LETTER = "/app/time/letter"
            /**
             * Separators are not uniform: some paths use hyphens, while REAL_NAME and
             * JUMP_FROM_PUBLIC use underscores. Each string must be copied exactly for a route to
             * match.
             */
            const val DIALOG_FLOATING_IMAGE = "/app/dialog/floating-image"
            const val DIALOG_REPORT = "/app/dialog/report"
            const val MEMBER_PAY = "/app/member/pay"
            const val MEMBER_STATE = "/app/member/state"
            const val SHOP = "/app/shop"
            const val WALLET = "/app/wallet"
            const val STATISTICS = "/app/statistics"
            const val ANONYMOUS_INVITE = "/app/anonymous/invite"
            const val SHARE_SPACE = "/app/share/space"
            const val PRIVACY_DETAIL = "/app/privacy/detail"
            const val PREFERENCE_SETTING = "/app/preference/setting"
            const val CHECK_UPDATE = "/app/check/update"
            const val ENCOURAGE_US = "/app/encourage/us"
            const val SETTING_MORE = "/app/setting/more"
            const val CREATE_PUBLIC_NOTICE = "/app/create/public/notice"
            const val CREATE_JUMP_PUBLIC = "/app/create/jump/public"
            const val USER_CENTER = "/app/user-center"
            const val JUMP_FROM_PUBLIC = "/app/jump/from_public"
            const val CREATE_PUBLIC_SPACE = "/app/create/public-space"
            const val REPORT_PAGE = "/app/report/page"
            const val HARASS_TEST = "/app/harass-test"
            const val ANONYMOUS_CODE = "/app/anonymous-code"
            const val BONUS = "/app/bonus"
            const val REWARDED_AD = "/app/rewarded-ad"
        }
    }

    // 页面路由参数常量
    class RouteParams {
        companion object {
            /**
             * Keys are camelCase strings, and a value must be read with the same key it was
             * written under.
             */
            const val USER_ID = "userId"
            const val SHARE_USER = "shareUser"
            const val TYPE = "type"
            const val SOURCE = "source"
            const val SPACE_ID = "spaceId"
            const val COLUMN_ID = "columnId"
            const val POST_ID = "postId"
            const val COMMENT_ID = "commentId"
            const val MOMENT_ID = "momentId"
            const val URL = "url"
            /**
             * SPACE_ID_SECONDARY has the same text as SPACE_ID, so writing both into one key-value
             * bundle makes a single entry, and the later write replaces the earlier one.
             */
            const val SPACE_ID_SECONDARY = "spaceId"
            const val MAIN_COLOR = "mainColor"
            const val OPEN_KEYBOARD = "openKeyboard"
            const val IS_FULL_SCREEN = "isFullScreen"
            const val POS = "pos"
            const val DIALOG_TYPE = "dialogType"
            const val TITLE = "title"
            const val TARGET_ID = "targetId"
        }
    }

    // MMKV相关常量
    class MmkvIds {
        companion object {
            const val VALUE_330001 = 330001
            const val VALUE_330002 = 330002
        }
    }

    // 偏好设置键常量
    class PrefKeys {
        companion object {
            /**
             * Most keys hold the same text as their constant name, but not all. KEY_RECOMMEND_TAB
             * and KEY_HAS_NOTIFICATION store lower-case text, and MY_SPACE_CACHE_DATA stores
             * KEY_MY_SPACE_CACHE_DATA. Saved data is found by the string value, so changing a
             * value leaves anything stored under the old one unreachable.
             */
            const val KEY_IS_FIRST_ENTER_SPACE = "KEY_IS_FIRST_ENTER_SPACE"
            const val KEY_IS_SHOW_PUBLIC_GUIDE = "KEY_IS_SHOW_PUBLIC_GUIDE"
            const val KEY_CURRENT_VERSION_PRIVACY = "KEY_CURRENT_VERSION_PRIVACY"
            const val KEY_HAS_READ_VERSION = "KEY_HAS_READ_VERSION"
            const val KEY_UPDATED_VERSION = "KEY_UPDATED_VERSION"
            const val KEY_LAST_UPDATE_TIME = "KEY_LAST_UPDATE_TIME"
            const val KEY_UPDATE_CHECK_TIME = "KEY_UPDATE_CHECK_TIME"
            const val KEY_RECOMMEND_TAB = "key_recommend_tab"
            const val KEY_GROUND_REPLAY_TAB = "key_ground_replay_tab"
            const val KEY_HANDLE_CACHE = "KEY_HANDLE_CACHE"
            const val KEY_HAS_ACTIVATE = "KEY_HAS_ACTIVATE"
            const val KEY_AD_HAS_SHOW_DATE = "KEY_AD_HAS_SHOW_DATE"
            const val KEY_AD_HAS_SHOW_TIMES = "KEY_AD_HAS_SHOW_TIMES"
            const val KEY_HAS_SHOW_AD = "KEY_HAS_SHOW_AD"
            const val KEY_STORE_VERSION = "KEY_STORE_VERSION"
            const val KEY_SHOW_CONFIRM_DIALOG = "KEY_SHOW_CONFIRM_DIALOG"
            const val KEY_SAVE_AD_DATE = "KEY_SAVE_AD_DATE"
            const val KEY_SAVE_AD_TIMES = "KEY_SAVE_AD_TIMES"
            const val KEY_SETTING_CONFIG = "KEY_SETTING_CONFIG"
            const val KEY_LAST_NOTIFICATION_ID = "KEY_LAST_NOTIFICATION_ID"
            const val KEY_TEMP_LAST_NOTIFICATION_ID = "KEY_TEMP_LAST_NOTIFICATION_ID"
            const val KEY_SHOW_CREATE_SZONE_DESC = "KEY_SHOW_CREATE_SZONE_DESC"
            /**
             * DB_NAME, KEY_NOTIFICATION_FAKE_GROUPS_BY and KEY_NOTIFICATION_FAKE_GROUP_TYPE_BY end
             * in an underscore, a form suited to having a suffix appended. Each distinct suffix
             * then makes its own key, separate from the bare value.
             */
            const val DB_NAME = "DB_NAME_"
            const val KEY_HAS_SHOW_MALE_ALERT = "KEY_HAS_SHOW_MALE_ALERT"
            const val KEY_SPACE_SETTING_CONFIG = "KEY_SPACE_SETTING_CONFIG"
            const val KEY_SPACE_CACHE_INPUT_DATA = "KEY_SPACE_CACHE_INPUT_DATA"
            const val KEY_NOTIFICATION_STYLE = "KEY_NOTIFICATION_STYLE"
            const val KEY_NOTIFICATION_RED_DOT_ID = "KEY_NOTIFICATION_RED_DOT_ID"
            const val KEY_NOTIFICATION_GROUPS = "KEY_NOTIFICATION_GROUPS"
            const val KEY_NOTIFICATION_FAKE_GROUPS_BY = "KEY_NOTIFICATION_FAKE_GROUPS_BY_"
            const val KEY_NOTIFICATION_FAKE_GROUP_TYPE_BY = "KEY_NOTIFICATION_FAKE_GROUP_TYPE_BY_"
            const val KEY_REFUSE_ALL_SZONE = "KEY_REFUSE_ALL_SZONE"
            const val KEY_REFUSE_COMMENT_SZONE = "KEY_REFUSE_COMMENT_SZONE"
            const val KEY_REFUSE_SEE_HIS_SZONE = "KEY_REFUSE_SEE_HIS_SZONE"
            const val KEY_REFUSE_SUB_SZONE = "KEY_REFUSE_SUB_SZONE"
            const val KEY_PERSONAL_AD = "KEY_PERSONAL_AD"
            const val KEY_THEME = "KEY_THEME"
            const val KEY_AGREE_ADD_TO_CALENDAR = "KEY_AGREE_ADD_TO_CALENDAR"
            const val KEY_LAST_AGREE_TIME = "KEY_LAST_AGREE_TIME"
            const val KEY_AI_INPUT_DIALOG_VERSION = "KEY_AI_INPUT_DIALOG_VERSION"
            const val KEY_AI_INPUT_DIALOG_URL = "KEY_AI_INPUT_DIALOG_URL"
            const val KEY_DEV_MODE = "KEY_DEV_MODE"
            const val KEY_DEV_SERVICE = "KEY_DEV_SERVICE"
            const val KEY_DEV_TIMING_MSG_TEST = "KEY_DEV_TIMING_MSG_TEST"
            const val KEY_OPEN_LOG = "KEY_OPEN_LOG"
            const val KEY_FIRST_ENTER_AVATAR = "KEY_FIRST_ENTER_AVATAR"
            const val KEY_FIRST_ENTER_NAME = "KEY_FIRST_ENTER_NAME"
            const val KEY_FIRST_ENTER_SZONE = "KEY_FIRST_ENTER_SZONE"
            const val KEY_PERFORM_CLICK = "KEY_PERFORM_CLICK"
            const val KEY_SCREEN_ANIM = "KEY_SCREEN_ANIM"
            const val KEY_CLICK_ANIM = "KEY_CLICK_ANIM"
            const val KEY_SOUND_EFFECT = "KEY_SOUND_EFFECT"
            const val KEY_VIBRATE_EFFECT = "KEY_VIBRATE_EFFECT"
            const val KEY_HOME_BANNER_VERSION = "KEY_HOME_BANNER_VERSION"
            const val KEY_OPEN_INSTALL_PARAMS = "KEY_OPEN_INSTALL_PARAMS"
            const val KEY_OPEN_INSTALL_BIND = "KEY_OPEN_INSTALL_BIND"
            const val KEY_SAVE_LOCK_TIME = "KEY_SAVE_LOCK_TIME"
            const val KEY_HAS_NOTIFICATION = "key_has_notification"
            const val KEY_NEWEST_DYNAMIC_ID = "key_newest_dynamic_id"
            const val EMOJI_LAYOUT_HEIGHT = "emoji_layout_height"
            const val KEY_RECENT_EMOJI = "KEY_RECENT_EMOJI"
            const val MY_EXT_INFO = "MY_EXT_INFO"
            const val MY_DETAIL = "MY_DETAIL"
            const val LOGIN_TOKEN = "login_token"
            const val LAST_CREATE_COLUMN_ID = "LAST_CREATE_COLUMN_ID"
            const val MY_SPACE_CACHE_DATA = "KEY_MY_SPACE_CACHE_DATA"
            const val KEY_ENTER_TIME = "KEY_ENTER_TIME"
            const val IS_FIRST_START = "is_first_start"
            const val IS_FIRST_START_DAILY = "is_first_start_daily"
            /**
             * The value mixes cases (last_start_Time), and key lookups compare exactly, so the
             * capital T is part of the key.
             */
            const val LAST_START_TIME = "last_start_Time"
            const val START_COUNT = "start_count"
            const val GROUP = "group"
            const val USER_INFO = "user_info"
            const val HAS_MOVE_PREF_TO_MMKV = "HAS_MOVE_PREF_TO_MMKV"
            const val UUID = "uuid"
            const val KEY_ONE_KEY_LOGIN_TOKEN = "key_one_key_login_token"
            const val IS_LOGIN = "isLogin"
            const val IS_REVIEW_LOGIN = "isReviewLogin"
            const val UMENG_DEVICE_TOKEN = "umeng_device_token"
            const val REFRESH_LOGIN_TOKEN_TIME = "refresh_login_token_time"
            const val BIND_UM_LOGIN = "BIND_UM_LOGIN"
            const val HAS_CONFIRM_PRIVACY = "has_confirm_privacy"
            const val SPACE_CREATED = "SPACE_CREATED"
            const val INVITATION_CODE = "invitation_code"
            const val EM_CHAT_ID = "em_chat_id"
            const val EM_CHAT_PWD = "em_chat_pwd"
            const val EM_CHAT_ROOM_ID = "em_chat_room_id"
            const val HAS_SHOW_DISCOVER_DOT = "HAS_SHOW_DISCOVER_DOT"
            const val HAS_SHOW_MORE_COMMENTS_GUIDE = "HAS_SHOW_MORE_COMMENTS_GUIDE"
            const val AUDIO_MIX_VOLUME = "AUDIO_MIX_VOLUME"
            const val FIRST_GET_IN_MUSIC_PLAY_PAGE = "FIRST_GET_IN_MUSIC_PLAY_PAGE"
            const val BOOKING_UNREAD = "BOOKING_UNREAD"
            const val KEY_OAID_STR = "KEY_OAID_STR"
            const val FIRST_POST_IN_SPACE = "FIRST_POST_IN_SPACE"
            /**
             * KEY_IS_PURCHASE_365 begins with the full text of KEY_IS_PURCHASE, so listing stored
             * keys by that prefix returns both.
             */
            const val KEY_IS_PURCHASE = "KEY_IS_PURCHASE"
            const val KEY_IS_PURCHASE_365 = "KEY_IS_PURCHASE_365"
            const val KEY_SELF_DATA_CACHE = "KEY_SELF_DATA_CACHE"
            const val KEY_FIRST_CLICK_PAY = "KEY_FIRST_CLICK_PAY"
            const val KEY_GLOBAL_CONFIG = "KEY_GLOBAL_CONFIG"
        }
    }
}
