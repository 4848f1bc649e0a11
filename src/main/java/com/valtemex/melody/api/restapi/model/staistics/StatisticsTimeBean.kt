/*
 * Year and month pair that is a MultiItemEntity and can travel through an Android Parcel. The
 * Parcel constructor must read ints in the order writeToParcel writes them: year, then month.
 */
package com.valtemex.melody.api.restapi.model.staistics

import android.os.Parcel
import android.os.Parcelable

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

class StatisticsTimeBean : MultiItemEntity, Parcelable {
    var yearData = 0
    var monthData = 0

    constructor() : super()
    constructor(type: Int) : super(type)
    constructor(parcel: Parcel) : this() {
        yearData = parcel.readInt()
        monthData = parcel.readInt()
    }

    /**
     * Compares year and month only; being an overload, not an override of Any.equals, it is not
     * used by == or collections.
     */
    fun equals(bean: StatisticsTimeBean): Boolean {
        return yearData == bean.yearData && monthData == bean.monthData
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(yearData)
        parcel.writeInt(monthData)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Parcelable readers can rebuild beans through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<StatisticsTimeBean> {
        override fun createFromParcel(parcel: Parcel): StatisticsTimeBean {
            return StatisticsTimeBean(parcel)
        }

        override fun newArray(size: Int): Array<StatisticsTimeBean?> {
            return arrayOfNulls(size)
        }
    }

}
