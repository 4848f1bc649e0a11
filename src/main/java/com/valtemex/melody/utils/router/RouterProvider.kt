/*
 * Holds page path strings as compile-time constants in a companion object, so callers name each
 * path instead of repeating its literal.
 */
package com.valtemex.melody.utils.router

class RouterProvider {
    companion object {
        //启动页引导界面
        const val SPLASH_GUIDE = "/app/splash/guide"

        //主页
        const val HOME_MAIN = "/app/home/main"
        /**
         * Each value has the same three-segment /app/group/page form as every other constant here.
         */
        const val USER_USER = "/app/user/user"
        const val DETAIL_DETAIL = "/app/detail/detail"

        //创建直播导航
        const val CREATE_LIVING_ROOM = "/app/create/createLiving"

        //多图选择界面
        const val MULTI_PICTURE = "/app/multi/picture"

        //分享码输入
        const val NEW_SHARE_CODE = "/app/input/code"

        //支付
        //金币充值页面
        const val PAY_PAGE = "/app/pay/bonus"

        //邀请码输入
        const val NEW_INVITE_CODE = "/app/invite/new"

        //消费充值记录
        const val PAY_HISTORY_LIST = "/app/pay/history"
    }
}
