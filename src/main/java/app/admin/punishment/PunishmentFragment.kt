/*
 * Lets an admin throttle one user, whose id comes from the fragment arguments, by choosing a deal
 * type and, except for the alert type, a period. When the view is ready, the form is wired, the
 * view model's throttle result is observed, and the user's current punishment is fetched to
 * preselect radio buttons and show a hint. Confirming checks both radio groups, maps the checked
 * button ids to integer codes in a ThrottleBody and passes it to the view model. The observed
 * result then either closes the host activity with a success toast or shows an error toast.
 */
package app.admin.punishment

import android.os.Bundle
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.admin.AdminViewModel
import app.api.IntentKeys
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.requestbody.ThrottleBody
import com.valtemex.melody.utils.extension.append
import com.valtemex.melody.utils.extension.beginAppend
import com.valtemex.melody.utils.extension.done
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.weiget.ShadowButton3D
import com.valtemex.melody.weiget.TitleBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PunishmentFragment : BaseFragment() {
    // Falls back to direct instantiation if the provider-backed lazy cannot be created
    val viewModel: AdminViewModel by runCatching {
        // ViewModelProvider(this) scopes the view model to this fragment; it is created on the
        // first access of viewModel.
        lazy { ViewModelProvider(this).get(AdminViewModel::class.java) }
    }.getOrElse {
        it.printStackTrace()
        lazy { AdminViewModel::class.java.newInstance() }
    }

    override fun getLayoutId(): Int = R.layout.fragment_punishment

    override fun getPageName(): String = "PunishmentFragment"

    override fun onViewReady(savedInstanceState: Bundle?) {

        // The order matters: setupViews registers the rg_throttle listener and hides the period
        // section before loadInitChooseData can check any buttons, so preselected values go
        // through the same show and hide logic.
        setupViews()
        observeResult()
        loadInitChooseData()
    }

    private fun loadInitChooseData() {
        // The coroutine runs on the main thread in a scope that is not bound to the fragment's
        // lifecycle. runCatching discards any failure, including requireView throwing once the
        // view is gone, so a failed load just leaves the form unselected.
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                // A missing argument gives target id 0. The second argument, 1, is the same value
                // the confirm handler sends as targetType.
                val targetId = arguments?.getLong(IntentKeys.userId, 0L) ?: 0L
                val result = viewModel.getPunishResult(targetId, 1)
                if (result.isSuccess) {
                    checkRadioButtons(
                        result.result?.dealType,
                        result.result?.exposureType,
                        result.result?.periodType
                    )
                    // The hint is set only when the call succeeds.
                    requireView().findViewById<TextView>(MelodyR.id.tv_desc).text = result.result?.hint
                }
            }
        }
    }

    private fun observeResult() {
        // The fragment is the lifecycle owner here, so results are delivered only while it is at
        // least started.
        viewModel.getThrottleResult().observe(this) { result -> handleResult(result) }
    }

    private fun handleResult(result: WrapResult<*>) {
        if (result.isSuccess) {
            val actionSuccess = getString(R.string.action_success)
            showToast(actionSuccess)
            // A successful throttle closes the whole screen instead of resetting the form.
            finishHostActivity()
        } else {
            showErrorToast(result.exception)
        }
    }

    private fun setupViews() {
        requireView().findViewById<TitleBar>(MelodyR.id.tb).setTitle(getString(R.string.throttle))
        requireView().findViewById<TitleBar>(MelodyR.id.tb)
            .setBackGroundColorRes(R.color.transparent)
        // Both section titles get a red "*  " prefix before the label text.
        requireView().findViewById<TextView>(MelodyR.id.tv_title_1).beginAppend()
            .append(
                "*  ",
                requireActivity().resources.getColor(R.color.red_dot_ff4b87)
            )
            .append(getString(R.string.select_deal_type))
            .done()
        requireView().findViewById<TextView>(MelodyR.id.tv_title_2).beginAppend()
            .append(
                "*  ",
                requireActivity().resources.getColor(R.color.red_dot_ff4b87)
            )
            .append(getString(R.string.select_deal_time))
            .done()

        requireView().findViewById<RadioGroup>(MelodyR.id.rg_throttle)
            .setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    // Alert needs no period, so the period title and group are hidden; hiding them
                    // does not clear a check already made in rg_time.
                    R.id.rb_alert -> {
                        requireView().findViewById<TextView>(MelodyR.id.tv_title_2).isVisible =
                            false
                        requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).isVisible =
                            false
                    }
                    R.id.rb_disable -> {
                        requireView().findViewById<TextView>(MelodyR.id.tv_title_2).isVisible =
                            true
                        requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).isVisible =
                            true
                    }
                    R.id.rb_only_owner -> {
                        requireView().findViewById<TextView>(MelodyR.id.tv_title_2).isVisible =
                            true
                        requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).isVisible =
                            true
                    }
                }
            }
        // The listener fires only on a change, so the period section starts hidden until a
        // non-alert type is checked.
        requireView().findViewById<TextView>(MelodyR.id.tv_title_2).isVisible =
            false
        requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).isVisible =
            false
        requireView().findViewById<ShadowButton3D>(MelodyR.id.sb_confirm).setOnSingleClickListener {
            // -1 is the RadioGroup id for no selection.
            if (requireView().findViewById<RadioGroup>(MelodyR.id.rg_throttle).checkedRadioButtonId == -1) {
                val pleaseSelectDealType = getString(R.string.please_select_deal_type)
                showToast(pleaseSelectDealType)
                return@setOnSingleClickListener
            }
            // A period is required for every deal type except alert.
            if (requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).checkedRadioButtonId == -1 && requireView().findViewById<RadioGroup>(
                    MelodyR.id.rg_throttle
                ).checkedRadioButtonId != R.id.rb_alert
            ) {
                val pleaseSelectDealTime = getString(R.string.please_select_deal_time)
                showToast(pleaseSelectDealTime)
                return@setOnSingleClickListener
            }
            val throttleBody = ThrottleBody()
            // Deal type codes sent are disable 1, only-owner 2 and alert 101; 0 covers any other
            // checked id.
            throttleBody.dealType = when (requireView().findViewById<RadioGroup>(MelodyR.id.rg_throttle).checkedRadioButtonId) {
                R.id.rb_disable -> {
                    1
                }
                R.id.rb_only_owner -> {
                    2
                }
                R.id.rb_alert -> {
                    101
                }
                else -> 0
            }
            // Period codes are not day counts: 7 days is sent as 3 and forever as 10. Because a
            // hidden rg_time keeps its check, choosing alert after a period still sends that
            // period's code; with nothing checked the code is 0.
            throttleBody.periodType = when (requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).checkedRadioButtonId) {
                R.id.rb_forever -> {
                    10
                }
                R.id.rb_30_day -> {
                    5
                }
                R.id.rb_15_day -> {
                    4
                }
                R.id.rb_7_day -> {
                    3
                }
                R.id.rb_3_day -> {
                    2
                }
                R.id.rb_1_day -> {
                    1
                }
                else -> 0
            }
            throttleBody.targetId = arguments?.getLong(IntentKeys.userId, 0L) ?: 0L
            throttleBody.targetType = 1
            viewModel.doThrottle(throttleBody)
        }
    }

    /**
     * Reverses the confirm handler's mapping to restore loaded data. check() fires the rg_throttle
     * listener, so the explicit visibility updates for 1 and 2 repeat what the listener does, and
     * for 101 the listener hides the period section. A code with no matching case leaves the group
     * as it is.
     */
    private fun checkRadioButtons(dealType: Int?, exposureType: Int?, periodType: Int?) {
        if (dealType != null) {
            when (dealType) {
                1 -> {
                    requireView().findViewById<RadioGroup>(MelodyR.id.rg_throttle)
                        .check(R.id.rb_disable)
                    requireView().findViewById<TextView>(MelodyR.id.tv_title_2).isVisible =
                        true
                    requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).isVisible = true
                }
                2 -> {
                    requireView().findViewById<RadioGroup>(MelodyR.id.rg_throttle)
                        .check(R.id.rb_only_owner)
                    requireView().findViewById<TextView>(MelodyR.id.tv_title_2).isVisible =
                        true
                    requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).isVisible = true
                }
                101 -> {
                    requireView().findViewById<RadioGroup>(MelodyR.id.rg_throttle)
                        .check(R.id.rb_alert)
                }
            }
        }
        // The period is applied separately from the deal type, so a loaded alert that carries a
        // period code still checks the hidden period button.
        if (periodType != null) {
            when (periodType) {
                1 -> requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).check(R.id.rb_1_day)
                2 -> requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).check(R.id.rb_3_day)
                3 -> requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).check(R.id.rb_7_day)
                4 -> requireView().findViewById<RadioGroup>(MelodyR.id.rg_time)
                    .check(R.id.rb_15_day)
                5 -> requireView().findViewById<RadioGroup>(MelodyR.id.rg_time)
                    .check(R.id.rb_30_day)
                10 -> requireView().findViewById<RadioGroup>(MelodyR.id.rg_time)
                    .check(R.id.rb_forever)
            }
        }
    }
}
