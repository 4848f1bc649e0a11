package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.account.UserInfo;

import f.l.c.z.c_2;

public class LoginModel {

    /**
     * status : 2
     * profile : {"nickName":"","nickname":"","avatar":"","gender":0,"userId":10010,"slothId":"","spaceId": 0}
     */

    @c_2("status")
    public Integer status;
    @c_2("token")
    public String token;
    @c_2("profile")
    public ProfileBean profile;

    public static class ProfileBean {
        /**
         * nickName :
         * nickname :
         * avatar :
         * gender : 0
         * userId : 10010
         * slothId :
         * spaceId :
         */

        @c_2("nickName")
        public String nickName;
        @c_2("nickname")
        public String nickname;
        @c_2("avatar")
        public String avatar;
        @c_2("gender")
        public Integer gender;
        @c_2("userId")
        public long userId;
        @c_2("slothId")
        public String slothId;
        @c_2("spaceId")
        public long spaceId;
        @c_2("photo")
        public String photo;
        @c_2("mainColor")
        public int mainColor;


        /**
         * Only nickname is copied; nickName is not used here. space is always a new
         * SzoneDetailBean carrying spaceId and mainColor, so it is non-null after this call.
         */
        public UserInfo toUserInfo() {
            UserInfo userInfo = new UserInfo();
            userInfo.userId = userId;
            userInfo.slothId = slothId;
            userInfo.gender = gender;
            userInfo.nickname = nickname;
            userInfo.avatar = avatar;
            userInfo.space = new SzoneDetailBean();
            userInfo.space.id = spaceId;
            userInfo.space.setMainColor(mainColor);

            return userInfo;
        }
    }
}
