/*
 * Keeps a daily ad count in key-value preferences, stored as a count plus the date it belongs to.
 * getTodayAdTimes compares that date with now and, on a new day, stamps today's date and resets
 * the count to zero before returning it. Callers write the updated count through saveAdTimes.
 */
package app.vip.payment

import com.valtemex.melody.utils.KVPrefs
import java.util.Calendar

object AdTimesRecorder {
    /**
     * 获取存储的AD次数
     */
    fun getSavedAdTimes() : Int{
        return KVPrefs.getInt("KEY_SAVE_AD_TIMES", 0)
    }
    /**
     * 获取今日的 AD次数
     */
    fun getTodayAdTimes() : Int{
        val savedDate = getSavedAdDate()
        val nowDate = System.currentTimeMillis()
        if(isSameDay(savedDate, nowDate)){
            val times = getSavedAdTimes()
            return times
        }else {
            saveAdDate(nowDate)
            saveAdTimes(0)
            return getSavedAdTimes()
        }
    }

    /**
     * 获取上次存储的广告日期
     */
    fun getSavedAdDate() : Long{
        return KVPrefs.getLong("KEY_SAVE_AD_DATE", 0L)
    }

    /**
     * Compares year and day-of-year in the device's default time zone, so 23:59 and 00:01 the next
     * morning count as different days.
     */
    fun isSameDay(lastAdDate: Long, nowDate: Long): Boolean {
        val calendar1 = Calendar.getInstance()
        calendar1.setTimeInMillis(lastAdDate)
        val calendar2 = Calendar.getInstance()
        calendar2.setTimeInMillis(nowDate)
        return calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR]
                && calendar1[Calendar.DAY_OF_YEAR] == calendar2[Calendar.DAY_OF_YEAR]
    }
    /**
     * 保存广告日期
     */
    fun saveAdDate(date : Long) {
        KVPrefs.putLong("KEY_SAVE_AD_DATE", date)
    }
    /**
     * 保存广告次数
     */
    fun saveAdTimes(times : Int) {
        KVPrefs.putInt("KEY_SAVE_AD_TIMES", times)
    }
}
