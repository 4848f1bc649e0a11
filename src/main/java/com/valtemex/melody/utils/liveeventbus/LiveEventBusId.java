/*
 * Holds a flat set of public String constants used as keys, loosely grouped by area: home and post
 * refreshes, room and microphone broadcasts, chat connection state, keyboard visibility, space and
 * subscription changes, and account, payment and profile updates. The class has no methods and no
 * state beyond these compile-time constants, so two uses of a key agree only when their string
 * values are equal, compared case-sensitively. Each value is a constant expression, so javac
 * copies it into every class that reads it, and changing one means recompiling all its users.
 * Every value shown is distinct from the others.
 */
package com.valtemex.melody.utils.liveeventbus;

import org.jetbrains.annotations.Nullable;

/**
 * No constructor is declared, so only the implicit public one exists; every member is static, and
 * nothing reads instance state.
 */
public class LiveEventBusId {

    /**
     * This key is separate from ADD_POST_COMMENT, whose value is the shorter "refresh_post";
     * sharing a prefix links nothing, because equality is on the whole string.
     */
    public static final String REFRESH_POST_SUCCESS = "refresh_post_success";
    /**
     * REFRESH_HOME_DATA, REFRESH_HOME_RECOMMEND and REFRESH_HOME_ITEM_BOOKING are three separate
     * keys, so handling one does not handle the others.
     */
    public static final String REFRESH_HOME_DATA = "refresh_home_data";

    @Nullable
    public static final String RED_DOT_REFRESH = "RED_DOT_REFRESH";
    /**
     * Distinct from SUBSCRIBE_COLUMN_OR_NOT and SUBSCRIBE_COLUMN_OR_NOT_FOR_COLUMN_PAGE, whose
     * shared description hides that their values differ ("subscribe_column_or_not" and
     * "subscribe_column_or_not_page"), so they are two keys, not one.
     */
    public static final String SUBSCRIBE_COLUMN = "subscribe_column";

    /**
     * 订阅/取消订阅 8topic 事件
     */
    public static final String SUBSCRIBE_COLUMN_OR_NOT = "subscribe_column_or_not";
    /**
     * 订阅/取消订阅 8topic 事件
     */
    public static final String SUBSCRIBE_COLUMN_OR_NOT_FOR_COLUMN_PAGE = "subscribe_column_or_not_page";

    /**
     * 对Post 或者 comment进行点赞 事件
     */
    public static final String POST_OR_COMMENT_LIKE = "post_or_comment_like";

    @Nullable
    public static final String REFRESH_DYNAMIC_LIST = "refresh_dynamic_list";

    public static final String REFRESH_HOME_RECOMMEND = "refresh_home_recommend";

    /**
     * The value is upper-case like the field name, unlike the lower-case keys above; since
     * comparison is case-sensitive, "on_ai_point_changed" would be a different key.
     */
    @Nullable
    public static final String ON_AI_POINT_CHANGED = "ON_AI_POINT_CHANGED";

    public static final String REFRESH_HOME_ITEM_BOOKING = "refresh_home_item_booking";

    @Nullable
    public static final String UPDATE_HOT_SCORE = "update_hot_score";

    /**
     * CALLBACK_PAY_RESULT, KEY_PAY_BUY_COIN_SUCCESS and KEY_INDIPENDEDT_PAY_SUCCESS are three
     * unrelated strings, each matched on its own.
     */
    @Nullable
    public static final String CALLBACK_PAY_RESULT = "CALLBACK_PAY_RESULT";

    @Nullable
    public static final String NO_ALLOW_3D_SCROLL = "NO_ALLOW_3D_SCROLL";


    /**
     * From here to ALL_NOTIFICATION the values are lower-case and often differ from the field
     * name; for example, INVITE_GUEST holds "invite_to_be_guest" and INVITE_BROADCAST holds
     * "host_invite_broadcast". Match raw strings against the value, not the name.
     */
    public static final String REFRESH_SPEAKER_LIST = "refresh_speaker_list";

    /**
     * 被邀请上麦广播
     */
    public static final String INVITE_GUEST = "invite_to_be_guest";

    public static final String KICK_OUT_OF_ROOM = "kick_out_of_room";

    public static final String NEW_USER_JOINED = "new_user_joined";

    /**
     * 广播状态广播
     */
    public static final String END_BROADCAST = "end_broadcast";

    /**
     * 广播消息广播
     */
    public static final String BOOKING_BROADCAST = "booking_broadcast";
    public static final String MUTE_USER = "mute_user";
    public static final String BROADCAST_IS_STARTING = "broadcast_is_starting";

    /**
     * 收到主持人听众下麦广播
     */
    public static final String OFFMIC_BROADCAST = "offmic_broadcast";

    /**
     * 自己下麦的广播
     */
    public static final String OFFMIC_SELF = "offmic_self";



    /**
     * 听众举手广播
     */
    public static final String LISTENER_HANDS_UP = "listener_hands_up";

    /**
     * 主持人主动邀请听众广播
     */
    public static final String INVITE_BROADCAST = "host_invite_broadcast";

    /**
     * 听众接受邀请广播
     */
    public static final String ACCEPT_BROADCAST = "listener_accept_broadcast";

    /**
     * 拒绝上麦
     */
    public static final String REFUSE_BROADCAST = "listener_refuse_broadcast";

    /**
     * 放弃举手事件活动
     */
    public static final String LISTENER_HANDS_DOWN = "listener_hands_down";
    /**
     * room in room out
     */
    public static final String ROOM_NOTIFICATION = "room_notification";

    /**
     * 聊天室广播
     */
    public static final String ALL_NOTIFICATION = "all_notification";


    public static final String REFRESH_OUTSIDE_MUSIC_LIST = "refresh_outside_music_list";

    /**
     * 广播上线事件
     */
    public static final String BROADCAST_ONLINE = "broadcast_online";

    /**
     * 广播下线事件
     */
    public static final String BROADCAST_OFFLINE = "broadcast_offline";

    /**
     * 客态提及事件
     */
    public static final String MENTION_USER = "mention_user";

    public static final String ENTER_ROOM = "enter_room";

    /**
     * im connected
     */
    public static final String EM_CHAT_NETWORK_CONNECTED = "em_chat_network_connected";
    /**
     * im disconnected
     */
    public static final String EM_CHAT_NETWORK_DISCONNECTED = "em_chat_network_disconnected";


    /**
     * Showing and hiding the keyboard use two separate keys rather than one key with a flag, so
     * handling both states means handling both keys.
     */
    public static final String SHOW_KEYBOARD = "show_keyboard";
    public static final String HIDE_KEYBOARD = "hide_keyboard";


    public static final String ON_MY_SZONE_TIME_CHOOSE_SHOW = "ON_MY_SZONE_TIME_CHOOSE_SHOW";

    @Nullable
    public static final String REFRESH_SZONE_LIST = "refresh_szone_list";
    /**
     * The value "refresh_post" does not follow the field name, and it is a different key from
     * REFRESH_POST_SUCCESS ("refresh_post_success").
     */
    public static final String ADD_POST_COMMENT = "refresh_post";
    /**
     * POST_LIKE, POST_OR_COMMENT_LIKE and KEY_ON_LIKE_CHANGED hold three different strings, so
     * each one is matched on its own.
     */
    @Nullable
    public static final String POST_LIKE = "post_like";

    /**
     * Unfollowing has its own key, separate from FOLLOW_USER ("follow_user"), rather than sharing
     * one key with a flag.
     */
    public static final String UNFOLLOW_USER = "unfollow_user";

    public static final String SZONE_SEND_POST = "szone_send_post";
    public static final String SZONE_DELETE_POST = "szone_delete_post";

    /**
     * ON_USER_SUB_SZONE, ON_SZONE_CANCEL_SUB and ON_SZONE_SUBSCRIBE are three distinct upper-case
     * keys despite their overlapping names.
     */
    @Nullable
    public static final String ON_USER_SUB_SZONE = "ON_USER_SUB_SZONE";



    @Nullable
    public static final String ON_SZONE_CANCEL_SUB = "ON_SZONE_CANCEL_SUB";

    @Nullable
    public static final String ON_SZONE_SUBSCRIBE = "ON_SZONE_SUBSCRIBE";


    public static final String REFRESH_SZONE_INFO = "refresh_szone_info";


    /**
     * The value mixes cases ("hide_search_ANIM"); an all-lower or all-upper spelling would not be
     * equal to it.
     */
    @Nullable
    public static final String HIDE_SEARCH_ANIM = "hide_search_ANIM";


    @Nullable
    public static final String SHOW_CREATE_TRANSITION = "SHOW_CREATE_TRANSITION";


    @Nullable
    public static final String ON_GET_COMMENT_ID = "ON_GET_COMMENT_ID";

    @Nullable
    public static final String ON_GET_POST_ID = "ON_GET_POST_ID";

    @Nullable
    public static final String DETAIL_PAGE_SCROLL = "detail_page_scroll";

    @Nullable
    public static final String PASSWORD_SETTLED  = "PASSWORD_SETTLED";
    /**
     * The value is "KEY_SHOW_RED_DOT", shorter than the field name, and it is distinct from
     * RED_DOT_REFRESH and KEY_CMD_RED_DOT_COMING.
     */
    @Nullable
    public static final String KEY_SHOW_UPDATE_RED_DOT = "KEY_SHOW_RED_DOT";
    @Nullable
    public static final String KEY_QUERY_TIME = "KEY_QUERY_TIME";
    @Nullable
    public static final String KEY_LOGOUT_CURRENT_ACCOUNT = "KEY_LOGOUT_CURRENT_ACCOUNT";
    @Nullable
    public static final String KEY_JUST_REFRESH_LOCAL_USER = "KEY_JUST_REFRESH_LOCAL_USER";


    @Nullable
    public static final String ON_SEX_SHIELD = "ON_SEX_SHIELD";

    @Nullable
    public static final String ON_REFRESH_SUB_LIST = "ON_REFRESH_SUB_LIST";

    @Nullable
    public static final String ON_REFRESH_PRIVACY_LIST = "ON_REFRESH_PRIVACY_LIST";

    /**
     * The value is "ON_UI_CHANGED", not the field name, so searching for "ON_TAG_ORDER_CHANGED" as
     * a string will not find its uses by value.
     */
    @Nullable
    public static final String ON_TAG_ORDER_CHANGED = "ON_UI_CHANGED";

    @Nullable
    public static final String FOLLOW_USER = "follow_user";

    @Nullable
    public static final String KEY_RECREATE_ACTIVITY = "KEY_RECREATE_ACTIVITY";


    @Nullable
    public static final String ON_USER_INFO_EDITED = "ON_USER_INFO_EDITED";




    @Nullable
    public static final String ON_NOTIFICATION_ITEM_CLICK = "ON_NOTIFICATION_ITEM_CLICK";

    @Nullable
    public static final String ON_PV_BANNED = "ON_PV_BANNED";

    /**
     * The value "KEY_REFRESH_USER_DATA" drops the SETTING part of the field name.
     */
    @Nullable
    public static final String KEY_REFRESH_USER_SETTING_DATA = "KEY_REFRESH_USER_DATA";

    @Nullable
    public static final String BLOCK_SOME_ONE = "BLOCK_SOME_ONE";


    @Nullable
    public static final String ON_REFRESH_BLACK_STATUS = "ON_REFRESH_BLACK_STATUS";

    @Nullable
    public static final String KEY_ON_LIKE_CHANGED = "KEY_ON_LIKE_CHANGED";

    @Nullable
    public static final String KEY_REFRESH_USER_PAY_INFO = "KEY_REFRESH_USER_PAY_INFO";
    @Nullable
    public static final String KEY_PAY_BUY_COIN_SUCCESS = "KEY_PAY_BUY_COIN_SUCCESS";
    @Nullable
    public static final String KEY_REFRESH_BY_DRESS = "KEY_REFRESH_BY_DRESS";


    @Nullable
    public static final String KEY_TAG_CHANGED = "KEY_TAG_CHANGED";

    /**
     * The value is "KEY_ON_TOP_MAKED", which differs from the field name.
     */
    @Nullable
    public static final String KEY_ON_TOP_CHANGED = "KEY_ON_TOP_MAKED";

    @Nullable
    public static final String KEY_ON_TAG_DEL = "KEY_ON_TAG_DEL";

    @Nullable
    public static final String CREATE_SPACE = "CREATE_SPACE";

    @Nullable
    public static final String ON_MY_SZONE_KEY_SHOW = "ON_MY_SZONE_KEY_SHOW";

    @Nullable
    public static final String AI_REFRESH = "AI_REFRESH";

    @Nullable
    public static final String AI_COMMENT_REFRESH = "AI_COMMENT_REFRESH";

    @Nullable
    public static final String ON_PRIVACY_CHANGED = "ON_PRIVACY_CHANGED";

    @Nullable
    public static final String KEY_INDIPENDEDT_PAY_SUCCESS = "KEY_INDIPENDEDT_PAY_SUCCESS";

    @Nullable
    public static final String KEY_REFRESH_VERIFY_STATUS = "KEY_REFRESH_VERIFY_STATUS";

    public static final String REFRESH_USER_PROFILE = "refresh_user_profile";


    public static final String REFRESH_USER_COLOR = "refresh_user_color";



    @Nullable
    public static final String KEY_FONT_CHOOSE = "KEY_FONT_CHOOSE";

    @Nullable
    public static final String KEY_CANCEL_OTHER_SUB  = "KEY_CANCEL_OTHER_SUB";

    @Nullable
    public static final String KEY_BIND_INVITE_CODE = "KEY_BIND_INVITE_CODE";

    @Nullable
    public static final String KEY_CMD_RED_DOT_COMING = "KEY_CMD_RED_DOT_COMING";

    @Nullable
    public static final String KEY_MAIN_PAGE_INDEX = "KEY_MAIN_PAGE_INDEX";

    @Nullable
    public static final String KEY_REFRESH_MEMBER_STATUS = "KEY_REFRESH_MEMBER_STATUS";

    public static final String KEY_REFRESH_BY_BUY = "KEY_REFRESH_BY_BUY";

    @Nullable
    public static final String KEY_REFRESH_AVATAR_FRAME = "KEY_REFRESH_AVATAR_FRAME";

    @Nullable
    public static final String ON_TIMING_MESSAGE_RECEIVE = "ON_TIMING_MESSAGE_RECEIVE";

    @Nullable
    public static final String HANDLE_REPLAY_MORE = "handle_replay_more";

}
