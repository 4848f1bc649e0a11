/*
 * Holds a set of coin balances plus two display flags and passes them between Android components
 * as a Parcel. writeToParcel writes seven values in a fixed order, and both the Parcel constructor
 * and readFromParcel read them back in that same order.
 */
package com.valtemex.melody.account;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountDetail implements Parcelable {
    public long totalCentCoin;
    public long uncashableCentCoin;
    public long notMatureCentCoin;
    public long matureCentCoin;

    public boolean showFraction;
    public boolean showDetail;

    public long coin;

    public AccountDetail () {}

    /**
     * Refills an existing instance in place. Reads must stay in the exact order writeToParcel
     * writes, or later values land in the wrong fields.
     */
    public void readFromParcel(Parcel source) {
        totalCentCoin = source.readLong();
        uncashableCentCoin = source.readLong();
        notMatureCentCoin = source.readLong();
        matureCentCoin = source.readLong();
        showFraction = source.readByte() != 0;
        showDetail = source.readByte() != 0;
        coin = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.totalCentCoin);
        dest.writeLong(this.uncashableCentCoin);
        dest.writeLong(this.notMatureCentCoin);
        dest.writeLong(this.matureCentCoin);
        // Booleans travel as one byte each, 1 for true and 0 for false, and the readers treat any
        // nonzero byte as true.
        dest.writeByte(this.showFraction ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showDetail ? (byte) 1 : (byte) 0);
        dest.writeLong(this.coin);
    }

    public AccountDetail(Parcel in) {
        this.totalCentCoin = in.readLong();
        this.uncashableCentCoin = in.readLong();
        this.notMatureCentCoin = in.readLong();
        this.matureCentCoin = in.readLong();
        this.showFraction = in.readByte() != 0;
        this.showDetail = in.readByte() != 0;
        this.coin = in.readLong();
    }

    /**
     * Used by Android to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<AccountDetail> CREATOR = new Creator<AccountDetail>() {
        @Override
        public AccountDetail createFromParcel(Parcel source) {
            return new AccountDetail(source);
        }

        @Override
        public AccountDetail[] newArray(int size) {
            return new AccountDetail[size];
        }
    };
}
