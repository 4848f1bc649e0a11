package com.valtemex.melody.api.restapi.model

/**
 * Every flag is nullable, so null (not set) must be handled apart from false.
 */
class SettingConfig {
    var userId: Int? = null  //用户id

    //推送设置的设置项
    var subscribeNoti   //关注通知
            : Boolean? = null
    var commentNoti     //评论通知
            : Boolean? = null
    var likeNoti        //点赞通知
            : Boolean? = null
    var atNoti          //@我通知
            : Boolean? = null
    var postNoti        //发布通知
            : Boolean? = null
    var questionNoti    //提问通知
            : Boolean? = null
    var officialNoti    //官方动态通知
            : Boolean? = null


    //弹吉他等设置
    var showVoice   //许别人点歌
            : Boolean? = null
    var showTag   //显示TAG
            : Boolean? = null


    //性别屏蔽设置
    var genderShielding       //null-都不屏蔽
            : Boolean? = null
    var genderInteractShielding       //null-都不屏蔽
            : Boolean? = null
    var unfriendlyGenderShielding       //null-都不屏蔽
            : Boolean? = null
    var unfriendlyGenderInteractShielding       //null-都不屏蔽
            : Boolean? = null


    /**
     * Only null means no filtering, so a false value still filters.
     */
    var filterMale // null-不过滤 1-过滤男 0-过滤女
            : Boolean? = null



    /**
     * 专属空间设置
     * */
    var  spaceSubscribable: Boolean? = null//是否允许用户关注专属空间和空间号
    var  showSubscriberNum: Boolean? = null//是否显示专属空间关注数
    var  spacePostable: Boolean? = null//是否允许用户在专属空间发布新实体
    var  spaceLikable: Boolean? = null//是否允许专属空间点赞
    var  spaceCommentable: Boolean? = null//是否允许用户在专属空间评论
    var  spaceSharable: Boolean? = null//是否允许用户分享空间号
    var  spaceCopyable: Boolean? = null//是否允许用户复制专属空间
    var  spaceJumpable: Boolean? = null//是否允许用户跳转专属空间
    var  showPv: Boolean? = null//是否显示浏览量
    /**
     * Unlike the other space flags, this one's own comment describes access being allowed.
     */
    var  inaccessibleFromBelvaNia: Boolean? = null//是否允许被公开空间访问


}
