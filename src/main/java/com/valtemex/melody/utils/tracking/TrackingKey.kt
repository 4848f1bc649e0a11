/*
 * Holds the string keys that label tracking data, kept as read-only properties on the companion
 * object so code reaches them as TrackingKey.IS_VIP without an instance. They are plain val rather
 * than const val. Java code therefore reads them through the companion's getters, and they cannot
 * serve as compile-time constants or annotation arguments.
 */
package com.valtemex.melody.utils.tracking

class TrackingKey {
    companion object {
        /**
         * Values mix upper case, snake_case and camelCase, and nothing here normalizes them, so
         * each key string is used exactly as spelled.
         */
        val IS_VIP = "IS_VIP"  //　是否是VIP

        val ACTIVE_TIME = "active_time"  //　每次启动的时间

        val TITLE = "title"   //    标题

        val USER_NAME = "user_name"   //   用户昵称

        val CLICK_TYPE = "click_type"  //  点击类型

        val ROLE = "role" // 角色

        val GENDER = "gender" // 性别

        val MODEL = "model" // 设备信息

        val OS = "os" // 操作系统信息

        val MANUFACTURER = "manufacturer" // 设备信息

        val VERSION = "app_version"  // app 版本信息

        val CHANNELSL = "channelSL"   //   渠道名字

        val IS_PURCHASE = "isPurchase" // 是否已经支持过

        val IS_PURCHASE_EX_365 = "isPurchaseEx365" // 是否已经除去365支持过

        val INVITION_ID = "invition_id"  // 分享用户id

        val DAILY_LAUNCH_SOURCE = "daily_launch_source" // 每天启动渠道埋点信息

        val FIRST_ENTER = "first_enter"  // 是否首次进入

        val IS_DAILY_FIRST_ENTER = "is_daily_first_enter"  // 是否每天 第一次进入

        val TYPE  = "type"  // 用户类型

        val IS_BUY = "isBuy" // 是否购买过

        val PRICE =  "price" // 购买价格

        val FEATURES = "features"


        val MOMENT_TYPE =  "moment_type"

        val MUTE = "mute"

        val PAGE_INDEX = "page_index"

        val SEND_TEXT =  "send_text"

        val SEND_IMAGE = "send_image"

        val VIEW_LOC = "view_loc_x"

        val SCREEN_SIZE = "screen_size"

        val VIEW_ID = "view_id"


        val VIEW_PARENT = "view_parent"

        val VIEW_PARENT_CLASS = "view_parent_class"

        val VIEW_TEXT = "view_text"

        val VIEW_SRC = "view_src"


        val CLASS = "class"

        val CURRENT_ACTIVITY = "current_activity"

        val TIME = "time"

        val TOPIC = "topic"

        val HOST = "host"

        /**
         * The same string "column" is also the value of TrackingSource.COLUMN, so a key and a
         * source value can be textually equal.
         */
        val COLUMN = "column"

        val SOURCE = "source"

        val IS_OP = "isOp"

        val PLAY_TIME = "play_time"

        val PLAY_PERCENT = "play_percent"


        val ACTION = "action"

        /**
         * TIMES is a separate key from TIME; the two values differ only by a trailing s.
         */
        val TIMES= "times"

        val POSITION= "position"

        val TAB = "tab"

        val NUMBER = "number"

        val ERROR_CODE = "error_code"

        val S_ZONE = "s_zone"

        val OWNER = "owner"

        val TOTAL_TIME = "total_time"

        val RESULT = "result"

        val CLICK_SOURCE = "clickSource"

    }
}
