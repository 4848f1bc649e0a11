/*
 * Holds the nickname, content and creation time of a last post, and can pass through a Parcel. The
 * Parcel constructor reads the three fields in the order writeToParcel writes them, so both must
 * change together.
 */
package com.valtemex.melody.api.restapi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LastPost implements Parcelable {

    public String nickname;// 用户昵称
    public String content;// 主题文本内容
    public long createTime;// 创建时间，使用 Unix 时间戳

    public LastPost(){}


    /**
     * The order is nickname, content, createTime. The time is a long, so it must be read with
     * readLong.
     */
    public LastPost(Parcel in) {
        nickname = in.readString();
        content = in.readString();
        createTime = in.readLong();
    }

    /**
     * Sets all three fields directly, with no parcel involved.
     */
    public LastPost(String nickname, String content, long createTime) {
        this.nickname = nickname;
        this.content = content;
        this.createTime = createTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(content);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }



    /**
     * Android looks this field up by the name CREATOR to rebuild LastPost objects and arrays.
     */
    public static final Creator<LastPost> CREATOR = new Creator<LastPost>() {
        @Override
        public LastPost createFromParcel(Parcel in) {
            return new LastPost(in);
        }

        @Override
        public LastPost[] newArray(int size) {
            return new LastPost[size];
        }
    };
}
