/*
 * Describes a user who owns something, as plain fields that can be turned into a UserInfo or
 * passed between Android components as a Parcel. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, since Parcel data carries no field names and is read
 * back purely by position.
 */
package com.valtemex.melody.api.restapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valtemex.melody.account.UserInfo;
import com.valtemex.melody.account.VipInfo;

/**
 * 主人
 */
public class Owner implements Parcelable {
    public long userId;
    public String nickname;
    public String avatar;
    public int role;
    public String rtmUid;
    public long rtcUid;
    public String resume;
    public int gender;
    public String slothId;
    public String colorName;
    public int colorValue;
    /**黑名单*/
    public boolean inBlacklist;

    public int vipLevel;
    public String avatarFrame;
    public int authType;
    /**
     * Copies a subset of the fields into a fresh UserInfo: rtcUid goes into a new nested ExtBean,
     * vipLevel becomes the level of a new VipInfo, and the avatar frame string is wrapped in an
     * AvatarFrameBean only when it is non-null, otherwise userInfo.avatarFrame is left as the new
     * UserInfo sets it.
     */
    public UserInfo toUserInfo(){
        UserInfo userInfo = new UserInfo();
        userInfo.userId = this.userId;
        userInfo.nickname = this.nickname;
        userInfo.avatar = this.avatar;
        userInfo.role = this.role;
        userInfo.gender = this.gender;
        UserInfo.ExtBean ext = new UserInfo.ExtBean();
        ext.rtcUid = this.rtcUid;
        userInfo.ext = ext;
        userInfo.colorValue = this.colorValue;
        userInfo.colorName = this.colorName;
        userInfo.authType = this.authType;
        VipInfo vip = new VipInfo();
        vip.level = this.vipLevel;
        userInfo.vip = vip;
        if(this.avatarFrame != null){
            AvatarFrameBean avatar = new AvatarFrameBean();
            avatar.image = this.avatarFrame;
            userInfo.avatarFrame = avatar;
        }
        return userInfo;
    }

    public Owner() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order; a field added here must be read at the same position in the
     * Parcel constructor, or every later read shifts onto the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeInt(this.role);
        dest.writeString(this.rtmUid);
        dest.writeLong(this.rtcUid);
        dest.writeString(this.resume);
        dest.writeInt(this.gender);
        dest.writeString(this.slothId);
        dest.writeString(colorName);
        dest.writeInt(colorValue);
        dest.writeInt(vipLevel);
        dest.writeString(avatarFrame);
        dest.writeInt(authType);
    }

    public Owner(Parcel in) {
        this.userId = in.readLong();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.role = in.readInt();
        this.rtmUid = in.readString();
        this.rtcUid = in.readLong();
        this.resume = in.readString();
        this.gender = in.readInt();
        this.slothId = in.readString();
        this.colorName = in.readString();
        this.colorValue = in.readInt();
        vipLevel = in.readInt();
        avatarFrame = in.readString();
        authType = in.readInt();
    }

    /**
     * Lets Android rebuild an Owner from a Parcel through the Parcel constructor and allocate
     * typed arrays of it.
     */
    public static final Parcelable.Creator<Owner> CREATOR = new Parcelable.Creator<Owner>() {
        @Override
        public Owner createFromParcel(Parcel source) {
            return new Owner(source);
        }

        @Override
        public Owner[] newArray(int size) {
            return new Owner[size];
        }
    };
}
