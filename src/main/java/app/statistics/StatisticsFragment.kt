/*
 * Shows a monthly statistics screen made of a child calendar fragment, five statistic views
 * (state, tag, audio, video, image) and two summary counters, all fed from a StatisticsViewModel.
 * observeViewModel registers one observer per data stream and then requests data for the current
 * time through refreshStatistics. Picking a month in the time picker stores it in
 * selectedTimeMillis, redraws the calendar days, requests all six streams again and shows a
 * loading spinner that the calendar-data result clears. Each list observer reads
 * selectedTimeMillis when its result arrives, and a share overlay hosting a child fragment takes
 * the back press first while it is visible.
 */
package app.statistics

import android.os.Bundle
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.staistics.CalendarListBean
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.genColorWithAlpha
import com.valtemex.melody.utils.extension.hide
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.show
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.router.Routers
import app.api.DevConfig
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import app.viewmodel.statistics.StatisticsViewModel
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ktx.statusBarHeight
import kotlinx.android.synthetic.main.fragment_statistics.*
import java.util.Calendar

class StatisticsFragment : BaseFragment() {

    // Falls back to a reflectively created instance if building the activity-scoped delegate fails
    val viewModel: StatisticsViewModel by runCatching {
        lazy { ViewModelProvider(requireActivity()).get(StatisticsViewModel::class.java) }
    }.getOrElse {
        it.printStackTrace()
        lazy { StatisticsViewModel::class.java.newInstance() }
    }

    /**
     * Kept so the picker callback and applyCalendarData can push data into the calendar; null
     * until addCalendarFragment runs.
     */
    private var calendarFragment: StatisticsCalendarFragment? = null
    /**
     * A new instance is created on every showShareCover; dismissShareCover removes it from the
     * fragment manager but leaves this field pointing at it.
     */
    var shareFragment: StatisticsShareFragment? = null

    /**
     * Starts at the moment the fragment is created and changes only in the picker callback, so the
     * zero checks below fall back to the current time only if it is set to 0 from outside.
     */
    var selectedTimeMillis = System.currentTimeMillis()

    /**
     * While the share overlay is showing, back only closes the overlay; a second back then leaves
     * the screen.
     */
    override fun onBackPressed() {
        if (fl_share_cover.isVisible) {
            dismissShareCover()
        } else {
            finishHostActivity()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_statistics
    }

    override fun getPageName(): String {
        return "StatisticsFragment"
    }

    /**
     * The title bar's top margin is set to the status bar height, so the title sits below the
     * transparent status bar. The calendar fragment is added before observeViewModel, which issues
     * the first load, so calendarFragment is already assigned when applyCalendarData runs.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        setupStatusBar()
        val immersionBar = com.gyf.immersionbar.ImmersionBar.with(this)
        val params = ll_title_bar.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = this.statusBarHeight

        immersionBar.statusBarColor(R.color.transparent)
        immersionBar.init()

        addCalendarFragment()

        setupListeners()
        observeViewModel()
    }

    private fun setupListeners() {
        tv_month.setOnSingleClickListener {
            showTimePicker()
        }

        iv_back.setOnSingleClickListener {
            finishHostActivity()
        }

        // Shows the current month at start, which matches selectedTimeMillis at that point.
        updateMonthTitle(System.currentTimeMillis())

        // Checked once during setup, so the five statistic views stay blurred for this view's
        // lifetime if the user was not an active VIP then.
        if (!AccountManager.getCurrentUserInfo().isActiveVip) {
            ssv.setBlurVisible(true)
            stv.setBlurVisible(true)
            sav.setBlurVisible(true)
            svv.setBlurVisible(true)
            siv.setBlurVisible(true)
        }

        tv_btn_share.setOnSingleClickListener {
            showShareCover()
        }

        // DevConfig.isDebugService decides which of the two weekly-report pages opens.
        iv_action.setOnSingleClickListener {
            Routers.toDataWebView(
                requireContext(), if (DevConfig.isDebugService) {
                    "http://game.dev.example/member/weekly"
                } else {
                    "https://game.example/member/weekly"
                }, "记录总结", true
            )
        }
    }


    private fun addCalendarFragment() {
        calendarFragment = StatisticsCalendarFragment()
        // The elvis return cannot trigger here because the field was assigned on the line above;
        // replace swaps out any calendar fragment already in the container.
        childFragmentManager.beginTransaction().replace(R.id.fl_calendar_content, calendarFragment ?: return).commit()
    }

    private fun observeViewModel() {

        viewModel.getCalendarData().observeState(this) {
            onSuccess {
                // Only this request's result clears the spinner that showTimePicker shows, so the five list
                // requests do not affect it.
                hideLoading()
                applyCalendarData(it)
            }

            onError {
                hideLoading()
                showErrorToast(it)
            }
        }

        viewModel.getCalendarImage().observeState(this) {
            onSuccess {
                // For example, with a date in a given month selected, the image view receives the
                // last day of that month as its reference time. Only the image view also stores
                // the page info from the result.
                val time = if (selectedTimeMillis != 0L) {
                    TimeUtils.getLastDayOfMonthByTime(selectedTimeMillis)
                } else {
                    System.currentTimeMillis()
                }

                siv.setItems(it.list ?: emptyList(), time)
                siv.pageInfo = it.pageInfo
            }

            onError { showErrorToast(it) }
        }

        viewModel.getCalendarVideo().observeState(this) {
            onSuccess {
                val time = if (selectedTimeMillis != 0L) {
                    TimeUtils.getLastDayOfMonthByTime(selectedTimeMillis)
                } else {
                    System.currentTimeMillis()
                }
                svv.setItems(it.list ?: emptyList(), time)
            }

            onError { showErrorToast(it) }
        }

        viewModel.getCalendarAudio().observeState(this) {
            onSuccess {
                val time = if (selectedTimeMillis != 0L) {
                    TimeUtils.getLastDayOfMonthByTime(selectedTimeMillis)
                } else {
                    System.currentTimeMillis()
                }
                sav.setItems(it.list ?: emptyList(), time)
            }

            onError { showErrorToast(it) }
        }

        viewModel.getCalendarTag().observeState(this) {
            onSuccess {
                val time = if (selectedTimeMillis != 0L) {
                    TimeUtils.getLastDayOfMonthByTime(selectedTimeMillis)
                } else {
                    System.currentTimeMillis()
                }
                stv.setItems(it.list ?: emptyList(), time)
            }

            onError { showErrorToast(it) }
        }

        viewModel.getCalendarState().observeState(this) {
            onSuccess {
                val time = if (selectedTimeMillis != 0L) {
                    TimeUtils.getLastDayOfMonthByTime(selectedTimeMillis)
                } else {
                    System.currentTimeMillis()
                }
                ssv.setItems(it.list ?: emptyList(), time)
            }

            onError { showErrorToast(it) }
        }

        // Requests for the current month are issued only after all six observers are registered.
        refreshStatistics(System.currentTimeMillis())
    }

    private fun updateMonthTitle(timeMillis: Long) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMillis
        // Calendar.MONTH counts from 0, so January (0) is shown as 1. The year and month come from
        // the device's default time zone.
        val month = calendar.get(Calendar.MONTH) + 1
        tv_month?.text = "${calendar.get(Calendar.YEAR)}年${month}月"
    }

    private fun dismissShareCover() {
        // The overlay is hidden as gone, and the share fragment is removed in the completion
        // block. If shareFragment is null, return@hide skips only the removal.
        fl_share_cover.hide(isGone = true) {
            childFragmentManager.beginTransaction().remove(shareFragment ?: return@hide).commit()
        }
    }

    private fun showShareCover() {
        fl_share_cover.show()
        // Each opening builds a fresh share fragment rather than reusing the previous one.
        shareFragment = StatisticsShareFragment()
        childFragmentManager.beginTransaction().replace(R.id.fl_share_content, shareFragment!!).commit()
    }

    private fun showTimePicker() {
        // Returns when detached. The cast below also requires the host to be a BaseActivity2.
        val context = context ?: return

        lib.time.picker.TimePicker.Builder().setCallBack { _, timeMillis ->
            calendarFragment?.populateDays(timeMillis)
            // selectedTimeMillis is set before refreshStatistics, so results for the new month are
            // drawn against it. showLoading comes after the requests are issued and is cleared
            // only by the calendar-data observer.
            selectedTimeMillis = timeMillis
            refreshStatistics(timeMillis)
            updateMonthTitle(timeMillis)
            showLoading()
        }
            .setTitle(getString(R.string.choose_send_time))
            .setTitleColor(context.resources.getColor(R.color.color_221f30))
            .setCancelText(context.getString(R.string.cancel)).setCyclic(false)
            .setSubmitText(context.getString(R.string.confirm))
            .setBackground(R.drawable.bg_shape_time_dialog)
            .setCurrentTime(if (selectedTimeMillis == 0L) System.currentTimeMillis() else selectedTimeMillis)
            .setMinTime(1663857306157)
            .setMaxTime(System.currentTimeMillis())
            .setWheelColor(
                context.resources.getColor(
                    R.color.color_221f30
                ).genColorWithAlpha(0.4f)
            )
            .setWheelSize(14)
            .setTextColor(context.resources.getColor(R.color.color_221f30))
            .setDividerColor(context.resources.getColor(R.color.white_daynight))
            .setType(lib.time.picker.data.PickerType.YEAR_MONTH)
            .build()
            .showNow((context as BaseActivity2).supportFragmentManager, "")
    }

    /**
     * All six requests use the same time, and each result reaches its own observer independently,
     * so the views can update in any order.
     */
    private fun refreshStatistics(time: Long) {
        viewModel.loadCalendarData(time)

        viewModel.loadCalendarImage(time)
        viewModel.loadCalendarVideo(time)
        viewModel.loadCalendarAudio(time)
        viewModel.loadCalendarTag(time)
        viewModel.loadCalendarState(time)
    }

    private fun applyCalendarData(calendarData: CalendarListBean) {
        // The calendar gets selectedTimeMillis along with the data, not the time the request was
        // made with.
        calendarFragment?.onCalendarLoaded(selectedTimeMillis, calendarData)

        // For example, currentContinuousDays 5 shows as 5 followed by the day string, and
        // defeatRatio 80 shows as "80%".
        tv_record_continue.text = calendarData.currentContinuousDays.toString() + getString(R.string.day)
        tv_most_of.text = calendarData.defeatRatio.toString() + "%"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the last share fragment reference when the fragment is destroyed.
        shareFragment = null
    }

}
