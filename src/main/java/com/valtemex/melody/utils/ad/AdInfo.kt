package com.valtemex.melody.utils.ad

/**
 * An ad the ad SDK has loaded, as handed to an ADManager.AdInfoCallback.
 */
class AdInfo<T>(val ad: T)
