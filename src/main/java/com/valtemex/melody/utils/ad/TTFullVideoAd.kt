package com.valtemex.melody.utils.ad

import com.bytedance.sdk.openadsdk.TTRewardVideoAd

/**
 * The full-screen reward video of the Pangle ad SDK, the ad ADManager.beginSendTimeAd shows.
 */
typealias TTFullVideoAd = TTRewardVideoAd
