/*
 * List of raised-hand users with a total count. Each entry can be converted into a UserInfo.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.account.UserInfo;

import java.util.List;

public class HandUpListBean {

    public Integer totalCount;
    public List<ListBean> users;

    public static class ListBean {
        public UserBean user;
        public int fansNum;
        public boolean maleAudience;

        /**
         * Requires user to be non-null, since its fields are read directly. gender becomes 1 when
         * maleAudience is true and 0 otherwise.
         */
        public UserInfo toUserInfo() {
            UserInfo userInfo = new UserInfo();
            userInfo.userId = user.userId;
            userInfo.nickname = user.nickname;
            userInfo.resume = user.resume;
            userInfo.avatar = user.avatar;
            userInfo.fansNum = fansNum;
            userInfo.gender = maleAudience ? 1 : 0;

            return userInfo;
        }
    }
}
