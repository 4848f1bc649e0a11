// Stand-in for the time picker's wheel set (com.jzxiang.pickerview.data.Type, a library not on Maven
// Central, which the app also imports renamed as lib.time.picker.data.PickerType): which fields the
// picker shows.
package lib.time.picker.data;

public enum PickerType {
    /** Year, month, day, hour and minute. */
    ALL,
    YEAR_MONTH_DAY,
    YEAR_MONTH
}
