/*
 * Carries one avatar frame and can travel in a Parcel. writeToParcel writes image, id, owned,
 * timeLimited and vipLevel in that order, and both the Parcel constructor and readFromParcel read
 * them back in that order. isChoosed is not written, so it is false after unparceling.
 */
package com.valtemex.melody.api.restapi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AvatarFrameBean implements Parcelable {
    public String image;
    public long id;
    public boolean owned;
    public boolean timeLimited;
    public int vipLevel;
    public boolean isChoosed;

    public AvatarFrameBean() {
    }

    /**
     * Refills an existing instance in place, with the same read order as the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        image = in.readString();
        id = in.readLong();
        owned = in.readByte() != 0;
        timeLimited = in.readByte() != 0;
        vipLevel = in.readInt();
    }

    /**
     * Shows only image and id.
     */
    @Override
    public String toString() {
        return "AvatarFrameBean{" +
                "image='" + image + '\'' +
                ", id=" + id +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is written as one byte, 1 or 0, and any non-zero byte reads back as true. A new
     * field must go at the same position here and in both readers.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeLong(id);
        dest.writeByte((byte) (owned ? 1 : 0));
        dest.writeByte((byte) (timeLimited ? 1 : 0));
        dest.writeInt(vipLevel);
    }

    public AvatarFrameBean(Parcel in) {
        image = in.readString();
        id = in.readLong();
        owned = in.readByte() != 0;
        timeLimited = in.readByte() != 0;
        vipLevel = in.readInt();
    }

    public static final Creator<AvatarFrameBean> CREATOR = new Creator<AvatarFrameBean>() {
        @Override
        public AvatarFrameBean createFromParcel(Parcel in) {
            return new AvatarFrameBean(in);
        }

        @Override
        public AvatarFrameBean[] newArray(int size) {
            return new AvatarFrameBean[size];
        }
    };
}
