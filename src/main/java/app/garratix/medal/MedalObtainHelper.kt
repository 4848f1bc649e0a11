/*
 * Shows a MatureMedalDialog for the given medal over the activity currently on top of the stack,
 * launching the work on a new main-dispatcher scope.
 */
package app.garratix.medal

import androidx.appcompat.app.AppCompatActivity
import app.ui.medal.MatureMedalDialog
import com.valtemex.melody.api.restapi.model.wc.MedalInfo
import com.valtemex.melody.utils.manager.ActivityStackManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object MedalObtainHelper {

    fun showDialog(
        itemData: MedalInfo
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            kotlin.runCatching {
                ActivityStackManager.currentActivity()
            }.getOrNull()?.let {
                // The dialog is shown through supportFragmentManager, so nothing is shown if the
                // lookup throws, returns null or finds an activity that is not an
                // AppCompatActivity.
                val activity = it as? AppCompatActivity
                activity?.let { lastActivity ->
                    val matureMedalDialog = MatureMedalDialog()
                    matureMedalDialog.setMedalInfo(itemData)
                    matureMedalDialog.showNow(lastActivity.supportFragmentManager, "")
                }
            }
        }
    }
}
