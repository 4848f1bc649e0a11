package com.valtemex.melody.api.restapi.model.detail

class JalmeRioItemBean {
    //头像 昵称 space标题 自定义点赞按钮点击
    var spaceId: Long = 0 //作品id
    var avatar: String? = null //用户头像
    var nickname: String? = null //用户昵称
    var spaceTitle: String? = null //作品标题
    /**
     * Defaults to zero, which matches no style in LocalJalmeRio.
     */
    var jalmeRio = 0 //点赞类型
}
