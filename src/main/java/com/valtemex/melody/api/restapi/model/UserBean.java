/*
 * Holds a user's profile, an optional nested space detail and avatar-frame color data. It can
 * serialize itself to JSON with Gson or copy a subset of fields into UserInfo.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.account.UserInfo;

import com.google.gson.Gson;

public class UserBean {
    // 用户id
    public long userId;
    // 头像地址
    public String avatar;
    // slot 空间号
    public String slothId;
    //头像颜色框
    public String avatarFrame;
    // 昵称
    public String nickname;
    /**性别*/
    public int gender;
    /**是否是新注册用户*/
    public boolean newUser;
    public Integer role;
    // 个人简介
    public String resume;
    public int authType;
    // 空间信息
    public SzoneDetailBean space;
    //头像框颜色值
    public int colorValue;
    //头像框名字
    public String colorName;

    /**
     * Serializes every field, including the nested space bean, through a new Gson instance. By
     * Gson's default behavior, null fields are omitted from the output.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Sets only the id, nickname, avatar, role and gender; every other field keeps its default of
     * 0, false or null.
     */
    public UserBean(long userId, String nickname, String avatar, Integer role, int gender) {
        this.userId = userId;
        this.nickname = nickname;
        this.avatar = avatar;
        this.role = role;
        this.gender = gender;
    }

    public UserBean() {
    }

    /**
     * Copies nine fields into a new UserInfo. slothId, avatarFrame, resume and space are not
     * carried over.
     */
    public UserInfo toUserInfo() {
        UserInfo user = new UserInfo();
        user.userId = userId;
        user.gender = gender;
        user.nickname = nickname;
        user.newUser = newUser;
        user.role = role;
        user.avatar = avatar;
        user.authType = authType;
        user.colorValue = colorValue;
        user.colorName = colorName;

        return user;
    }
}
