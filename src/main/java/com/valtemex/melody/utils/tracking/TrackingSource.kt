/*
 * Lists values that describe where an action came from. String labels name screens and entry
 * points, followed by Int codes FROM_HOME through FROM_STATISTICS, numbered 1 to 8.
 */
package com.valtemex.melody.utils.tracking

class TrackingSource {
    companion object {

        val SEARCH = "search"  // 搜索

        val OTHER = "other"    //  其他

        val LOGIN = "LOGIN"

        val EDIT = "EDIT"

        val UNKNOWN = "UNKNOWN"

        val MOMENT = "moment" //  首页分享
        val USER_MOMENT =  "user_moment"  // 用户页分享

        val USER_REPLAY =   "user_replay"  // 用户页回听列表

        val HOME_PAGE = "home_page" // 主页

        val COLUMN = "column"  // 专栏

        val MINI_BAR = "miniBar"  // 小喇叭

        val REPLAYS_PAGE = "replays_page" // 发现页

        val TAB = "tab"  // 标签页

        val PERSONAL_PAGE = "personal_page" // 个人页

        val OTHER_PAGE = "other_page"  //其他用户页


        /**
         * These Int codes are separate from the string labels above; no mapping between the two is
         * defined here.
         */
        val FROM_HOME = 1

        val FROM_HOME_BOTTOM = 2

        val FROM_MINE_PAGE  = 3

        val FROM_OTHER_PAGE = 4

        val FROM_SCHEME = 5

        val FROM_MY_USER_PAGE = 6

        val FROM_TAG_TOPIC = 7

        val FROM_STATISTICS = 8


    }
}
