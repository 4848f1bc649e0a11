/*
 * Describes a speaker that can be passed between Android components as a Parcelable or converted
 * into the app's UserInfo. writeToParcel and the Parcel constructor must handle the fields in the
 * same order. CREATOR lets the platform rebuild instances and arrays from a parcel.
 */
package com.valtemex.melody.api.restapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valtemex.melody.account.UserInfo;

public class SpeakersBean implements Parcelable {

    public long userId;
    public int gender;
    public String nickname;
    public String avatar;
    public Integer role;
    public boolean newUser;
    public Long rtcUid;

    public String colorName;
    public int colorValue;

    public SpeakersBean(){

    }

    /**
     * Builds a new UserInfo with a new ExtBean that holds rtcUid, so ext is present even when
     * rtcUid is null.
     */
    public UserInfo toUserInfo(){
        UserInfo speaker = new UserInfo();

        speaker.userId = this.userId;
        speaker.nickname = this.nickname;
        speaker.gender = this.gender;
        speaker.avatar = this.avatar;
        speaker.role = this.role;
        speaker.newUser = newUser;
        speaker.ext = new UserInfo.ExtBean();
        speaker.ext.rtcUid = this.rtcUid;

        speaker.colorValue = this.colorValue;
        speaker.colorName = this.colorName;

        return speaker;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeInt(this.gender);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        // Boxed fields get a presence byte first: a null role writes only 0, while role 3 writes 1
        // and then the int 3.
        if (this.role == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.role);
        }
        if (this.rtcUid == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.rtcUid);
        }
        dest.writeString(this.colorName);
        dest.writeInt(this.colorValue);
        // newUser goes last as a single byte, so a new field must be added at the same position
        // here and in the reading constructor.
        dest.writeByte(this.newUser ? (byte) 1 : (byte) 0);

    }

    /**
     * Reads in the same order as writeToParcel; a mismatch would shift every later value.
     */
    public SpeakersBean(Parcel in) {
        this.userId = in.readLong();
        this.gender = in.readInt();
        this.nickname = in.readString();
        this.avatar = in.readString();
        if (in.readByte() == 0) {
            this.role = null;
        } else {
            this.role = in.readInt();
        }
        if (in.readByte() == 0) {
            this.rtcUid = null;
        } else {
            this.rtcUid = in.readLong();
        }
        this.colorName = in.readString();
        this.colorValue = in.readInt();
        // Any nonzero byte reads back as true.
        this.newUser = in.readByte() != 0;
    }

    public static final Creator<SpeakersBean> CREATOR = new Creator<SpeakersBean>() {
        @Override
        public SpeakersBean createFromParcel(Parcel source) {
            return new SpeakersBean(source);
        }

        @Override
        public SpeakersBean[] newArray(int size) {
            return new SpeakersBean[size];
        }
    };
}
