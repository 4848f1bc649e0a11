/*
 * Gathers the string keys of analytics events into one place, so that calling code names an event
 * through a constant rather than typing the literal. Every key is an immutable string in the
 * companion object, and the class has no methods and no mutable state. The value prefixes group
 * the events: imp_ for a page or tab shown, click_ for a tap, exposure_ for a card seen in a list,
 * action_ for entering a detail page, req_success_ for a finished request, and retention_ for a
 * day-N return.
 */
package com.valtemex.melody.utils.tracking

/**
 * Holds no instance members, so there is no reason to construct it; every key is reached through
 * the class name.
 */
class TrackingEvent {
    /**
     * Mixes const val and plain val entries. A const val is inlined as a compile-time constant and
     * can be used in annotations or when branches. A plain val is read through the companion, so
     * Java callers reach it through the Companion getter and not as a static field.
     */
    companion object {
        /**
         * The string is the value that gets reported, not the constant's name, so renaming a
         * constant is safe but editing a value changes the key that reports see.
         */
        val IMP_HOME_PAGE = "imp_home_page"
        val IMP_MOMENT = "imp_moment"//曝光动态页
        val IMP_W_ZONE = "imp_w_zone"
        /**
         * The constant's name and its value are spelled differently; the value is what gets sent.
         */
        val IMP_UPCOMMING = "imp_upcoming"
        val IMP_PERSONAL_PAGE = "imp_personal_page" //曝光个人页
        val IMP_OTHER_PERSONAL_PAGE = "imp_other_personal_page" //曝光他人的个人页
        val IMP_NOTIFICATION_PAGE = "imp_notification_page" //曝光消息中心页

        // 曝光专栏详情页
        val IMP_COLUMN_PAGE = "imp_column_page"

        /**
         * 曝光录制语音页
         */
        val IMP_VOICE_REC_PAGE = "imp_voice_record_page"

        /**
         * 曝光上传语音页
         */
        val IMP_VOICE_UPLOAD_PAGE = "imp_voice_upload_page"

        /**
         * 曝光上传头像页
         */
        val IMP_PROFILE_PIC_PAGE = "imp_profile_picture_page"
        val IMP_HOME_FIRST_RECOMMEND_GUIDE = "imp_home_first_recommend_guide" //曝光首页遮罩引导
        val IMP_SPLASH_PAGE = "imp_splash_page"
        val IMP_START_PAGE = "imp_start_page"
        val IMP_LOGIN_PAGE = "imp_login_page"
        val IMP_CREATE_W_ZONE_PAGE = "imp_create_w_zone_page"
        val IMP_UPCOMING_IN_W_ZONE = "imp_upcoming_in_w_zone" //曝光满天星
        val IMP_HOME_TAB = "imp_home_tab"
        val IMP_MOMENT_TAB = "imp_moment_tab" //点击到动态tab
        /**
         * Despite the PAGE in the constant's name, the value sent ends in _tab.
         */
        val IMP_REPLAYS_PAGE = "imp_replays_tab" //曝光录音棚
        val IMP_REPLAYS_DETAILS_PAGE = "imp_replays_details_page" //曝光录音棚详情页
        /**
         * This is the only const val among the imp_ keys. It is a different key from the
         * imp_s_zone_page value on the next line.
         */
        const val IMP_S_ZONE = "imp_s_zone"
        val IMP_S_ZONE_PAGE = "imp_s_zone_page" //曝光s-zone
        val IMP_S_ZONE_TAB = "imp_s_zone_tab" //点击 tab-s-zone
        val IMP_S_ZONE_DETAILS_PAGE = "imp_s_zone_details_page" //曝光s-zone详情页

        /**
         * 曝光登录页隐私协议弹窗
         */
        val IMP_PRIVACY_WINDOW_IN_LOGIN_PAGE = "imp_privacy_window_in_login_page"

        /**
         * 曝光 vip
         */
        val IMP_VIP_PAGE = "imp_vip_buy_page"

        //曝光会员中心
        val IMP_VIP_CENTER_PAGE = "imp_vip_center_page"

        //退出会员中心
        val QUIT_CHANGE_VIP_PAGE = "quit_change_vip_page"

        /**
         * This run is all const val, so these keys can serve as compile-time constants, for
         * example as when-branch labels.
         */
        const val ANSWER_IN_TEST_PAGE = "answer_in_test_page" //测试页回答问题
        const val CLICK_LOGIN_PAGE = "click_login_page" //点击登录
        const val CLICK_PRIVACY_IN_LOGIN_PAGE = "click_privacy_in_login_page" //点击登录页隐私协议
        const val CLICK_BUTTON_IN_START_PAGE = "click_button_in_start_page" //点击开始页按钮（进入测试页）
        const val INPUT_TITLE = "input_title" //录制语音填写标题
        const val CHOOSE_IMAGE = "choose_image" //录制语音选择文件
        const val PLAYBACK = "playback" //播放录制语音
        const val CLICK_BUY = "click_buy_button" //点击购买vip
        const val BUY_SUCCESS = "buy_success" //购买成功
        const val BUY_FAIL = "buy_fail" //购买失败
        /**
         * Holds the same string as VERIFICATION_CODE_ERROR_IN_PHONE_LOGIN_PAGE further down, so an
         * event logged under either name is identical downstream.
         */
        const val VERIFICATION_CODE_ERROR_IN_LOGIN = "verification_code_error_in_phone_login_page" //验证码出错
        const val REQUEST_LOGIN_SUCCESS = "request_login_success" //请求登录成功

        /**
         * 主页请求成功
         */
        val REQ_SUCCESS_HOME_PAGE = "req_success_home_page"

        /**
         * 动态请求成功
         */
        val REQ_SUCCESS_DYNAMIC_PAGE = "req_success_moment"

        /**
         * 录音请求成功
         */
        val REQ_SUCCESS_REPLAYS_PAGE = "req_success_replays_page"

        /**
         * ZONE请求成功
         */
        val REQ_SUCCESS_S_ZONE_PAGE = "req_success_s_zone_page"

        /**
         * By its comment, one key covers several kinds of content, so the kind is not part of the
         * event name.
         */
        const val POST_SUCCESS = "post_success" //发布内容(动态/问答/专栏)成功


        val CLICK_HOME_FIRST_RECOMMEND_GUIDE = "click_home_first_recommend_guide"
        /**
         * The value spells out voice_record_page where the constant only says VP.
         */
        val CLICK_VOICE_BUTTON_IN_VP = "click_voice_button_in_voice_record_page"

        /**
         * 头像－图片－点击换一张
         */
        val CLICK_PIC_IN_AVATAR_PAGE = "click_pic_in_profile_pitcure_page"

        /**
         * 头像－图片－点击“重录语音
         */
        val CLICK_RE_RECORD_IN_PICTURE_PAGE =
            "click_re_record_in_profile_pitcure_page"

        /**
         * 头像－图片－点击“查看语音文件”
         */
        val CLICK_CHECK_VOICE_IN_PROFILE = "click_check_voice_in_profile_picture_page"

        /**
         * 点击调用麦克风-自定义权限弹窗
         */
        val CLICK_MIC_CUSTOM_PERMISSION = "click_mic_custom_permission"

        /**
         * 点击调用麦克风-系统权限弹窗
         */
        val CLICK_MIC_SYSTEM_PERMISSION = "click_mic_system_permission"

        /**
         * Like the following keys, this constant shares its value's wording apart from case,
         * except where the value shortens UPCOMMING to upcoming.
         */
        val CLICK_INVITATION = "click_invitation"
        val CLICK_W_ZONE_CARD = "click_w_zone_card"
        val CLICK_UPCOMMING_CARD = "click_upcoming_card"
        val CLICK_UPCOMMING_CARD_BOOKING = "click_upcoming_card_booking"
        val CLICK_DAILY_SENTENCE = "click_daily_sentence" //点击每日一句
        val CLICK_MOMENT_CARD = "click_moment_card" //点击动态卡片

        //点击消息推送
        val CLICK_IN_NOTI_CENTER = "click_in_notification_page"

        //个人页-编辑
        val CLICK_PERSONAL_EDIT = "click_personal_change_in_personal_page"

        //个人页-编辑-完成
        val CLICK_FINISH_EDIT = "finish_personal_change_in_personal_page"

        //个人页-设置
        val CLICK_SETTINGS_IN_PERSONAL_PAGE = "click_set_in_personal_page"

        //用户页-粉丝数
        val CLICK_FOLLOW_BTN_IN_USER_PAGE = "click_follows_in_personal_page"

        //用户页-关注数
        val CLICK_FANS_BTN_IN_USER_PAGE = "click_fans_in_personal_page"

        //他人页-粉丝数
        val CLICK_FOLLOW_IN_OTHER_PAGE = "click_fans_in_other_page"

        //他人页-关注数
        val CLICK_FANS_IN_OTHER_PAGE = "click_follows_in_other_page"

        //个人资料页点击播客
        val CLICK_BTN_MY_WZONE = "click_w_zone_of_my_in_personal_page"

        //他人资料页点击播客
        val CLICK_BTN_HIS_WZONE = "click_w_zone_of_him_in_other_page"

        //个人资料页提前预约
        val CLICK_BTN_MY_PRE_WZONE = "click_w_zone_of_booking_in_personal_page"

        /**
         * This tap key and the next one separate the user's own page from another user's page only
         * by the suffix of the value.
         */
        val CLICK_BTN_TAB = "click_tab_in_personal_page"
        val CLICK_BTN_TAB_OTHER = "click_tab_in_other_page"
        val CLICK_BTN_HIS_VOICE = "click_voice_in_other_page"
        val CLICK_BTN_MY_VOICE = "click_voice_in_my_page"

        /**
         * 点击编辑我的动态
         */
        val CLICK_EDIT_MY_MOMENT = "click_edit_my_moment"

        /**
         * 点击发送动态
         */
        val CLICK_EDIT_SEND_MOMENT = "click_edit_send_moment"

        /**
         * 点击取消编辑动态
         */
        val CLICK_EDIT_CANCEL_MOMENT = "click_edit_cancel_moment"

        /**
         * 点击首页录音卡片
         */
        val CLICK_REPLAYS_CARD_INHOME = "click_replays_card_inHome"

        /**
         * 点击录音页-录音卡片
         */
        val CLICK_REPLAYS_CARD = "click_replays_card"

        /**
         * 点击录音页-录音卡片-更多
         */
        val CLICK_REPLAYS_CARD_MORE = "click_replays_card_more"

        /**
         * These keys keep a mixed-case inHome in the value, so the exact case has to match in any
         * lookup.
         */
        val CLICK_S_ZONE_CARD_INHOME = "click_s_zone_card_inHome"
        val CLICK_S_ZONE_CARD_MORE = "click_s_zone_card_more"
        val CLICK_CREATE = "click_create" //点击+
        val CLICK_CREATE_SUCCESS = "click_create_success" //点击发布（创建主题和提前预约）
        val CLICK_S_ZONE_CARD_IN_PERSONAL_PAGE = "click_s_zone_card_in_personal_page"
        val CLICK_S_ZONE_CARD_IN_OTHER_PAGE = "click_s_zone_card_in_other_page"
        val CLICK_S_ZONE_CARD_MORE_IN_PERSONAL_PAGE =
            "click_s_zone_card_more_in_personal_page"  //我的资料页，点击更多
        val CLICK_S_ZONE_CARD_MORE_IN_OTHER_PAGE =
            "click_s_zone_card_more_in_other_page"  //他人资料页，点击更多
        val CLICK_S_ZONE_CARD = "click_s_zone_card" //点击S-Zone页卡片

        /**
         * 结束 S-zone
         */
        val END_SZONE = "end_s_zone"//结束 S-zone

        /**
         * 手机登录验证码成功
         */
        val VERI_CODE_PHONE_LOGIN = "verification_code_success_in_phone_login_page"

        /**
         * Judging by their names, these two keys count repeated attempts, but they carry no number
         * themselves; any count would have to travel elsewhere with the event.
         */
        val CHANGE_VOICE_RECORD_TIMES = "change_voice_record_times"

        val CHANGE_PROFILE_PIC_TIMES = "change_profile_picture_times"
        /**
         * The exposure_ keys mark cards scrolled into view, unlike the imp_ keys, which mark whole
         * pages or tabs.
         */
        val EXPOSURE_W_ZONE_CARD = "exposure_w_zone_card"
        val EXPOSURE_UPCOMMING_CARD = "exposure_upcoming_card"
        val EXPOSURE_MOMENT_CARD = "exposure_moment_card"//首页卡片
        val EXPOSURE_MOMENT_EDIT_PAGE = "exposure_moment_edit_page"//动态编辑页卡片
        val EXPOSURE_REPLAYS_CARD_INHOME = "exposure_replays_card_inHome"
        val EXPOSURE_REPLAYS_CARD = "exposure_replays_card"
        val EXPOSURE_S_ZONE_CARD_INHOME = "exposure_s_zone_card_inHome"
        val EXPOSURE_S_ZONE_CARD = "exposure_s_zone_card"
        /**
         * The action_ keys mark entering a live or detail screen. ACTION_PLAYBACK_RESULT uses the
         * same prefix for an outcome.
         */
        val ACTION_IN_W_ZONE = "action_in_w_zone"
        val ACTION_IN_UPCOMING_ZONE = "action_in_upcoming_zone"
        val ACTION_IN_REPLAYS_DETAILS_PAGE = "action_in_replays_details_page"//回放页进入
        val ACTION_PLAYBACK_RESULT = "action_playback_result"

        val ACTION_IN_S_ZONE_DETAILS_PAGE = "action_in_s_zone_details_page"

        //创建S-zone成功
        const val CREATE_S_ZONE_SUCCESS = "create_s_zone_success"

        /**
         * Uses a const val whose name, EDIT_SZONE, has no underscore inside SZONE, while the value
         * is written as s_zone.
         */
        const val EDIT_SZONE = "edit_s_zone"

        //倒计时点击
        const val COUNT_DOWN_IN_PHONE_LOGIN_PAGE = "countdown_in_phone_login_page"

        //手机登录-输入手机号操作
        const val ENTER_PHONE_NUMBER_IN_PHONE_LOGIN_PAGE = "enter_phone_number_in_phone_login_page"

        //完成手机号输入
        const val FINISH_PHONE_NUMBER_IN_PHONE_LOGIN_PAGE = "finish_phone_number_in_phone_login_page"

        /**
         * 曝光 vip 弹窗
         */
        const val EXOPSE_VIP_DIALOG = "expose_vip_dialog"
        /**
         * Holds the same string as EXOPSE_VIP_DIALOG just above, so either constant produces the
         * same event.
         */
        const val EXPOSE_VIP_DIALOG = "expose_vip_dialog"
        const val END_VIP_PAGE = "end_vip_page" //离开会员开通页
        const val FIRST_CONTENT_SUCCESS = "first_content_success"
        /**
         * Holds the same string as VERIFICATION_CODE_ERROR_IN_LOGIN, so the two names are
         * interchangeable at the receiving end.
         */
        const val VERIFICATION_CODE_ERROR_IN_PHONE_LOGIN_PAGE =
            "verification_code_error_in_phone_login_page"

        /**
         * The values of these two keys carry no s_zone prefix, so they cannot be told apart by
         * name from any other subscription event that uses the same strings.
         */
        const val SZONE_SUB_SUCCESS = "subscription_success"//s-zone-订阅成功
        const val SZONE_CACEL_SUB_SUCCESS = "cancel_subscription"//s-zone-取消订阅
        /**
         * The number in each retention key is the day after sign-up, from its comment: retention_2
         * for day 2 up to retention_30 for day 30. There is one constant per tracked day, so
         * adding a day means adding a constant.
         */
        const val RETENTION_2 = "retention_2"//新用户第2天留存率
        const val RETENTION_3 = "retention_3"//新用户第3天留存率
        const val RETENTION_7 = "retention_7"//新用户第7天留存率
        const val RETENTION_14 = "retention_14"//新用户第14天留存率
        const val RETENTION_30 = "retention_30"//新用户第30天留存率
    }


}
