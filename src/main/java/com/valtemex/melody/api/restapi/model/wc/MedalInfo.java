/*
 * Holds one medal's display and progress data and moves it between Android components as a
 * Parcelable. writeToParcel, the Parcel constructor and readFromParcel share one fixed field
 * order. CREATOR hands that constructor to the framework when a parcel is unpacked.
 */
package com.valtemex.melody.api.restapi.model.wc;

import android.os.Parcel;
import android.os.Parcelable;

public class   MedalInfo implements Parcelable {
    public String name;
    public long   id;
    public String icon;
    public String description;
    public boolean acquired;
    public int     progressNum;
    public int     totalNum;
    public String  hint;
    public String  scheme;
    public long  acquiredTime;// 获取时间





    //    <----Parcelable 统一实现--->

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the contract: both readers consume the same ten values in the
        // same sequence, so a new field must go at the same position in all three methods.
        dest.writeString(this.name);
        dest.writeLong(this.id);
        dest.writeString(this.icon);
        dest.writeString(this.description);
        // The boolean goes out as one byte, 1 or 0, and is read back as true for any nonzero byte.
        dest.writeByte(this.acquired ? (byte) 1 : (byte) 0);
        dest.writeInt(this.progressNum);
        dest.writeInt(this.totalNum);
        dest.writeString(this.hint);
        dest.writeString(this.scheme);
        dest.writeLong(this.acquiredTime);
    }

    public MedalInfo() {
    }

    public MedalInfo(Parcel in) {
        this.name = in.readString();
        this.id = in.readLong();
        this.icon = in.readString();
        this.description = in.readString();
        this.acquired = in.readByte() != 0;
        this.progressNum   = in.readInt();
        this.totalNum      = in.readInt();
        this.hint          = in.readString();
        this.scheme        = in.readString();
        this.acquiredTime  = in.readLong();
    }

    public static final Creator<MedalInfo> CREATOR = new Creator<MedalInfo>() {
        @Override
        public MedalInfo createFromParcel(Parcel source) {
            return new MedalInfo(source);
        }

        @Override
        public MedalInfo[] newArray(int size) {
            return new MedalInfo[size];
        }
    };

    /**
     * Refills an existing instance from a parcel, using the same reads as the Parcel constructor,
     * for callers that reuse an object.
     */
    public void  readFromParcel(Parcel in) {
        this.name = in.readString();
        this.id = in.readLong();
        this.icon = in.readString();
        this.description = in.readString();
        this.acquired = in.readByte() != 0;
        this.progressNum   = in.readInt();
        this.totalNum      = in.readInt();
        this.hint          = in.readString();
        this.scheme        = in.readString();
        this.acquiredTime  = in.readLong();
    }



    @Override
    public int describeContents() {
        return 0;
    }

}
