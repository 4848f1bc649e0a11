/*
 * Plain holder for one mentioned user; the constructor sets all four fields and checks or defaults
 * none of them.
 */
package com.valtemex.melody.api.restapi.requestbody;

public class MentionUser {
    public long id;

    public String nickname;

    public String avatar;
    public String  slothId;// 懒人号

    public MentionUser(long id, String nickname, String avatar, String slothId) {
        this.id = id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.slothId = slothId;
    }
}
