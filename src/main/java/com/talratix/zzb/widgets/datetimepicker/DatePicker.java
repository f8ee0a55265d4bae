/*
 * Wraps the platform DatePickerDialog. The year range, selected date and listener are set first;
 * show then builds the dialog from those values, turning the 1-based month into the dialog's
 * 0-based one and back again in the answer. Nothing is sent when no listener is set.
 */
package com.talratix.zzb.widgets.datetimepicker;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;

/**
 * A year-month-day picker dialog. The picked date reaches the listener as text, month and day
 * with two digits ("2024", "03", "05").
 */
public class DatePicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    Activity activity;
    /**
     * The range defaults to 1970..2100. month is stored 1-based.
     */
    int startYear = 1970, endYear = 2100, year, month, day;
    OnYearMonthDayPickListener listener;

    /** Only the year-month-day mode (0) is used. */
    public DatePicker(Activity activity, int mode) {
        this.activity = activity;
        // Calendar.MONTH is 0-based, so +1 turns it into the 1-based month this class stores;
        // today is preselected.
        Calendar today = Calendar.getInstance();
        setSelectedItem(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /** month is 1..12. */
    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int y, int m, int d) {
                if (listener != null) {
                    // The listener field is read when the date is set, so a listener set after
                    // show still receives it. m is 0-based, hence the +1 before padding.
                    listener.onDatePicked(String.valueOf(y), String.format("%02d", m + 1), String.format("%02d", d));
                }
            }
        }, year, month - 1, day);
        // set changes only the date fields, so the limits fall on the first day of startYear and
        // the last day of endYear at the current time of day.
        Calendar bound = Calendar.getInstance();
        bound.set(startYear, Calendar.JANUARY, 1);
        dialog.getDatePicker().setMinDate(bound.getTimeInMillis());
        bound.set(endYear, Calendar.DECEMBER, 31);
        dialog.getDatePicker().setMaxDate(bound.getTimeInMillis());
        dialog.show();
    }
}
