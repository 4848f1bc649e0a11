/*
 * Holds the users invited with a code. Each user carries profile fields, invite type and status,
 * and a newUser flag that defaults to false.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class InvitedUsersBean {

    public List<InvitationUser> invitedUsers;// 成功邀请的用户列表

    public static class InvitationUser {

        public Long userId;
        public String nickname;
        public String resume;
        public String avatar;
        public String bgPic;// 用户背景图
        public int authType;
        public String gender;//0男，1女
        public int inviteType;
        public boolean newUser = false;// 为true时表示被邀请人，首次输入邀请码。新用户第一次兑换成功

        public String slothId;// 成功邀请的嘉宾才有的
        public int type;// 0->领取码 1->兑换码
        public int status;// 用户状态 1：正常 2：未启用 3、注销
        public String authDetail;// 认证信息
        public String regVoice;// 自我介绍音频
    }
}
