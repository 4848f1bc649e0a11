/*
 * Maps a login response: a status, a token and a profile keyed by the JSON names given in
 * SerializedName. ProfileBean.toUserInfo copies the profile into a new UserInfo. It also builds a
 * fresh SzoneDetailBean holding the space id and main colour. Profile fields not copied there,
 * such as nickName and photo, are dropped by that conversion.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.account.UserInfo;

import com.google.gson.annotations.SerializedName;

public class LoginModel {

    /**
     * status : 2
     * profile : {"nickName":"","nickname":"","avatar":"","gender":0,"userId":10010,"slothId":"","spaceId": 0}
     */

    @SerializedName("status")
    public Integer status;
    /**
     * Read from the JSON key "token".
     */
    @SerializedName("token")
    public String token;
    @SerializedName("profile")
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

        @SerializedName("nickName")
        public String nickName;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("gender")
        public Integer gender;
        @SerializedName("userId")
        public long userId;
        @SerializedName("slothId")
        public String slothId;
        @SerializedName("spaceId")
        public long spaceId;
        @SerializedName("photo")
        public String photo;
        @SerializedName("mainColor")
        public int mainColor;


        /**
         * Uses nickname, not nickName, and ignores photo. The space object is always created here,
         * even when spaceId is 0.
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
            // The colour goes through setMainColor rather than a plain field write.
            userInfo.space.setMainColor(mainColor);

            return userInfo;
        }
    }
}
