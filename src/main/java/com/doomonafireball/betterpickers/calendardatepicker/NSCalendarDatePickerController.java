/*
 * Callbacks that a calendar date picker's views use to report day and year picks, register
 * date-change listeners, read the selected day, year bounds and week start, and request vibration.
 */
package com.doomonafireball.betterpickers.calendardatepicker;

public interface NSCalendarDatePickerController {

    void onDayOfMonthSelected(int year, int month, int day);

    void onYearSelected(int year);

    void registerOnDateChangedListener(CalendarDatePickerDialog.OnDateChangedListener onDateChangedListener);

    void unregisterOnDateChangedListener(CalendarDatePickerDialog.OnDateChangedListener onDateChangedListener);

    SimpleMonthAdapter.CalendarDay getSelectedDay();

    int getMinYear();

    int getMaxYear();

    int getFirstDayOfWeek();

    void tryVibrate();
}
