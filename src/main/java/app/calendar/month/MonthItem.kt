package app.calendar.month

/**
 * 月份日历
 */
class MonthItem(val month: Int) {

    /**
     * 是否被选中
     */
    var selected = false
}
