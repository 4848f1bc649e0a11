package com.valtemex.melody.ui.user

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.valtemex.melody.utils.liveeventbus.LiveEventBus

/**
 * Holds the unread-notification count and whether the red dot on the home "me" button shows.
 * The count is filled from the notification groups (UserFindingFragment, UserSettingFragment);
 * the dot is switched by the own space page (SzoneMeFragment) and observed there.
 */
class RedDotManager private constructor() {

    companion object {
        @get:JvmName("instanceValue")
        val instance: RedDotManager by lazy { RedDotManager() }

        @JvmStatic
        fun getInstance(): RedDotManager = instance
    }

    private val redDotVisible = MutableLiveData<Boolean>(false)

    /** Unread notification count, summed over all groups. */
    @get:JvmName("redDotCountValue")
    @set:JvmName("redDotCountValue")
    var redDotCount: Int = 0

    fun getRedDotCount(): Int = redDotCount

    /**
     * Stores the count and asks the pages showing it to redraw (they read the count in their
     * KEY_REFRESH_USER_DATA handler).
     */
    fun setRedDotCountAndNotify(count: Int) {
        redDotCount = count
        LiveEventBus.get().with("KEY_REFRESH_USER_DATA").post()
    }

    fun showRedDot(show: Boolean) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            redDotVisible.value = show
        } else {
            redDotVisible.postValue(show)
        }
    }

    /** The observer gets the current state at once and every change while owner is active. */
    fun addRedDotObserver(observer: (Boolean) -> Unit, owner: LifecycleOwner) {
        redDotVisible.observe(owner) { observer(it == true) }
    }
}
