/*
 * Shows one month as a seven-column grid of days and opens the record page for a tapped day.
 * onViewReady sets up the grid and fills it with the current month. populateDays builds one
 * CalendarData per day and marks today and the future days. onCalendarLoaded later merges loaded
 * records into those entries by day number and fills the title and summary texts. The adapter's
 * data list is the only store of days, and both population and merging read and change it.
 */
package app.statistics

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import app.ui.statistics.CalendarAdapter
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.staistics.CalendarData
import com.valtemex.melody.api.restapi.model.staistics.CalendarListBean
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 日历页面
 */
class StatisticsCalendarFragment : BaseFragment() {

    override fun getLayoutId(): Int = com.pelroza.space.R.layout.fragment_statistics_calendar

    override fun getPageName(): String = "StatisticsCalendarFragment"

    /**
     * This is set in setupRecyclerView and stays null if the fragment has no context at that
     * point. Every use below goes through a safe call, so a null adapter just does nothing.
     */
    var calendarAdapter: CalendarAdapter? = null

    override fun onViewReady(savedInstanceState: Bundle?) {
        setupRecyclerView()
        populateDays(System.currentTimeMillis())
    }

    private fun setupRecyclerView() {
        // 使用7列网格布局
        requireView().findViewById<RecyclerView>(ViewIds.rv_calendar).layoutManager = GridLayoutManager(context, 7)
        // When there is no context, setup stops here, leaving the grid with a layout manager but
        // no adapter.
        calendarAdapter = CalendarAdapter(context ?: return).apply {
            setOnItemClickListener { adapter, view, position ->
                onDayClick(adapter, view, position)
            }
        }
        requireView().findViewById<RecyclerView>(ViewIds.rv_calendar).adapter = calendarAdapter
    }

    /**
     * 统计日历点击事件
     * 跳转到跟统计日历对应的详情页面
     */
    private fun onDayClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val calendarData = calendarAdapter?.data?.get(position)

        // A day opens only if it has a record or is today. For example, an empty past day shows
        // no_record, and a day after today shows day_is_future.
        if (calendarData == null || (!calendarData.hasWrite && !calendarData.isToday)) {
            if(calendarData?.isFuture == true){
                showToast(getString(com.pelroza.space.R.string.day_is_future))
            } else {
                showToast(getString(com.pelroza.space.R.string.no_record))
            }
            return
        }

        // 跳转到详情页面
        // 将日期信息存入 Calendar 并转换为时间戳
        val calendar = Calendar.getInstance().apply {
            set(calendarData.year, calendarData.month, calendarData.day)
        }
        // Navigation stops silently if the host is not a BaseActivity2 or no space is selected.
        val baseActivity = context as? BaseActivity2 ?: return
        val spaceId = AccountManager.currentSpaceData?.id ?: return
        // queryByTime carries the tapped date with the current time of day, because only year,
        // month and day were set. The month is the 0-based value stored by populateDays, so it is
        // passed to set unchanged.
        Routers.toDorsaRenPage(
            context = baseActivity,
            spaceId = spaceId,
            queryByTime = calendar.timeInMillis,
            from = TrackingSource.FROM_STATISTICS
        ).apply {
            // For today, a toast is shown in addition to opening the page.
            if (calendarData.isToday) {
                showToast(getString(com.pelroza.space.R.string.began_today))
            }
        }
    }

    fun onCalendarLoaded(queryTime: Long, calendarListBean: CalendarListBean) {
        // Entries are matched by day number only, so the list must already hold the queried month
        // from populateDays. Loaded days with no matching entry are ignored.
        calendarListBean.list?.forEach { newCalender ->
            val localCalender = getCalendarData()?.find { it.day == newCalender.day }
            localCalender?.apply {
                hasWrite = true
                stateId = newCalender.stateId
                stateColor = newCalender.stateColor
            }
        }
        // The grid is redrawn only when at least one entry arrived. A null or empty list leaves
        // the grid as it is, but the texts below are still updated.
        if (calendarListBean.list?.size?:0 > 0) {
            calendarAdapter?.notifyDataSetChanged()
        }
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = queryTime
        // Calendar.MONTH is 0-based, so a March timestamp gives 2 and the title shows 3.
        val month = calendar.get(Calendar.MONTH) + 1
        // This always writes the month-only title, replacing the year-and-month form that
        // updateTitle may have set.
        requireView().findViewById<TextView>(ViewIds.tv_title).text = "${month}月份记录"
        requireView().findViewById<TextView>(ViewIds.tv_month_record).text =
            getString(com.pelroza.space.R.string.max_statistics, "$month", "${calendarListBean.postDays}")
        requireView().findViewById<TextView>(ViewIds.tv_max_continuous_record).text =
            getString(com.pelroza.space.R.string.max_continue_statistics, "${calendarListBean.maxContinuousDays}")

    }

    fun getCalendarData(): List<CalendarData>? {
        return calendarAdapter?.data
    }

    /**
     * Rebuilds the day list for the month containing calendarTimestamp and replaces the adapter
     * data, which drops any records merged earlier.
     */
    fun populateDays(calendarTimestamp: Long) {
        val date = Date(calendarTimestamp)
        val calendar = Calendar.getInstance()
        calendar.time = date
        // This is the day count of that month, for example 28 or 29 for February depending on the
        // year.
        val calendarDaysCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val list = mutableListOf<CalendarData>()
        Log.i("jdoe", "selectedDate:${calendarDaysCount} ")
        val selectedDate = calendar.get(Calendar.DAY_OF_MONTH)
        // 选中的年月
        val selectedMonth = calendar.get(Calendar.MONTH)
        val selectedYear = calendar.get(Calendar.YEAR)
        // The same calendar is reused for today's fields, so the selected year and month must be
        // read before this point.
        val todayTimestamp = System.currentTimeMillis()
        calendar.timeInMillis = todayTimestamp
        val todayDate = calendar.get(Calendar.DAY_OF_MONTH)
        val todayMonth = calendar.get(Calendar.MONTH)
        val todayYear = calendar.get(Calendar.YEAR)
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        for (i in 1..calendarDaysCount) {
            val data = CalendarData().apply {
                // 统计哪一个月的值
                year = selectedYear
                month = selectedMonth
                day = i
                // 当前日期
                isToday =
                    (todayDate == i) && (todayMonth == selectedMonth) && (todayYear == selectedYear)
                // 当前时间后的日期
                // 构造年月日
                val itemDate = "${selectedYear}-${selectedMonth + 1}-$i"
                // The parsed value is local midnight of day i. For example, at 10:00 on the 15th,
                // the 16th parses to a time after now and counts as future, while the 14th does
                // not.
                val itemDateTimestamp = simpleDateFormat.parse(itemDate)
                isFuture = todayTimestamp < itemDateTimestamp.time && !isToday
            }
            list.add(data)
        }
        // setNewData replaces the whole list; when there is no adapter, nothing is shown.
        calendarAdapter?.setNewData(list)
    }

    /**
     * A queryTime of 0 means the current moment. The year appears in the title only when it
     * differs from the current year.
     */
    fun updateTitle(queryTime: Long){
        var selectedTime = queryTime
        if (selectedTime == 0L){
            selectedTime = System.currentTimeMillis()
        }
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = selectedTime
        val month = calendar.get(Calendar.MONTH) + 1
        val year = calendar.get(Calendar.YEAR)

        calendar.timeInMillis = System.currentTimeMillis()
        val thisYear = calendar.get(Calendar.YEAR)
        if (year != thisYear) {
            requireView().findViewById<TextView>(ViewIds.tv_title).text = "${year}年${month}月记录"
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_title).text = "${month}月份记录"
        }
        // The share icon is hidden on every title update.
        requireView().findViewById<ImageView>(ViewIds.iv_share).visibility = View.GONE
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
