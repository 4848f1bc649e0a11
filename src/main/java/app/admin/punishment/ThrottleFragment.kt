/*
 * Lets an admin throttle a user, meaning a chosen exposure mode for a chosen period. The form is
 * prefilled from the server and submitted through AdminViewModel. On view ready, the result
 * observer is registered first and the current punishment is then loaded to preselect radio
 * buttons. Confirm validates both radio groups, maps the checked ids to numeric codes in a
 * ThrottleBody and calls doThrottle. The observer shows a toast and closes the host activity on
 * success, or shows the error.
 */
package app.admin.punishment

import android.os.Bundle
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.admin.AdminViewModel
import app.api.IntentKeys
import app.ui.base.BaseFragment
import com.pelroza.space.R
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
import com.valtemex.melody.R as MelodyR

class ThrottleFragment : BaseFragment() {
    // Falls back to a directly created instance if the provider-backed lazy cannot be set up.
    val viewModel: AdminViewModel by runCatching {
        lazy { ViewModelProvider(this).get(AdminViewModel::class.java) }
    }.getOrElse {
        it.printStackTrace()
        lazy { AdminViewModel::class.java.newInstance() }
    }

    override fun getLayoutId(): Int = R.layout.fragment_throttle

    override fun getPageName(): String = "ThrottleFragment"

    /**
     * Observation is set up before loading, so a submit result is always delivered to a registered
     * observer.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        initViews()
        observeSubmitResult()
        loadInitChooseData()
    }

    private fun initViews() {
        requireView().findViewById<TitleBar>(MelodyR.id.tb).setTitle(getString(R.string.throttle))
        requireView().findViewById<TitleBar>(MelodyR.id.tb).setBackGroundColorRes(R.color.transparent)
        requireView().findViewById<TitleBar>(MelodyR.id.tb).setRightButton1ClickListener { /* Do nothing. */ }
        // Prefixes each section title with a red asterisk, followed by the localized label.
        requireView().findViewById<TextView>(MelodyR.id.tv_title_1).beginAppend().append("*  ", requireActivity().resources.getColor(R.color.red_dot_ff4b87)).append(getString(R.string.select_throttle_method)).done()
        requireView().findViewById<TextView>(MelodyR.id.tv_title_2).beginAppend().append("*  ", requireActivity().resources.getColor(R.color.red_dot_ff4b87)).append(getString(R.string.select_deal_time)).done()
        requireView().findViewById<ShadowButton3D>(MelodyR.id.sb_confirm).setOnSingleClickListener {
            // A checkedRadioButtonId of -1 means no button in the group is checked, so submission
            // stops with a prompt.
            if (requireView().findViewById<RadioGroup>(MelodyR.id.rg_throttle).checkedRadioButtonId == -1) {
                showToast(getString(R.string.please_select_throttle_type))
                return@setOnSingleClickListener
            }
            if (requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).checkedRadioButtonId == -1) {
                showToast(getString(R.string.please_select_deal_time))
                return@setOnSingleClickListener
            }
            val punishBody = ThrottleBody()
            // Code 3 is the same dealType that checkRadioOptions accepts when prefilling, so
            // submitted and loaded values use one scheme.
            punishBody.dealType = 3
            // Any checked button other than rb_only_me yields exposure code 2.
            punishBody.exposureType = if (requireView().findViewById<RadioGroup>(MelodyR.id.rg_throttle).checkedRadioButtonId == R.id.rb_only_me) 1 else 2
            // Period codes are 1 to 5 for the fixed durations and 10 for forever; for example
            // rb_15_day sends 4. The else branch yields 0.
            punishBody.periodType = when (requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).checkedRadioButtonId) {
                R.id.rb_1_day -> 1
                R.id.rb_3_day -> 2
                R.id.rb_7_day -> 3
                R.id.rb_15_day -> 4
                R.id.rb_30_day -> 5
                R.id.rb_forever -> 10
                else -> 0
            }
            // If the arguments are missing or lack the user id, the target id becomes 0.
            punishBody.targetId = arguments?.getLong(IntentKeys.userId, 0L) ?: 0L
            punishBody.targetType = 1
            viewModel.doThrottle(punishBody)
        }
    }

    private fun observeSubmitResult() {
        // The fragment is the lifecycle owner, so results are delivered only while it is active.
        viewModel.getThrottleResult().observe(this) {
            if (it.isSuccess) {
                showToast(getString(R.string.action_success))
                finishHostActivity()
            } else {
                showErrorToast(it.exception)
            }
        }
    }

    private fun loadInitChooseData() {
        // runCatching swallows any failure of the load, which leaves the radio groups unselected
        // and the description unchanged.
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                val result = viewModel.getPunishResult(arguments?.getLong(IntentKeys.userId, 0L)
                        ?: 0L, 1)
                if (result.isSuccess) {
                    val data = result.result
                    // Null result fields fall through checkRadioOptions without checking anything.
                    checkRadioOptions(data?.dealType, data?.exposureType, data?.periodType)
                    requireView().findViewById<TextView>(MelodyR.id.tv_desc).text = data?.hint
                }
            }
        }
    }

    /**
     * Preselection happens only for dealType 3. Unknown exposure or period codes leave their group
     * as it was. For example, periodType 3 checks rb_7_day, the inverse of the mapping used on
     * submit.
     */
    private fun checkRadioOptions(dealType: Int?, exposureType: Int?, periodType: Int?) {
        when (dealType) {
            3 -> {
                when (exposureType) {
                    1 -> requireView().findViewById<RadioGroup>(MelodyR.id.rg_throttle).check(R.id.rb_only_me)
                    2 -> requireView().findViewById<RadioGroup>(MelodyR.id.rg_throttle).check(R.id.rb_only_social)
                }
                when (periodType) {
                    1 -> requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).check(R.id.rb_1_day)
                    2 -> requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).check(R.id.rb_3_day)
                    3 -> requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).check(R.id.rb_7_day)
                    4 -> requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).check(R.id.rb_15_day)
                    5 -> requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).check(R.id.rb_30_day)
                    10 -> requireView().findViewById<RadioGroup>(MelodyR.id.rg_time).check(R.id.rb_forever)
                }
            }
        }
    }
}
