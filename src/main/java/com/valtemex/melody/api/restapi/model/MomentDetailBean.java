/*
 * Detail of a moment, with like state and a publisher. The publisher can be turned into a UserInfo
 * that holds only id, slothId, nickname and avatar.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.account.UserInfo;

/**
 * 帖子详情，微动态详情
 */

public class MomentDetailBean {


    /**
     * id : 1
     * content : hold us back
     * mainColor : 1
     * likeNum : 1
     * liked : false
     */

    public long id;
    public String content;
    public int mainColor;
    public int likeNum;
    public long createTime;
    /**
     * Boxed, so null can stand for an unknown like state.
     */
    public Boolean liked;
    public int ideaNum;// 目前没用来
    public PublisherBean publisher;


    public static class PublisherBean {

        public Long userId;
        public String nickname;
        public String slothId;
        public String avatar;


        /**
         * Copies only four fields. Other UserInfo fields keep their defaults.
         */
        public UserInfo toUserInfo() {
            UserInfo userInfo = new UserInfo();
            userInfo.userId = userId;
            userInfo.slothId = slothId;
            userInfo.nickname = nickname;
            userInfo.avatar = avatar;

            return userInfo;
        }
    }
}
