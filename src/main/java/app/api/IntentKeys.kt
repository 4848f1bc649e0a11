/*
 * Defines a fixed catalogue of string keys and small integer codes in one place, so code that
 * stores a value under a key and code that looks it up spell the key the same way. The IntentKeys
 * companion exposes the values in two ways. Some are public const values read directly. The rest
 * are read-only properties whose getters return private constants, so those private values can
 * only be reached through the getters. The nested Options and PageSource classes use the same
 * getter-over-private-constant pattern for two small value sets. Nothing here holds changing state
 * or depends on call order, and every member yields a fixed value.
 */
package app.api

/**
 * The class has no instance members; everything is in companion objects or nested classes. Nested
 * classes here are not inner, so callers never need an IntentKeys instance.
 */
class IntentKeys {
    companion object {
        /**
         * Each value is the exact, case-sensitive key text, and the constant name is only a label.
         * Editing a value changes the key for every writer and reader at once, and it no longer
         * matches any value stored under the old text.
         */
        const val PAGE_BG_KEY = "key_page_bg"
        const val ICON_URL_KEY = "key_icon_url"
        const val NAME_KEY = "key_name"

        const val TOPIC_ID_KEY = "key_topic_id"
        const val CURRENT_TAG_KEY = "key_current_tag"
        const val TAG_STR_KEY = "key_tag_str"
        const val TAG_NAME_KEY = "key_tag_name"
        const val CURRENT_USING_TAGS_KEY = "key_current_using_tags"
        /**
         * Unlike most neighbours, CODE_PAGE_TYPE_KEY and LOCK_CODE_STR_KEY have no "key_" prefix.
         * Their values are "code_page_type" and "lock_code_str", so key text cannot be derived
         * from the constant name.
         */
        const val CODE_PAGE_TYPE_KEY = "code_page_type"
        const val TITLE_KEY = "key_title"
        const val LOCK_CODE_STR_KEY = "lock_code_str"
        const val CAN_DOWNLOAD_KEY = "key_can_download"
        const val WEB_URL_KEY = "key_web_url"
        const val TAB_SHOW_PV_KEY = "key_tab_show_pv"
        // MainActivity: the space page is embedded in the home pager / the home was opened from a space
        const val KEY_FROM_MAIN = "key_from_main"
        const val KEY_FROM_SPACE = "key_from_space"
        const val SPACE_ID_KEY = "key_space_id"
        const val NEED_OB_RED_KEY = "key_need_ob_red"
        const val DATA_URI_KEY = "key_data_uri"
        const val CURRENT_ITEM_KEY = "key_current_item"
        const val CURRENT_LIKE_STYLE_KEY = "key_current_like_style"
        const val CURRENT_LIKE_SETTING_KEY = "key_current_like_setting"
        const val CURRENT_LIKE_URL_KEY = "key_current_like_url"
        const val CURRENT_CLICK_ANIM_KEY = "key_current_click_anim"
        const val HIDE_TITLE_KEY = "key_hide_title"
        const val CURRENT_SCREEN_ANIM_KEY = "key_current_screen_anim"
        /**
         * This value is upper case, "KEY_CURRENT_FONT", while the surrounding values are lower
         * case. String keys are matched case-sensitively, so "key_current_font" would be a
         * different key.
         */
        const val CURRENT_FONT_KEY = "KEY_CURRENT_FONT"
        const val CURRENT_POST_BG_KEY = "key_current_post_bg"
        const val PROCESS_KEY = "KEY_PROCESS"
        const val CURRENT_AVATAR_FRAME_KEY = "key_current_avatar_frame"
        const val DETAIL_SETTING_KEY = "key_detail_setting"

        /**
         * From here on, most public values use the upper-case "KEY_..." form instead of the
         * lower-case "key_..." form above.
         */
        const val POSITION_KEY = "KEY_POSITION"
        const val TOKEN_KEY = "KEY_TOKEN"
        const val REGION_CODE_KEY = "KEY_REGION_CODE"
        const val RENAME_TAG_KEY = "KEY_RENAME_TAG"
        const val DIALOG_TYPE_KEY = "KEY_DIALOG_TYPE"
        const val INVITATION_CODE_KEY = "KEY_INVITATION_CODE"
        const val PREVIEW_TYPE_KEY = "KEY_PREVIEW_TYPE"

        const val LOCATION_TYPE_KEY = "KEY_LOCATION_TYPE"
        /**
         * TARGET_ID_KEY and SPACE_ID_ARG carry bare values with no prefix. SPACE_ID_ARG
         * ("space_id") and SPACE_ID_KEY ("key_space_id") are two distinct keys, so a value put
         * under one is not found by a lookup under the other.
         */
        const val TARGET_ID_KEY = "target_id"
        const val SPACE_ID_ARG = "space_id"
        const val TITLE_COLOR_KEY = "KEY_TITLE_COLOR"

        const val GROUP_ID_KEY = "KEY_GROUP_ID"
        const val PAY_BALANCE_DIFF_KEY = "KEY_PAY_BALANCE_DIFF"
        const val REAL_TIME_KEY = "KEY_REAL_TIME"
        const val TITLE_BG_KEY = "key_title_bg"

        /**
         * Each property from here to the private block has a custom getter that returns one
         * private constant declared further down. It is evaluated on every access but always
         * yields the same value. Being a plain val rather than a const, it cannot be used where
         * Kotlin demands a compile-time constant, such as an annotation argument.
         */
        val columnName: String
            get() {
                return COLUMN_NAME
            }
        val searchId: String
            get() {
                return SEARCH_ID_KEY
            }
        val roomCommentId: String
            get() {
                return ROOM_COMMENT_ID
            }
        val beginTime: String
            get() {
                return BEGIN_TIME
            }
        /**
         * This property returns CREATE_PUBLIC_SPACE_KEY, whose value is "KEY_CREATE_PUBLIC_SPACE".
         * The property name and the constant name differ, so trace usages by the property name,
         * not by the constant's text.
         */
        val createBelvaNiaKey: String
            get() {
                return CREATE_PUBLIC_SPACE_KEY
            }
        val shareComment: String
            get() {
                return SHARE_COMM_KEY
            }
        val dataDetail: String
            get() {
                return DATA_DETAIL
            }
        val shareDesc: String
            get() {
                return SHARE_DESC_KEY
            }
        val domainType: String
            get() {
                return DOMAIN_TYPE_KEY
            }
        val inviteCode: String
            get() {
                return INVITE_CODE_KEY
            }
        val emptyStr: String
            get() {
                return EMPTY_STR_KEY
            }
        /**
         * roomOwnerKey yields "key_room_owner". This differs from roomOwner ("room_owner") and
         * roomOwnerId ("room_owner_id"), so the three are separate keys.
         */
        val roomOwnerKey: String
            get() {
                return ROOM_OWNER_KEY
            }
        val enterDetailFrom: String
            get() {
                return ENTER_DETAIL_FROM_KEY
            }
        val shareThumb: String
            get() {
                return SHARE_THUMB_KEY
            }
        val enterFrom: String
            get() {
                return ENTER_FROM_KEY
            }
        val shareTitle: String
            get() {
                return SHARE_TITLE_KEY
            }
        val enterHomeFrom: String
            get() {
                return ENTER_HOME_FROM_KEY
            }
        /**
         * url returns URL_KEY_ALT, which is "key_url", while urlKey returns URL_KEY, which is
         * "KEY_URL". The two differ only in case, so they are distinct keys, and writer and reader
         * must use the same property.
         */
        val url: String
            get() {
                return URL_KEY_ALT
            }
        val enterStatus: String
            get() {
                return ENTER_STATUS_KEY
            }
        val showKeyboard: String
            get() {
                return SHOW_KEYBOARD
            }
        val enterVoiceFrom: String
            get() {
                return ENTER_VOICE_FROM_KEY
            }
        val showTimeChoose: String
            get() {
                return SHOW_TIME_CHOOSE
            }
        val firstPageInfo: String
            get() {
                return FIRST_PAGE_INFO_KEY
            }
        val showTitle: String
            get() {
                return SHOW_TITLE_KEY
            }
        val fragmentClass: String
            get() {
                return FRAGMENT_CLASS_KEY
            }
        val speakers: String
            get() {
                return SPEAKERS
            }
        val enterFromHome: String
            get() {
                return ENTER_FROM_HOME_KEY
            }
        val trackingSource: String
            get() {
                return TRACKING_SOURCE_KEY
            }
        val gender: String
            get() {
                return GENDER
            }
        val trackingTab: String
            get() {
                return TRACKING_TAB_KEY
            }
        val hasBottom: String
            get() {
                return HAS_BOTTOM_KEY
            }
        val translationAnim: String
            get() {
                return TRANSLATION_ANIM_KEY
            }
        val hasRefresh: String
            get() {
                return HAS_REFRESH
            }
        val type: String
            get() {
                return TYPE_KEY
            }
        val height: String
            get() {
                return HEIGHT_KEY
            }
        /**
         * This is the upper-case "KEY_URL" counterpart of url above. A value written through one
         * of the two is not seen through the other.
         */
        val urlKey: String
            get() {
                return URL_KEY
            }
        val invitationType: String
            get() {
                return INVITATION_TYPE_KEY
            }
        val userId: String
            get() {
                return USER_ID
            }
        val loginStatus: String
            get() {
                return LOGIN_STATUS_KEY
            }
        val userRoomType: String
            get() {
                return USER_ROOM_TYPE_KEY
            }
        val mainColor: String
            get() {
                return MAIN_COLOR
            }
        val useViewModelData: String
            get() {
                return USE_VIEWMODEL_DATA_KEY
            }
        val musicFrom: String
            get() {
                return MUSIC_FROM
            }
        val width: String
            get() {
                return WIDTH_KEY
            }
        val musicInfo: String
            get() {
                return MUSIC_INFO
            }
        val dynamicList: String
            get() {
                return DYNAMIC_LIST
            }
        val musicPosition: String
            get() {
                return MUSIC_POSITION
            }
        val excellentPlay: String
            get() {
                return EXCELLENT_PLAY
            }
        val notificationId: String
            get() {
                return NOTIFICATION_ID_KEY
            }
        // 推送通知点击时携带的动作类型
        val notificationClickActionType: String
            get() {
                // Unlike every other getter in this companion, this one returns a string literal
                // rather than a private constant. Its key text is therefore edited here, not in
                // the constant block below.
                return "KEY_NOTIFICATION_CLICK_ACTION_TYPE"
            }
        val groundList: String
            get() {
                return GROUND_LIST
            }
        val roomOpenReason: String
            get() {
                return ROOM_OPEN_REASON
            }
        val minibar: String
            get() {
                return MINIBAR
            }
        val certType: String
            get() {
                return CERT_TYPE
            }
        val openTime: String
            get() {
                return OPEN_TIME_KEY
            }
        val page: String
            get() {
                return PAGE
            }
        /**
         * This is an Int code, not a key. The option getters return the values of OPTION_ZERO
         * through OPTION_EIGHT and are interleaved among the string-key getters, so check the
         * declared type before passing one as a key.
         */
        val optionSeven: Int
            get() {
                return OPTION_SEVEN
            }
        val pageInfo: String
            get() {
                return PAGE_INFO_KEY
            }
        val topicList: String
            get() {
                return TOPIC_LIST
            }
        val optionEight: Int
            get() {
                return OPTION_EIGHT
            }
        val pageNum: String
            get() {
                return PAGE_NUM_KEY
            }
        val userDynamic: String
            get() {
                return USER_DYNAMIC
            }
        val optionTwo: Int
            get() {
                return OPTION_TWO
            }
        val data: String
            get() {
                return DATA
            }
        val userReply: String
            get() {
                return USER_REPLY
            }
        val optionSix: Int
            get() {
                return OPTION_SIX
            }
        val picMultiArr: String
            get() {
                return PIC_MULTI_ARR_KEY
            }
        val needToJumpToVerify: String
            get() {
                return NEED_TO_JUMP_TO_VERIFY
            }
        val optionThree: Int
            get() {
                return OPTION_THREE
            }
        val jumpForm: String
            get() {
                return JUMP_FORM
            }
        val resBoolean: String
            get() {
                return RES_BOOLEAN
            }
        /**
         * optionOne and optionOneAlt both yield 1 (OPTION_ONE and OPTION_ONE_ALT are both 1). A
         * comparison against either gives the same result until one of the constants is changed.
         */
        val optionOne: Int
            get() {
                return OPTION_ONE
            }
        val picPos: String
            get() {
                return PIC_POS_KEY
            }
        val spaceType: String
            get() {
                return SPACE_TYPE
            }
        val optionFour: Int
            get() {
                return OPTION_FOUR
            }
        val userInfo: String
            get() {
                return USER_INFO
            }
        val cert: String
            get() {
                return CERT
            }
        val optionFive: Int
            get() {
                return OPTION_FIVE
            }
        val picWatcherData: String
            get() {
                return PIC_WATCHER_DATA_KEY
            }
        /**
         * name yields "name", which differs from the public NAME_KEY ("key_name"). Code that
         * writes with one and reads with the other finds nothing.
         */
        val name: String
            get() {
                return NAME
            }
        val optionZero: Int
            get() {
                return OPTION_ZERO
            }
        val picHeight: String
            get() {
                return PIC_HEIGHT
            }
        val bgPic: String
            get() {
                return BG_PIC
            }
        /**
         * optionTwoAlt returns OPTION_TWO_ALT, which is 2, the same value optionTwo returns. For
         * example, a code of 2 equals both.
         */
        val optionTwoAlt: Int
            get() {
                return OPTION_TWO_ALT
            }
        val picThumb: String
            get() {
                return PIC_THUMB
            }
        val description: String
            get() {
                return DESCRIPTION
            }
        val optionOneAlt: Int
            get() {
                return OPTION_ONE_ALT
            }
        val picUrl: String
            get() {
                return PIC_URL
            }
        val szoneFont: String
            get() {
                return SZONE_FONT_KEY
            }
        val filterData: String
            get() {
                return FILTER_DATA
            }
        val picWidth: String
            get() {
                return PIC_WIDTH
            }
        /**
         * id yields "id". PageSource.id also yields "id", but through its own private constant, so
         * changing either constant leaves the other unchanged.
         */
        val id: String
            get() {
                return ID
            }
        val initAvatar: String
            get() {
                return INIT_AVATAR_KEY
            }
        val roomPostId: String
            get() {
                return ROOM_POST_ID
            }
        val ext: String
            get() {
                return EXT
            }
        val jumpFromBroadcast: String
            get() {
                return JUMP_FROM_BROADCAST
            }
        val preTimeStr: String
            get() {
                return PRE_TIME_STR
            }
        val topic: String
            get() {
                return TOPIC
            }
        val addAccount: String
            get() {
                return ADD_ACCOUNT_KEY
            }
        val preDate: String
            get() {
                return PRE_DATE
            }
        val versionPro: String
            get() {
                return VERSION_PRO
            }
        val aiPoint: String
            get() {
                return AI_POINT_KEY
            }
        /**
         * belvaNia returns PUBLIC_SPACE_KEY, whose value is "KEY_PUBLIC_SPACE". It pairs with
         * createBelvaNiaKey, which returns "KEY_CREATE_PUBLIC_SPACE", a different key.
         */
        val belvaNia: String
            get() {
                return PUBLIC_SPACE_KEY
            }
        val aiSpace: String
            get() {
                return AI_SPACE_KEY
            }
        /**
         * roomId returns ROOM_ID_ALT and roomIdAlt returns ROOM_ID, so the property and constant
         * suffixes are crossed. Both constants are "room_id", so a value stored through roomId is
         * read back through roomIdAlt, and storing through both in the same map keeps only the
         * last write.
         */
        val roomId: String
            get() {
                return ROOM_ID_ALT
            }
        val anchorTab: String
            get() {
                return ANCHOR_TAB_KEY
            }
        val spaceQueryTime: String
            get() {
                return SPACE_QUERY_TIME
            }
        val canClear: String
            get() {
                return CAN_CLEAR_KEY;
            }
        val refreshOrder: String
            get() {
                return REFRESH_ORDER_KEY;
            }

        val canLike: String
            get() {
                return CAN_LIKE
            }

        val roomIdAlt: String
            get() {
                return ROOM_ID
            }

        val categoryId: String
            get() {
                return CATEGORY_ID_KEY
            }
        /**
         * roomOwner yields "room_owner" with no prefix, unlike roomOwnerKey's "key_room_owner".
         */
        val roomOwner: String
            get() {
                return ROOM_OWNER
            }
        val categoryName: String
            get() {
                return CATEGORY_NAME_KEY
            }
        val roomOwnerId: String
            get() {
                return ROOM_OWNER_ID
            }
        val chooseSpaceAnim: String
            get() {
                return CHOOSE_SPACE_ANIM_KEY
            }
        val roomRole: String
            get() {
                return ROOM_ROLE
            }
        val clickEffectList: String
            get() {
                return CLICK_EFFECT_LIST_KEY
            }
        val roomStatus: String
            get() {
                return ROOM_STATUS
            }
        val columnId: String
            get() {
                return COLUMN_ID
            }
        val screenEffectList: String
            get() {
                return SCREEN_EFFECT_LIST_KEY
            }

        /**
         * These private constants are only reachable through the getters above; each one is read
         * by a getter in this companion. Their order does not matter. Each must stay a
         * compile-time constant, either a string or an Int literal.
         */
        private const val OPTION_ZERO = 0
        private const val AI_POINT_KEY = "KEY_AI_POINT"
        private const val PUBLIC_SPACE_KEY = "KEY_PUBLIC_SPACE"
        private const val AI_SPACE_KEY = "KEY_AI_SPACE"
        private const val ROOM_STATUS = "room_status"
        private const val CREATE_PUBLIC_SPACE_KEY = "KEY_CREATE_PUBLIC_SPACE"
        private const val ADD_ACCOUNT_KEY = "KEY_ADD_ACCOUNT"
        private const val PAGE_INFO_KEY = "KEY_PAGE_INFO"
        private const val FIRST_PAGE_INFO_KEY = "KEY_FIRST_PAGE_INFO"
        private const val OPEN_TIME_KEY = "KEY_OPEN_TIME"
        private const val CAN_CLEAR_KEY = "KEY_CAN_CLEAR"
        private const val NOTIFICATION_ID_KEY = "KEY_NOTIFICATION_ID"
        private const val SCREEN_EFFECT_LIST_KEY = "KEY_SCREEN_EFFECT_LIST"
        private const val CLICK_EFFECT_LIST_KEY = "KEY_CLICK_EFFECT_LIST"
        private const val PIC_WATCHER_DATA_KEY = "KEY_PIC_WATCHER_DATA"
        /**
         * SZONE_FONT_KEY has no "KEY_" prefix; its value is "SZONE_FONT", returned by szoneFont.
         */
        private const val SZONE_FONT_KEY = "SZONE_FONT"
        private const val EMPTY_STR_KEY = "KEY_EMPTY_STR"
        private const val PIC_MULTI_ARR_KEY = "pic_multi_arr"
        private const val PIC_POS_KEY = "pic_pos"
        private const val USE_VIEWMODEL_DATA_KEY = "use_viewmodel_data"
        private const val HAS_BOTTOM_KEY = "KEY_HAS_BOTTOM"
        private const val URL_KEY = "KEY_URL"
        private const val WIDTH_KEY = "KEY_WIDTH"
        private const val HEIGHT_KEY = "KEY_HEIGHT"
        private const val TRANSLATION_ANIM_KEY = "KEY_TRANSLATION_ANIM"
        private const val ANCHOR_TAB_KEY = "KEY_ANCHOR_TAB"
        private const val LOGIN_STATUS_KEY = "KEY_LOGIN_STATUS"
        private const val SHOW_TITLE_KEY = "KEY_SHOW_TITLE"
        private const val FRAGMENT_CLASS_KEY = "KEY_FRAGMENT_CLASS"
        private const val CATEGORY_NAME_KEY = "KEY_CATEGROY_NAME"
        private const val TRACKING_TAB_KEY = "KEY_TRACKING_TAB"
        private const val TYPE_KEY = "KEY_TYPE"
        private const val ENTER_FROM_HOME_KEY = "KEY_ENTER_FROM_HOME"
        private const val CATEGORY_ID_KEY = "KEY_CATEGORY_ID"
        private const val DOMAIN_TYPE_KEY = "KEY_DOMAIN_TYPE"
        private const val TRACKING_SOURCE_KEY = "KEY_TRACKING_SOURCE"
        private const val USER_ROOM_TYPE_KEY = "key_user_room_type"
        private const val SEARCH_ID_KEY = "key_search_id"
        private const val INIT_AVATAR_KEY = "key_init_avatar"
        private const val SHARE_THUMB_KEY = "key_share_thumb"
        private const val SHARE_TITLE_KEY = "key_share_title"
        private const val SHARE_DESC_KEY = "key_share_desc"
        private const val SHARE_COMM_KEY = "key_share_comm"
        private const val URL_KEY_ALT = "key_url"
        private const val INVITE_CODE_KEY = "key_invite_code"
        private const val ROOM_OWNER_KEY = "key_room_owner"
        private const val PAGE_NUM_KEY = "key_page_num"
        private const val ENTER_HOME_FROM_KEY = "key_enter_home_from"
        private const val ENTER_FROM_KEY = "key_enter_from"
        private const val ENTER_STATUS_KEY = "key_enter_status"
        /**
         * ENTER_DETAIL_FROM_KEY lacks the "key_" prefix its enter-related neighbours use. Its
         * value is "enter_detail_from", while ENTER_FROM_KEY is "key_enter_from".
         */
        private const val ENTER_DETAIL_FROM_KEY = "enter_detail_from"
        /**
         * OPTION_ONE to OPTION_EIGHT are the consecutive values 1 through 8. Together with
         * OPTION_ZERO they cover 0 to 8 with no gaps and no repeats.
         */
        private const val OPTION_ONE = 1
        private const val OPTION_TWO = 2
        private const val OPTION_THREE = 3
        private const val OPTION_FOUR = 4
        private const val OPTION_FIVE = 5
        private const val OPTION_SIX = 6
        private const val OPTION_SEVEN = 7
        private const val OPTION_EIGHT = 8
        private const val ENTER_VOICE_FROM_KEY = "key_enter_voice_from"
        /**
         * These repeat the values of OPTION_ONE and OPTION_TWO (1 and 2) under separate names,
         * backing optionOneAlt and optionTwoAlt.
         */
        private const val OPTION_ONE_ALT = 1
        private const val OPTION_TWO_ALT = 2
        private const val INVITATION_TYPE_KEY = "key_invitation_type"
        private const val DATA = "data"
        private const val COLUMN_ID = "column_id"
        private const val COLUMN_NAME = "column_name"
        /**
         * ROOM_ID and ROOM_ID_ALT further down hold the same text, "room_id". Editing only one of
         * them would turn roomId and roomIdAlt into two different keys.
         */
        private const val ROOM_ID = "room_id"
        private const val HAS_REFRESH = "has_refresh"
        private const val MAIN_COLOR = "main_color"
        private const val CAN_LIKE = "can_like"
        private const val DATA_DETAIL = "data_detail"
        private const val CHOOSE_SPACE_ANIM_KEY = "KEY_CHOOSE_SPACE_ANIM"
        private const val ROOM_ROLE = "room_role"
        private const val ROOM_OWNER_ID = "room_owner_id"
        private const val ROOM_OPEN_REASON = "room_open_reason"
        private const val ROOM_POST_ID = "room_post_id"
        private const val SPACE_QUERY_TIME = "space_query_time"
        private const val ROOM_COMMENT_ID = "room_comment_id"
        private const val REFRESH_ORDER_KEY: String = "key_refresh_order"
        /**
         * A few values here use camelCase, such as "filterData", "bgPic" and "spaceType", while
         * most use snake_case. Copy the exact text when matching them elsewhere.
         */
        private const val FILTER_DATA = "filterData"
        private const val USER_ID = "user_id"
        private const val ROOM_ID_ALT = "room_id"
        private const val PRE_TIME_STR = "pre_time_str"
        private const val ROOM_OWNER = "room_owner"
        private const val SPEAKERS = "speakers"
        private const val PRE_DATE = "pre_date"
        private const val BEGIN_TIME = "begin_time"
        private const val SHOW_KEYBOARD = "show_keyboard"
        private const val SHOW_TIME_CHOOSE = "show_time_choose"
        private const val PIC_URL = "pic_url"
        private const val PIC_THUMB = "pic_thumb"
        private const val PIC_WIDTH = "pic_width"
        private const val PIC_HEIGHT = "pic_height"
        private const val USER_INFO = "user_info"
        private const val JUMP_FORM = "jump_form"
        private const val MUSIC_INFO = "music_info"
        private const val MUSIC_POSITION = "music_position"
        private const val MUSIC_FROM = "music_from"
        private const val PAGE = "page"
        private const val MINIBAR = "minibar"
        /**
         * These list keys are written as single run-together lower-case words with no underscores,
         * for example "topiclist" and "groundlist".
         */
        private const val TOPIC_LIST = "topiclist"
        private const val DYNAMIC_LIST = "dynamiclist"
        private const val USER_DYNAMIC = "userdynamic"
        private const val GROUND_LIST = "groundlist"
        private const val USER_REPLY = "userreply"
        private const val EXCELLENT_PLAY = "excelletplay"
        private const val BG_PIC = "bgPic"
        private const val DESCRIPTION = "description"
        private const val EXT = "ext"
        private const val ID = "id"
        private const val TOPIC = "topic"
        private const val SPACE_TYPE = "spaceType"
        private const val GENDER = "gender"
        private const val CERT_TYPE = "certtype"
        private const val JUMP_FROM_BROADCAST = "jump_from_broad_cast"
        private const val NEED_TO_JUMP_TO_VERIFY = "need_to_jump_to_verify"
        private const val VERSION_PRO = "version_pro"
        private const val CERT = "cert"
        private const val NAME = "name"
        private const val RES_BOOLEAN = "res_boolean"
    }

    /**
     * Options exposes 0 and 1 through valueZero and valueOne. These equal OPTION_ZERO and
     * OPTION_ONE in value but are independent constants, so changing one set does not change the
     * other.
     */
    class Options {
        companion object {
            private const val VALUE_ZERO = 0
            private const val VALUE_ONE = 1
            val valueOne: Int
                get() {
                    return VALUE_ONE
                }
            val valueZero: Int
                get() {
                    return VALUE_ZERO
                }
        }
    }

    /**
     * PageSource holds lower-case snake_case strings. Some name pages, such as "home_page" and
     * "personal_page", and others name on-screen elements, such as "avatar" and "edit_button". All
     * are reached only through the getters below.
     */
    class PageSource {
        companion object {
            private const val DETAIL = "detail"
            private const val MINI_BAR = "mini_bar"
            private const val SCHEME = "scheme"
            private const val HOME_PAGE = "home_page"
            private const val MOMENT_PAGE = "moment_page"
            private const val PERSONAL_PAGE = "personal_page"
            private const val AUDIO_PAGE = "audio_page"
            private const val OTHER_PAGE = "other_page"
            private const val PUSH = "push"
            private const val NOTIFICATION_PAGE = "notification_page"
            private const val COLUMN_LIST = "column_list"
            private const val COLUMN = "column"
            private const val USER_PLAYBACK = "user_playback"
            private const val USER_ME = "user_me"
            private const val USER_OTHER = "user_other"
            private const val MOMENT = "moment"
            private const val POSTCAST = "postcast"
            private const val SUBSCRIBE = "subscribe"
            private const val BUTTON = "button"
            private const val ITEM = "item"
            private const val AVATAR = "avatar"
            private const val WEAR_CENTER = "wear_center"
            private const val TAG_PAGE = "tag_page"
            /**
             * NAME and ID here are private to PageSource's companion and separate from IntentKeys'
             * own NAME and ID, even though the values match ("name" and "id").
             */
            private const val NAME = "name"
            private const val PICTURE = "picture"
            private const val BACKGROUND = "background"
            private const val INTRODUCTION = "introduction"
            private const val EDIT_BUTTON = "edit_button"
            private const val ID = "id"
            /**
             * The getters are not in the order the constants are declared, and each returns
             * exactly one private constant. Kotlin reads them as IntentKeys.PageSource.userOther;
             * Java reads them as IntentKeys.PageSource.Companion.getUserOther().
             */
            val userOther: String
                get() {
                    return USER_OTHER
                }
            val userPlayback: String
                get() {
                    return USER_PLAYBACK
                }
            /**
             * garraTix returns WEAR_CENTER, whose value is "wear_center". The property name and
             * the constant name differ, so look up usages by the property name.
             */
            val garraTix: String
                get() {
                    return WEAR_CENTER
                }
            val audioPage: String
                get() {
                    return AUDIO_PAGE
                }
            val avatar: String
                get() {
                    return AVATAR
                }
            val background: String
                get() {
                    return BACKGROUND
                }
            val button: String
                get() {
                    return BUTTON
                }
            val column: String
                get() {
                    return COLUMN
                }
            val columnList: String
                get() {
                    return COLUMN_LIST
                }
            val detail: String
                get() {
                    return DETAIL
                }
            val editButton: String
                get() {
                    return EDIT_BUTTON
                }
            val homePage: String
                get() {
                    return HOME_PAGE
                }
            val id: String
                get() {
                    return ID
                }
            val introduction: String
                get() {
                    return INTRODUCTION
                }
            val item: String
                get() {
                    return ITEM
                }
            val miniBar: String
                get() {
                    return MINI_BAR
                }
            /**
             * moment ("moment") and momentPage ("moment_page") are distinct values, as are column
             * ("column") and columnList ("column_list"), so a comparison against one never matches
             * the other.
             */
            val moment: String
                get() {
                    return MOMENT
                }
            val momentPage: String
                get() {
                    return MOMENT_PAGE
                }
            val name: String
                get() {
                    return NAME
                }
            val notificationPage: String
                get() {
                    return NOTIFICATION_PAGE
                }
            val otherPage: String
                get() {
                    return OTHER_PAGE
                }
            val personalPage: String
                get() {
                    return PERSONAL_PAGE
                }
            val picture: String
                get() {
                    return PICTURE
                }
            val postcast: String
                get() {
                    return POSTCAST
                }
            val push: String
                get() {
                    return PUSH
                }
            val scheme: String
                get() {
                    return SCHEME
                }
            val subscribe: String
                get() {
                    return SUBSCRIBE
                }
            val tagPage: String
                get() {
                    return TAG_PAGE
                }
            /**
             * userMe yields "user_me", distinct from userOther ("user_other") and userPlayback
             * ("user_playback").
             */
            val userMe: String
                get() {
                    return USER_ME
                }
        }
    }
}
