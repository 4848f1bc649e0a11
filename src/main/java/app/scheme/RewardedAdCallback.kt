package app.scheme

import android.app.Activity
import app.ui.base.BaseActivity2
import com.pelroza.space.R
import com.valtemex.melody.utils.ad.ADManager
import com.valtemex.melody.utils.ad.AdCallbackAdapter
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.web_url.DataWebViewActivity
import androidx.lifecycle.whenResumed
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Attaches loading, toast and reward handling to an ad callback. The activity must be both
 * BaseActivity2 and LifecycleOwner, or the casts throw when the callback fires.
 */
internal class RewardedAdCallback constructor(
    private val activity: Activity,
    private val bizType: Int,
    private val bizId: Int
) : Function1<AdCallbackAdapter, Unit> {
    override fun invoke(adCallback: AdCallbackAdapter) {
        adCallback.onAdStartPlay {
            (activity as BaseActivity2).hideLoading()
        }
        adCallback.onAdError {
            (activity as BaseActivity2).hideLoading()
            activity.showToast(activity.getString(R.string.ad_play_fail))
        }
        adCallback.onAdCancel {
            CoroutineScope(Dispatchers.Main).launch {
                (activity as BaseActivity2).hideLoading()
                (activity as LifecycleOwner).whenResumed {
                    activity.showToast(activity.getString(R.string.cancel_ad))
                }
            }
        }
        adCallback.onAdFinishPlay {
            CoroutineScope(Dispatchers.Main).launch {
                delay(300L)
                (activity as LifecycleOwner).whenResumed {
                    // bizType and bizId are passed through unchanged. The page hook and
                    // the toast sit inside the block handed to notifyServerReward.
                    ADManager.notifyServerReward(bizType, bizId) {
                        if (activity is DataWebViewActivity) {
                            // Only pages hosted in DataWebViewActivity get onGetAdReward called.
                            activity.webView?.loadUrl("javascript:onGetAdReward()")
                        }
                        activity.showToast(activity.getString(R.string.finish_ad))
                    }
                }
            }
        }
    }
}
