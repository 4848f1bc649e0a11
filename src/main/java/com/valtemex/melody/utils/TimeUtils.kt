/*
 * Formats epoch-millisecond timestamps and durations into display strings, and provides the
 * calendar checks that choose among them. Relative formatters such as getTimeBefore and
 * formatRoomStart first compare the timestamp with the current clock through isDayFromToday,
 * isYesterday, isSameYear or isSameMonth. They then pick one of the shared SimpleDateFormat fields
 * or a localized label from MainApplication's resources. Duration helpers split a millisecond
 * count with plain arithmetic. getBeginOfDay and getFirstDayOfMonth snap a time to day or month
 * boundaries through Calendar.
 */
package com.valtemex.melody.utils

import android.content.Context
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic

object TimeUtils {
    /**
     * Shared formatters are held by the singleton, so every caller uses the same instances; each
     * one formats in the device's default time zone, so one timestamp renders differently under
     * other zones.
     */
    private var hourMinFormat = SimpleDateFormat("HH:mm", Locale.CHINA)
    private var minFormate = SimpleDateFormat("mm:ss", Locale.CHINA)
    private var dayFormate = SimpleDateFormat("MM-dd", Locale.CHINA)
    private var yearFormate = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private var yearChFormate = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
    private var monthChFormate = SimpleDateFormat("MM月dd日", Locale.CHINA)
    private var dateTimeFormate = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
    private var bookingFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private var payTimeFormat = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)

    /**
     * Reads the current hour with a formatter built on the default locale and maps it to one of
     * five labels by band: hours 0–8, 9–11, 12, 13–17 and 18–23; for example, 12:40 gives the
     * third label.
     */
    fun transTimeToPeriodStr(): String {
        val date = Date(System.currentTimeMillis())
        val simpleDateFormat = SimpleDateFormat("HH")
        val hour: Int = simpleDateFormat.format(date).toInt()
        if (hour < 9) {
            return "早上"
        } else if (hour in 9..11) {
            return "上午"
        } else if (hour in 12..12) {
            return "中午"
        } else if (hour in 13..17) {
            return "下午"
        } else {
            return "晚上"
        }
    }

    /**
     * Anything under 60 seconds old gets the first label, and anything under 60 minutes gets the
     * minute count, so 150 seconds ago gives "2 分钟前". Past an hour, a calendar yesterday is
     * checked before the hour count: at 1:00, an event 3 hours earlier gets the yesterday label
     * plus its time. Otherwise, under 24 hours shows whole hours, and older times show a month-day
     * or full date with the time. A future startDate gives a negative distance and lands in the
     * first branch.
     */
    fun getTimeBefore(startDate: Long): String {
        val distanceInSec = (System.currentTimeMillis() - startDate) / 1000
        if (distanceInSec < 60) {
            return "刚刚"
        }
        val distanceInMin = distanceInSec / 60
        if (distanceInMin < 60) {
            return "$distanceInMin 分钟前"
        }
        val distanceInHour = distanceInMin / 60
        return if (isYesterday(startDate)) {
            "昨天 " + hourMinFormat.format(startDate)
        } else if (distanceInHour < 24) {
            "$distanceInHour 小时前"
        } else if (isSameYear(startDate)) {
            monthChFormate.format(startDate) + " " + hourMinFormat.format(startDate)
        } else {
            yearChFormate.format(startDate) + " " + hourMinFormat.format(startDate)
        }
    }

    @JvmStatic
    fun formatShareRoomStart(timeStamp: Long): String {
        val formate = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA)
        return formate.format(timeStamp)
    }

    fun formatWxShareString(timeStamp: Long): String {
        val format = SimpleDateFormat("MM月dd日", Locale.CHINA)
        return format.format(timeStamp)
    }

    /**
     * Checks today, then tomorrow, then yesterday through isDayFromToday, and always appends the
     * HH:mm time; any other day falls back to a month-day pattern plus the time.
     */
    fun formatRoomStart(timeStamp: Long): String {
        val touchTimeStr = hourMinFormat.format(timeStamp)
        return if (isDayFromToday(timeStamp, 0)) {
            MainApplication.requireInstance().getString(R.string.today) + " " + touchTimeStr
        } else if (isDayFromToday(timeStamp, 1)) {
            MainApplication.requireInstance().getString(R.string.tomorrow) + " " + touchTimeStr
        } else if (isDayFromToday(timeStamp, -1)) {
            MainApplication.requireInstance()
                .getString(R.string.yesterday) + " " + touchTimeStr
        } else {
            val formate = SimpleDateFormat("MM月dd日", Locale.CHINA)
            formate.format(timeStamp) + " " + touchTimeStr
        }
    }

    /**
     * Unlike formatRoomStart, the yesterday case returns only the label without a time. Other days
     * choose their pattern by distance: another year gets yyyy-MM-dd, another month of this year
     * gets the month-day pattern, and the same month gets MM-dd, each followed by the time.
     */
    fun formatCommingDate(timeStamp: Long): String {
        val touchTimeStr = hourMinFormat.format(timeStamp)
        if (isDayFromToday(timeStamp, 0)) {
            return MainApplication.requireInstance().getString(R.string.today) + " " + touchTimeStr
        } else if (isDayFromToday(timeStamp, 1)) {
            return MainApplication.requireInstance()
                .getString(R.string.tomorrow) + " " + touchTimeStr
        } else if (isDayFromToday(timeStamp, -1)) {
            return MainApplication.requireInstance()
                .getString(R.string.yesterday)
        } else {
            val c = Calendar.getInstance()
            c.timeInMillis = timeStamp
            return when {
                !isSameYear(timeStamp) -> {
                    yearFormate.format(timeStamp) + " " + touchTimeStr
                }
                !isSameMonth(timeStamp) -> {
                    monthChFormate.format(timeStamp) + " " + touchTimeStr
                }
                else -> {
                    dayFormate.format(timeStamp) + " " + touchTimeStr
                }
            }
        }
    }

    /**
     * Only the today and tomorrow cases carry the time; yesterday returns the bare label and other
     * days a month-day string without time.
     */
    fun formatRoomDate(timeStamp: Long): String {
        val touchTimeStr = hourMinFormat.format(timeStamp)
        return if (isDayFromToday(timeStamp, 0)) {
            MainApplication.requireInstance().getString(R.string.today) + " " + touchTimeStr
        } else if (isDayFromToday(timeStamp, 1)) {
            MainApplication.requireInstance().getString(R.string.tomorrow) + " " + touchTimeStr
        } else if (isDayFromToday(timeStamp, -1)) {
            MainApplication.requireInstance()
                .getString(R.string.yesterday)
        } else SimpleDateFormat("MM月dd日", Locale.CHINA).format(timeStamp)
    }

    /**
     * Splits a duration into whole days, hours and minutes and drops the seconds. For example,
     * 90,061,000 ms is 1 day of 86,400,000 ms, leaving 3,661,000 ms, which is 1 hour and 1 minute,
     * so the result is "1日1时1分".
     */
    fun formatLeftTime(timeStamp: Long): String {
        val day = timeStamp / (1000 * 60 * 60 * 24)
        val left = timeStamp - day * (1000 * 60 * 60 * 24)
        val hour = left / (1000 * 60 * 60)
        val hourLeft = left - hour * (1000 * 60 * 60)
        val min = hourLeft / (1000 * 60)
        val distanceInSec = (hourLeft - (min * 1000 * 60)) / (1000)
        return day.toString() + "日" + hour + "时" + min + "分"
    }

    fun formatDateTime(timeStamp: Long): String {
        return dateTimeFormate.format(timeStamp)
    }

    fun formatPaymentTime(timeStamp: Long): String {
        return payTimeFormat.format(timeStamp)
    }

    fun formatHourMinutes(timeStamp: Long): String {
        return hourMinFormat.format(timeStamp)
    }

    /**
     * Either date being null yields an empty string.
     */
    fun calculateTimeDiffInHours(startDate: Date?, endDate: Date?): String {
        if (startDate == null || endDate == null) return ""
        val diff = endDate.time - startDate.time
        val hourMillis = 60 * 60 * 1000L
        return ((diff - hourMillis) / hourMillis).toString() + ":" + minFormate.format(diff)
    }

    /**
     * Compares only the calendar year of the timestamp with the current year, both read in the
     * default time zone.
     */
    fun isSameYear(timeStamp: Long): Boolean {
        val c = Calendar.getInstance()
        c.timeInMillis = timeStamp
        val year1 = c[Calendar.YEAR]
        c.timeInMillis = System.currentTimeMillis()
        val year2 = c[Calendar.YEAR]
        return year1 == year2
    }

    /**
     * Year and month must both match, so the same month of another year does not count.
     */
    private fun isSameMonth(timeStamp: Long): Boolean {
        val c = Calendar.getInstance()
        c.timeInMillis = timeStamp
        val year1 = c[Calendar.YEAR]
        val month1 = c[Calendar.MONTH]
        c.timeInMillis = System.currentTimeMillis()
        val year2 = c[Calendar.YEAR]
        val month2 = c[Calendar.MONTH]
        return year1 == year2 && month1 == month2
    }

    /**
     * A timestamp matches only if its year, month and day of month equal those of today moved by
     * day calendar days. day 0 is today, 1 is tomorrow, −1 is yesterday; month and year ends roll
     * over.
     */
    fun isDayFromToday(timeStamp: Long, day: Int): Boolean {
        // Today is shifted with Calendar.add rather than by adding milliseconds, so the comparison
        // follows calendar days in the default zone.
        val c = Calendar.getInstance()
        c.timeInMillis = timeStamp
        val year1 = c[Calendar.YEAR]
        val month1 = c[Calendar.MONTH]
        val day1 = c[Calendar.DAY_OF_MONTH]
        c.timeInMillis = System.currentTimeMillis()
        c.add(Calendar.DAY_OF_MONTH, day)
        val year2 = c[Calendar.YEAR]
        val month2 = c[Calendar.MONTH]
        val day2 = c[Calendar.DAY_OF_MONTH]
        return year1 == year2 && month1 == month2 && day2 == day1
    }

    /**
     * Requires equal year, month and WEEK_OF_MONTH, so a week spanning two months counts as two
     * weeks. Week boundaries follow the default locale's first day of the week.
     */
    fun isSameWeek(timeStamp: Long): Boolean {
        val c = Calendar.getInstance()
        c.timeInMillis = timeStamp
        val year1 = c[Calendar.YEAR]
        val month1 = c[Calendar.MONTH]
        val week1 = c[Calendar.WEEK_OF_MONTH]
        c.timeInMillis = System.currentTimeMillis()
        val year2 = c[Calendar.YEAR]
        val month2 = c[Calendar.MONTH]
        val week2 = c[Calendar.WEEK_OF_MONTH]
        return year1 == year2 && month1 == month2 && week1 == week2
    }

    /**
     * Shifts the timestamp forward one day, then requires its year and day-of-year to equal
     * today's. Because the shift comes first, a timestamp on December 31 matches January 1 of the
     * next year.
     */
    private fun isYesterday(timeStamp: Long): Boolean {
        val c = Calendar.getInstance()
        c.timeInMillis = timeStamp
        c.add(Calendar.DAY_OF_YEAR, 1)
        val year1 = c[Calendar.YEAR]
        val day1 = c[Calendar.DAY_OF_YEAR]
        c.timeInMillis = System.currentTimeMillis()
        val year2 = c[Calendar.YEAR]
        val day2 = c[Calendar.DAY_OF_YEAR]
        return year1 == year2 && day2 - day1 == 0
    }

    /**
     * Describes startDate relative to endDate. Under one minute, including any negative
     * difference, gives the just_now resource string. A different calendar year gives yyyy-MM-dd,
     * a different day of the year gives MM-dd, and the same day gives HH:mm.
     */
    private fun dateDistance(context: Context, startDate: Date?, endDate: Date?): String {
        if (startDate == null || endDate == null) return ""
        val startC = Calendar.getInstance()
        startC.time = startDate
        val endC = Calendar.getInstance()
        endC.time = endDate
        val diff = endDate.time - startDate.time
        // A start date in the future counts as "just now"
        val distanceInMillis = if (diff < 0) 0 else diff
        if (distanceInMillis < 60 * 1000) {
            return context.resources.getString(R.string.just_now)
        }
        val isSameYear: Boolean = startC[Calendar.YEAR] == endC[Calendar.YEAR]
        val isSameDay: Boolean = startC[Calendar.DAY_OF_YEAR] == endC[Calendar.DAY_OF_YEAR]
        return if (!isSameYear) {
            yearFormate.format(startDate)
        } else if (!isSameDay) {
            dayFormate.format(startDate)
        } else {
            hourMinFormat.format(startDate)
        }
    }

    /**
     * Parses both strings as yyyy-MM-dd at local midnight and returns end minus start in whole
     * days; dates two days apart give 2. A null or empty argument, or a ParseException, leaves the
     * result at 0.
     */
    @JvmStatic
    fun getDateDistance(startDate: String?, endDate: String?): Int {
        var diff: Long = 0
        if (startDate != null && startDate.isNotEmpty() && endDate != null && endDate.isNotEmpty()) {
            val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            try {
                val startTime = fmt.parse(startDate).time
                val endTime = fmt.parse(endDate).time
                diff = (endTime - startTime) / (1000 * 60 * 60 * 24)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        return diff.toInt()

    }

    /**
     * Returns 0 for a null argument or a start after the end. Otherwise it returns whole elapsed
     * days, rounded down by the Long division before ceil runs, so 36 hours gives 1.
     */
    @JvmStatic
    fun getDayDistance(startDate: Long?, endDate: Long?): Int {

        if (startDate == null || endDate == null) {
            return 0
        }
        if (startDate > endDate) {
            return 0
        }

        return Math.ceil(((endDate - startDate) / (1000 * 60 * 60 * 24)).toDouble()).toInt()

    }

    /**
     * Treats the value as a duration: it removes whole 365-day years, then whole days, then
     * divides by an hour. For example, 90,000,000 ms leaves 3,600,000 after the day, giving 1.
     */
    fun getHour(timeStamp: Long): Int {
        return ((timeStamp % (365 * 24 * 60 * 60 * 1000L) % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000)).toInt()
    }

    /**
     * Applies the same reductions as getHour and then removes whole hours, leaving minutes;
     * 90,060,000 ms leaves 60,000, giving 1.
     */
    fun getMinute(timeStamp: Long): Int {
        return ((timeStamp % (365 * 24 * 60 * 60 * 1000L) % (24 * 60 * 60 * 1000)
            % (60 * 60 * 1000)) / (60 * 1000)).toInt()
    }

    /**
     * Whole days left after removing whole 365-day years from the value.
     */
    fun getDayCountWithoutYear(timeStamp: Long): Int {
        return ((timeStamp % (365 * 24 * 60 * 60 * 1000L)) / (24 * 60 * 60 * 1000)).toInt()
    }

    fun getYearCount(timeStamp: Long): Int {
        return (timeStamp / (365 * 24 * 60 * 60 * 1000L)).toInt()
    }

    /**
     * Returns an empty string for a null context or date; otherwise it compares startDate with the
     * current time.
     */
    fun dateDistance(context: Context?, startDate: Date?): String {
        if (startDate == null || context == null) return ""
        return dateDistance(context, startDate, Date())
    }

    /**
     * Splits a duration into zero-padded hours, minutes and seconds and picks the output by size.
     * Under a minute shows only seconds, under an hour shows minutes and seconds, and longer shows
     * hours and minutes with seconds dropped; 3,725,000 ms gives "01时02分".
     */
    fun getTimeByHMS(time: Long): String {
        val mHour: Long = time / (60 * 60 * 1000)
        val hourStr = String.format("%02d", time / (60 * 60 * 1000))
        val mMin = (time - hourStr.toLong() * 60 * 60 * 1000) / (60 * 1000)
        val minStr = String.format("%02d", mMin)
        val secStr = String.format(
            "%02d",
            (time - hourStr.toLong() * 60 * 60 * 1000 - minStr.toInt() * 60 * 1000) / 1000
        )
        return when {
            mMin == 0L && mHour == 0L -> {
                "${secStr}秒"
            }
            mHour == 0L -> {
                "${minStr}分${secStr}秒"
            }
            else -> {
                "${hourStr}时${minStr}分"
            }
        }
    }

    /**
     * Each shorter overload delegates to the Date and Int version, passing 0 days or wrapping a
     * Long in a Date.
     */
    fun getBeginOfDay(date: Date): Date {
        return getBeginOfDay(date, 0)
    }

    fun getBeginOfDay(timestamp: Long, diffDays: Int): Long {
        return getBeginOfDay(Date(timestamp), diffDays).time
    }

    /**
     * Zeroes the time fields to local midnight, then moves by diffDays calendar days, so month and
     * year ends roll over; diffDays 1 gives the start of the next day.
     */
    fun getBeginOfDay(date: Date, diffDays: Int): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        cal.add(Calendar.DAY_OF_MONTH, diffDays)
        return cal.time
    }

    fun getBeginOfDay(timestamp: Long): Long {
        return getBeginOfDay(Date(timestamp), 0).time
    }

    /**
     * Seven labels ordered Sunday first, the same order as Calendar.DAY_OF_WEEK.
     */
    var weekDays = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    /**
     * Takes local midnight on the first day of the next month and steps back one millisecond,
     * giving the last millisecond of the timestamp's month.
     */
    fun getLastDayOfMonthByTime(timestamp: Long): Long {
        var firstDayOfMonth: Long = getFirstDayOfMonth(timestamp, 1).time
        firstDayOfMonth--
        return firstDayOfMonth
    }


    /**
     * The day is set to 1 before adding deltaMonth, so a time on the 31st cannot overflow past the
     * target month; the result is then snapped to local midnight.
     */
    fun getFirstDayOfMonth(timestamp: Long, deltaMonth: Int): Date {
        val cal = Calendar.getInstance()
        cal.timeInMillis = timestamp
        cal[Calendar.DAY_OF_MONTH] = 1
        cal.add(Calendar.MONTH, deltaMonth)

        return getBeginOfDay(cal.time)
    }

    /**
     * Renders a duration as mm:ss, with an HH: prefix only when it is at least one hour,
     * zero-padded below 10. For example, 3,725,000 ms gives "01:02:05" and 125,000 ms gives
     * "02:05".
     */
    fun getDifferTime(time: Long): String {
        var hStr = ""
        var mStr: String
        var sS: String

        val totalSeconds = time / 1000

        var hh = totalSeconds / 3600

        if (hh in 1..9) {
            hStr = "0$hh"
        } else if (hh > 0) {
            hStr = "$hh"
        }
        if (hStr.isNotEmpty()) hStr += ":"

        // hh is reused here for the seconds left after whole hours, from which the minutes are
        // taken.
        hh = (time / 1000) % 3600

        val mm = hh / 60

        mStr = if (mm < 10) "0$mm" else "$mm"

        mStr += ":"

        val ss = (time / 1000) % 60

        sS = if (ss < 10) "0$ss" else "$ss"

        return hStr + mStr + sS
    }

    fun transformDateTime() {}
}
