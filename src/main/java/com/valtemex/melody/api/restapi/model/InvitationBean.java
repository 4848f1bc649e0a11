/*
 * Holds the valid codes, guest codes and invited users of one invitation response. Each user is a
 * flat set of profile fields.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class InvitationBean {


    public List<String> validCode;
    public List<InvitedUsersBean> invitedUsers;
    public List<String> guestValidCode;// 访客邀请码


    public static class InvitedUsersBean {

        public String nickname;
        public String resume;
        public String avatar;
        public String bgPic;// 用户背景图
        /**
         * Boxed, so it stays null when the value is not set.
         */
        public Integer authType;//0未认证，1普通认证，2普通认证+蓝v，3普通认证+红v
        public String photo;
        public Integer sex;//0男，1女
        public int role;//1普通用户，2大v，4管理，8超管
        public Long userId;
        public Integer inviteType;

        public Integer type;// 0->领取码 1->兑换码
        public String regVoice;// 音频介绍
        public String slothId;
        public String authDetail;// 认证信息
    }
}
