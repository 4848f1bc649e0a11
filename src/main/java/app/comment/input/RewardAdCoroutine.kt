/*
 * Asks ADManager to notify the server of the reward with a finish-toast lambda, then dismisses the
 * sheet once resumed.
 */
package app.comment.input

import androidx.lifecycle.whenResumed
import com.valtemex.melody.utils.ad.ADManager

/**
 * 通知服务端发放广告奖励，并关闭界面
 */
suspend fun rewardAdCoroutine(fragment: BaseSzoneBottomSheet) {
    ADManager.notifyServerReward { FinishAdToastLambda() }
    fragment.whenResumed {
        fragment.dismissWithDefault()
    }
}
