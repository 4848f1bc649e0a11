/*
 * Collects an event name, key-value parameters and tracking types through chained calls. track()
 * then passes the builder to TrackingHelper.track, which adds the shared parameters and sends the
 * event. Every add method returns this so calls can be chained.
 */
package com.valtemex.melody.utils.tracking

class TrackingBuilder(val eventName: String) {
    private val mParams = hashMapOf<String, Any>()
    private val mTypeList = arrayListOf<TrackingType>()

    public fun addParams(
        key: String,
        value: String?
    ): TrackingBuilder {
        try {
            // A null value skips the key and keeps any earlier value for it.
            value ?: return this
            mParams[key] = value
        } catch (e: Throwable) {
        }
        return this
    }

    public fun allParams(): Map<String, Any> {
        // Returns the backing map itself, including the shared parameters added during track.
        return mParams
    }

    public fun contains(type: TrackingType) = mTypeList.contains(type)

    public fun addParams(
        key: String,
        value: Long
    ): TrackingBuilder {
        try {
            mParams[key] = value
        } catch (e: Throwable) {
        }
        return this
    }

    public fun addParams(
        key: String,
        value: Int
    ): TrackingBuilder {
        try {
            mParams[key] = value
        } catch (e: Throwable) {
        }
        return this
    }

    public fun track() {
        try {
            // Makes sure UM is in the list, so TrackingHelper sends every event passed through
            // track().
            if (!mTypeList.contains(TrackingType.UM)) {
                mTypeList.add(TrackingType.UM)
            }
            TrackingHelper.track(this)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    public fun with(type: TrackingType): TrackingBuilder {
        // Can add the same type twice. contains only checks whether the type is present.
        mTypeList.add(type)
        return this
    }

}
