/*
 * Holds a set of boolean feature switches and a purchase count, and passes them through Android
 * Parcels as six bytes then one int. writeToParcel, the Parcel constructor and readFromParcel all
 * share that fixed order.
 */
package com.valtemex.melody.account;

import android.os.Parcel;
import android.os.Parcelable;

public class Vip implements Parcelable {
    public boolean reedit;
    public boolean picture9;
    public boolean hiDefinition;
    public boolean multiTag;
    public boolean multiTop;
    public boolean bottom;
    public int purchasedNum;

    public Vip() {}

    /**
     * Refills an existing instance. Changing the order here without changing writeToParcel and the
     * constructor would shift every later value.
     */
    public void readFromParcel(Parcel source) {
        reedit = source.readByte() != 0;
        picture9 = source.readByte() != 0;
        hiDefinition = source.readByte() != 0;
        multiTag = source.readByte() != 0;
        multiTop = source.readByte() != 0;
        bottom = source.readByte() != 0;
        purchasedNum = source.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is one byte, 1 or 0, and is read back as true for any nonzero byte.
        dest.writeByte(this.reedit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.picture9 ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hiDefinition ? (byte) 1 : (byte) 0);
        dest.writeByte(this.multiTag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.multiTop ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bottom ? (byte) 1 : (byte) 0);
        dest.writeInt(this.purchasedNum);
    }

    public Vip(Parcel in) {
        this.reedit = in.readByte() != 0;
        this.picture9 = in.readByte() != 0;
        this.hiDefinition = in.readByte() != 0;
        this.multiTag = in.readByte() != 0;
        this.multiTop = in.readByte() != 0;
        this.bottom = in.readByte() != 0;
        this.purchasedNum = in.readInt();
    }

    /**
     * Used by Android to rebuild Vip objects through the Parcel constructor.
     */
    public static final Parcelable.Creator<Vip> CREATOR = new Parcelable.Creator<Vip>() {
        @Override
        public Vip createFromParcel(Parcel source) {
            return new Vip(source);
        }

        @Override
        public Vip[] newArray(int size) {
            return new Vip[size];
        }
    };
}
