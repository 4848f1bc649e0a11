/*
 * Holds a list of chat messages and turns one message into a CommentItem. toComments takes every
 * value from the content string, which it JSON-unescapes and parses as an object. The message's
 * own avatar, nickname, gender and other fields are not used for the item.
 */
package com.valtemex.melody.api.restapi.model;

import app.detail.net.CommentItem;

import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONObject;

import org.apache.commons.lang3.StringEscapeUtils;

public class ChatMessageListBean {
    public List<MessagesBean> messages;

    public static class MessagesBean {

        public String avatar;
        public String content;
        public int gender;
        public long id;
        public int image;
        public boolean newUser;
        public String nickname;
        public int role;
        public String sendTime;
        public long userId;

        /**
         * Returns null instead of throwing when content cannot be parsed, so callers must handle
         * null.
         */
        @Nullable
        public CommentItem toComments() {
            try {
                CommentItem item = new CommentItem();
                // Unescaping comes first, so a content such as {\"txt\":\"hi\"} with escaped
                // quotes parses as an object whose txt is hi.
                JSONObject jsonObject = new JSONObject(StringEscapeUtils.unescapeJson(content));
                // The opt getters fall back to an empty string, 0 or false for a missing key, so
                // no value taken from the JSON is null.
                String avatar = jsonObject.optString("avatar");
                long uid = jsonObject.optLong("userId");
                String userName = jsonObject.optString("userName");
                String txt = jsonObject.optString("txt");
                int role = jsonObject.optInt("role");
                int gender = jsonObject.optInt("gender");
                String image = jsonObject.optString("image");
                boolean newUser = jsonObject.optBoolean("newUser");

                item.setAvatar(avatar);
                item.setUserId(uid);
                item.setUserName(userName);
                item.setRole(role);
                item.setGender(gender);
                item.setText(txt);
                item.setImage(image);
                item.setNewUser(newUser);

                return item;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
