package com.valtemex.melody.utils

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

abstract class FragmentNoStatePageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun saveState(): Parcelable? {
        // The cast yields null if super.saveState returns null or a non-Bundle.
        val bundle = super.saveState() as? Bundle
        bundle?.putParcelableArray("states", null)
        return bundle
    }
}
